/*
 * Decrypts Base64 text with AES-CBC and no padding, using the same key string as both key and IV.
 * Null or empty input returns null without decrypting.
 */
package com.fenlarel.product.security.decode;

import com.fenlarel.product.security.exception.DecryptFailureException;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CdpDecryptUtil {

    /**
     * @描述  :  aes解密(密钥同时作为向量)
     */
    private static String aesDecryptByBytes(byte[] encryptBytes, String decryptKey) throws Exception {
        // With NoPadding, the decoded ciphertext length must be a multiple of 16 bytes (32 bytes
        // gives two blocks, for example). Any other length fails in doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(decryptKey.getBytes(), "AES");
        // The IV must be 16 bytes, so the key must encode to 16 bytes in the platform charset,
        // which also makes this AES-128.
        IvParameterSpec ivSpec = new IvParameterSpec(decryptKey.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] decryptBytes = cipher.doFinal(encryptBytes);
        // Decodes with the platform default charset. trim then strips characters up to U+0020,
        // such as NUL bytes and spaces, from both ends.
        String result = new String(decryptBytes);
        if (result != null && !"".equals(result)) {
            result = result.trim();
        }
        return result;
    }

    /**
     * @描述  :  解密
     */
    public static String aesDecrypt(String encryptStr, String decryptKey) throws DecryptFailureException {
        try{
            return encryptStr != null && !"".equals(encryptStr) ? aesDecryptByBytes(base64Decode(encryptStr), decryptKey) : null;
        }catch (Exception e){
            throw new DecryptFailureException("解密失败！");
        }
    }

    /**
     * @描述  :   Base64解码
     */
    private static byte[] base64Decode(String base64Code) throws Exception {
        return base64Code != null && !"".equals(base64Code) ? Base64.getMimeDecoder().decode(base64Code) : null;
    }
}
