/*
 * Implements SecurityStrategy with AES in CBC mode without padding, so encrypt zero-fills the
 * plaintext itself to whole 16-byte blocks before encrypting it, then Base64-encodes the result.
 * The same key bytes serve as both key and IV. Decryption goes straight to
 * CdpDecryptUtil.aesDecrypt with no try/catch around it, so whatever that call throws reaches the
 * caller unchanged.
 */
package com.fenlarel.product.security.strategyImpl;

import com.fenlarel.product.security.decode.CdpDecryptUtil;
import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;
import com.fenlarel.product.security.strategy.SecurityStrategy;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESStrategyImpl implements SecurityStrategy {

    /**
     * aes加密(密钥同时作为向量, 明文补零至16字节的整数倍)
     */
    @Override
    public String encrypt(String data, String key) throws EncryptFailureException {
        try {
            // getBytes without a charset uses the platform default, unlike AES128StrategyImpl,
            // which uses Common.CHARSET.
            byte[] dataBytes = data.getBytes();
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            // An AES CBC IV must be 16 bytes, so only a 16-byte key gets past init; other lengths
            // end in EncryptFailureException.
            IvParameterSpec ivSpec = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // Rounds up to the next multiple of 16: 67 bytes give (67+15)/16*16 = 80, adding 13
            // zero bytes, while 32 bytes stay 32.
            byte[] encryptBytes = cipher.doFinal(Arrays.copyOf(dataBytes, (dataBytes.length + 15) / 16 * 16));
            return Base64.getEncoder().encodeToString(encryptBytes);
        } catch (Exception e) {
            throw new EncryptFailureException("AES 加密失败");
        }
    }

    /**
     * 解密
     */
    @Override
    public String decrypt(String data, String key) throws DecryptFailureException {
        return CdpDecryptUtil.aesDecrypt(data, key);
    }
}
