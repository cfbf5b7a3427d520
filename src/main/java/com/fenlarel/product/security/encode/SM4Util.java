/*
 * Encrypts and decrypts strings with SM4 through Hutool, turning UTF-8 plaintext into hex
 * ciphertext and back. main round-trips a sample string and prints both results.
 */
package com.fenlarel.product.security.encode;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

public class SM4Util {
    /**
     * 明文用秘钥加密
     * @param plaintext
     * @return
     */
    public static String sm4Encrypt(String plaintext,String key) {
        // A null or empty key throws NullPointerException before any cipher is built.
        if(isNull(key))
            throw new NullPointerException("密钥为空");
        // Key bytes come from the platform default charset, and SM4 needs 16 of them.
        SymmetricCrypto symmetricCrypto = SmUtil.sm4(key.getBytes());
        // 加密为16进制
        return symmetricCrypto.encryptHex(plaintext.getBytes(CharsetUtil.CHARSET_UTF_8));
    }


    /**
     * 带秘钥解密
     * @param ciphertext
     * @return
     */
    public static String sm4Decrypt(String ciphertext,String key) {
        if(isNull(key))
            throw new NullPointerException("密钥为空");
        // Takes the hex text that sm4Encrypt returns and decodes the plaintext as UTF-8.
        final SymmetricCrypto symmetricCrypto = SmUtil.sm4(key.getBytes());
        // 解密为原字符串
        return symmetricCrypto.decryptStr(ciphertext, CharsetUtil.CHARSET_UTF_8);
    }

    private static boolean isNull(String key){
        if(key == null || "".equals(key))
            return true;
        return false;
    }

    public static void main(String[] args) {
        String key = "YOUR_SM4_KEY_16B";
        String s = sm4Encrypt("测试数据",key);
        System.out.println("加密数据："+s);

        String s1 = sm4Decrypt(s, key);
        System.out.println("解密数据："+s1);
    }

}
