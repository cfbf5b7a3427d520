/*
 * Calls the utility classes behind the strategies directly, with no SecurityContext or SecurityMap
 * in between. RSAUtil and ECCUtil round-trip TEXT and sign and verify a parameter map. SM4Util
 * round-trips with a 16-character key, and Common.getSortParam is checked for key order. Keys,
 * TEXT and params come from SecurityContextTest by static import.
 */
package com.fenlarel.product.security;

import com.fenlarel.product.security.asymmetry.ECCUtil;
import com.fenlarel.product.security.asymmetry.RSAUtil;
import com.fenlarel.product.security.constant.Common;
import com.fenlarel.product.security.encode.SM4Util;

import org.junit.jupiter.api.Test;

import static com.fenlarel.product.security.SecurityContextTest.*;
import static org.junit.jupiter.api.Assertions.*;

class UtilTest {

    @Test
    void rsaUtil() throws Exception {
        assertEquals(TEXT, RSAUtil.rsaDecrypt(RSAUtil.rsaEncrypt(TEXT, publicKey(RSA)), privateKey(RSA)));
        assertEquals(TEXT, RSAUtil.rsaDecrypt(RSAUtil.rsaEncrypt(TEXT, publicKey(RSA_2048)), privateKey(RSA_2048)));
        String sign = RSAUtil.signByRsa(params("100"), privateKey(RSA));
        assertTrue(RSAUtil.verifyRsaSign(params("100"), publicKey(RSA), sign));
        assertFalse(RSAUtil.verifyRsaSign(params("999"), publicKey(RSA), sign));
    }

    @Test
    void eccUtil() throws Exception {
        assertEquals(TEXT, ECCUtil.eccDecrypt(ECCUtil.eccEncrypt(TEXT, publicKey(EC)), privateKey(EC)));
        String sign = ECCUtil.signByEcc(params("100"), privateKey(EC));
        assertTrue(ECCUtil.verifyEccSign(params("100"), publicKey(EC), sign));
        assertFalse(ECCUtil.verifyEccSign(params("999"), publicKey(EC), sign));
    }

    @Test
    void sm4Util() {
        assertEquals(TEXT, SM4Util.sm4Decrypt(SM4Util.sm4Encrypt(TEXT, "1234567890abcdef"), "1234567890abcdef"));
    }

    @Test
    void sortParamOrdersByName() {
        // Pairs are joined as name=value with & in ascending key order, whatever order the HashMap
        // iterates in.
        assertEquals("amount=100&orderId=20261211", Common.getSortParam(params("100")));
    }
}
