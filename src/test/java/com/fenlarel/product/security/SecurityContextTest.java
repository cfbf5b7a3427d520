/*
 * Exercises SecurityContext end to end with strategies looked up by name in SecurityMap. It checks
 * round-trip encryption for RSA at two key sizes, EC, SM2 with uncompressed and compressed public
 * keys, SM4 and three AES variants, and sign-then-verify for RSA, EC and SM2. It also checks the
 * failure cases: null parameters, an empty SM4 key, a wrong private key and a short AES128 key.
 * Keys are generated once in static fields and shared with UtilTest through static import. Each
 * test sets a strategy on the context field before calling the matching context method.
 */
package com.fenlarel.product.security;

import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.BCUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.SM2;

import com.fenlarel.product.security.context.SecurityContext;
import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;
import com.fenlarel.product.security.exception.SignFailureException;
import com.fenlarel.product.security.strategy.SecurityStrategy;
import com.fenlarel.product.security.strategy.SignStrategy;
import com.fenlarel.product.security.strategy.VerifyStrategy;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SecurityContextTest {

    // 中文, 67字节: 长于一个分组(RSA 62字节), 且非AES分组(16字节)的整数倍
    static final String TEXT = "加密测试数据, text longer than one block: 0123456789abcdefXYZ";
    /**
     * These are generated once when the class loads. The 2048-bit pair checks that a longer RSA
     * key also round-trips TEXT.
     */
    static final KeyPair RSA = keyPair("RSA", 1024);
    static final KeyPair RSA_2048 = keyPair("RSA", 2048);
    static final KeyPair EC = keyPair("EC", 256);
    static final SM2 SM2_KEYS = SmUtil.sm2();
    /**
     * SM2 keys travel as hex, not Base64. The public point is encoded both uncompressed (false)
     * and compressed (true), so the SM2 strategy is checked with both public forms.
     */
    static final String SM2_PRIVATE = HexUtil.encodeHexStr(BCUtil.encodeECPrivateKey(SM2_KEYS.getPrivateKey()));
    static final String SM2_PUBLIC = HexUtil.encodeHexStr(BCUtil.encodeECPublicKey(SM2_KEYS.getPublicKey(), false));
    static final String SM2_PUBLIC_COMPRESSED = HexUtil.encodeHexStr(BCUtil.encodeECPublicKey(SM2_KEYS.getPublicKey(), true));

    /**
     * JUnit Jupiter creates a new test instance for each method by default, so strategies set here
     * in one test do not carry into another.
     */
    private final SecurityContext context = new SecurityContext();

    /**
     * Wraps the checked generator exceptions in IllegalStateException so this can run in static
     * field initializers.
     */
    static KeyPair keyPair(String algorithm, int size) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
            generator.initialize(size);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String publicKey(KeyPair pair) {
        return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
    }

    static String privateKey(KeyPair pair) {
        return Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
    }

    /**
     * HashMap gives no key order, so signing depends on Common.getSortParam, which UtilTest shows
     * puts amount before orderId.
     */
    static Map<String, String> params(String amount) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "20261211");
        params.put("amount", amount);
        return params;
    }

    /**
     * Replaces only the encryption strategy, then encrypts TEXT and decrypts the result.
     * Exceptions from either step propagate, so callers can assert on them.
     */
    private String roundTrip(String name, String encryptKey, String decryptKey) throws Exception {
        context.setSecurityImpl((SecurityStrategy) SecurityMap.getInstance().getSecurityMap().get(name));
        return context.decrypt(context.encrypt(TEXT, encryptKey), decryptKey);
    }

    @Test
    void encryptThenDecryptByName() throws Exception {
        assertEquals(TEXT, roundTrip("RSA", publicKey(RSA), privateKey(RSA)));
        assertEquals(TEXT, roundTrip("RSA", publicKey(RSA_2048), privateKey(RSA_2048)));
        assertEquals(TEXT, roundTrip("EC", publicKey(EC), privateKey(EC)));
        assertEquals(TEXT, roundTrip("SM2", SM2_PUBLIC, SM2_PRIVATE));
        assertEquals(TEXT, roundTrip("SM2", SM2_PUBLIC_COMPRESSED, SM2_PRIVATE));
        assertEquals(TEXT, roundTrip("SM4", "1234567890abcdef", "1234567890abcdef"));
    }

    @Test
    void aesEncryptThenDecryptByName() throws Exception {
        assertEquals(TEXT, roundTrip("AES", "1234567890abcdef", "1234567890abcdef"));
        assertEquals(TEXT, roundTrip("AES128", "1234567890abcdef", "1234567890abcdef"));
        // AES256 gets a 32-character key, while AES and AES128 get 16 characters.
        assertEquals(TEXT, roundTrip("AES256", "1234567890abcdef1234567890abcdef", "1234567890abcdef1234567890abcdef"));
    }

    private void assertSignVerifies(String name, String privateKey, String publicKey) throws Exception {
        context.setSign((SignStrategy) SecurityMap.getInstance().getSecurityMap().get(name));
        context.setVerify((VerifyStrategy) SecurityMap.getInstance().getAsymmetryVerifyMap().get(name));
        String sign = context.sign(params("100"), privateKey);
        assertTrue(context.verifySign(params("100"), publicKey, sign), name);
        // The same signature checked against a map whose amount changed from 100 to 999 must fail,
        // showing that the signature covers the parameter values.
        assertFalse(context.verifySign(params("999"), publicKey, sign), name);
    }

    @Test
    void signThenVerify() throws Exception {
        assertSignVerifies("RSA", privateKey(RSA), publicKey(RSA));
        assertSignVerifies("EC", privateKey(EC), publicKey(EC));
        assertSignVerifies("SM2", SM2_PRIVATE, SM2_PUBLIC);
        assertSignVerifies("SM2", SM2_PRIVATE, SM2_PUBLIC_COMPRESSED);
    }

    @Test
    void signWithoutParamsFails() {
        for (String name : new String[]{"RSA", "EC", "SM2"}) {
            context.setSign((SignStrategy) SecurityMap.getInstance().getSecurityMap().get(name));
            // Null params must surface as SignFailureException for each of the three signers,
            // whatever the key.
            assertThrows(SignFailureException.class, () -> context.sign(null, "key"), name);
        }
    }

    @Test
    void sm4WithoutKeyFails() {
        context.setSecurityImpl((SecurityStrategy) SecurityMap.getInstance().getSecurityMap().get("SM4"));
        // The empty key must surface as a NullPointerException carrying exactly the message
        // compared here.
        assertEquals("密钥为空", assertThrows(NullPointerException.class, () -> context.encrypt(TEXT, "")).getMessage());
    }

    @Test
    void decryptWithWrongPrivateKeyFails() {
        KeyPair otherRsa = keyPair("RSA", 1024);
        KeyPair otherEc = keyPair("EC", 256);
        // A freshly generated pair supplies the mismatched private key. Both RSA and EC must throw
        // DecryptFailureException rather than return text.
        assertThrows(DecryptFailureException.class, () -> roundTrip("RSA", publicKey(RSA), privateKey(otherRsa)));
        assertThrows(DecryptFailureException.class, () -> roundTrip("EC", publicKey(EC), privateKey(otherEc)));
    }

    @Test
    void aes128WithShortKeyFails() {
        // The 5-character key makes key.substring(0, 16) in AES128StrategyImpl throw, which
        // encrypt turns into EncryptFailureException before decryption is reached.
        assertThrows(EncryptFailureException.class, () -> roundTrip("AES128", "short", "short"));
    }
}
