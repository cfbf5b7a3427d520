/*
 * Implements SecurityStrategy with AES in CBC mode and PKCS7 padding, using the Bouncy Castle
 * provider that the static block registers when the class loads. Encryption uses the key's bytes
 * as the AES key and its first 16 characters as the IV, then returns the ciphertext as Base64.
 * Decryption is handed to AESDecryptUtil. Both directions turn any exception into the matching
 * checked failure exception with a fixed message.
 */
package com.fenlarel.product.security.strategyImpl;

import com.fenlarel.product.security.constant.Common;
import com.fenlarel.product.security.decode.AESDecryptUtil;
import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;
import com.fenlarel.product.security.strategy.SecurityStrategy;

import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AES128StrategyImpl implements SecurityStrategy {

    // 添加BC支持，让JDK支持AES/CBC/PKCS7Padding
    static {
        // The provider is added only when none named "BC" is present, so loading this class after
        // another registration does not add a second copy.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 加密(密钥前16位作为向量)
     */
    @Override
    public String encrypt(String data, String key) throws EncryptFailureException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // AES accepts only 16-, 24- or 32-byte keys in Common.CHARSET; any other length fails
            // at init and becomes EncryptFailureException.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(Common.CHARSET), "AES");
            // With a 32-character key the IV is the first 16 characters and the whole key gives
            // AES-256. A key under 16 characters makes substring throw, which becomes
            // EncryptFailureException, as aes128WithShortKeyFails expects.
            IvParameterSpec ivSpec = new IvParameterSpec(key.substring(0, 16).getBytes(Common.CHARSET));
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(Common.CHARSET)));
        } catch (Exception e) {
            throw new EncryptFailureException("AES 加密失败");
        }
    }

    /**
     * 解密
     */
    @Override
    public String decrypt(String data, String key) throws DecryptFailureException {
        try {
            return AESDecryptUtil.decrypt(data, key);
        } catch (Exception e) {
            throw new DecryptFailureException("AES 解密失败");
        }
    }
}
