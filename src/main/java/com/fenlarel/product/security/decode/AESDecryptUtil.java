/*
 * Decrypts Base64 text with AES in CBC mode with PKCS7 padding, taking both the key and the IV
 * from one key string.
 */
package com.fenlarel.product.security.decode;

import com.fenlarel.product.security.constant.Common;
import com.fenlarel.product.security.exception.DecryptFailureException;

import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESDecryptUtil {
    // 添加BC支持，让JDK支持AES/CBC/PKCS7Padding
    static {
        // Runs once at class load. addProvider leaves the provider list unchanged if Bouncy Castle
        // is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static String decrypt(String content, String key) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long, or init fails and the error
            // surfaces as DecryptFailureException.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(Common.CHARSET), "AES");
            // The IV is the key's first 16 characters. These must encode to exactly 16 UTF-8
            // bytes, so a shorter key throws here.
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(key.substring(0, 16).getBytes(Common.CHARSET));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, paramSpec);
            // Base64解码为待解密的字节数据
            byte[] decodeBase64 = Base64.getMimeDecoder().decode(content);
            // 执行解密并返回解密后的字符串
            return new String(cipher.doFinal(decodeBase64), Common.CHARSET);
        }catch (Exception e){
            // Every failure, including bad Base64 or bad padding, becomes a
            // DecryptFailureException that carries only this message.
            throw new DecryptFailureException("解密失败！");
        }
    }
}
