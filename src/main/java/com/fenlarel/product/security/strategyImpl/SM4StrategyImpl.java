/*
 * Provides SM4 symmetric encryption as a SecurityStrategy through Hutool, using the same key
 * string in both directions, with hex text as ciphertext.
 */
package com.fenlarel.product.security.strategyImpl;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.fenlarel.product.security.strategy.SecurityStrategy;

public class SM4StrategyImpl implements SecurityStrategy {

    /**
     * 明文用秘钥加密
     * @param data
     * @return
     */
    @Override
    public String encrypt(String data,String key) {
        // A null or empty key throws NullPointerException. Other Hutool errors also surface
        // unchecked, since neither method declares the strategy's checked exceptions.
        if(isNull(key))
            throw new NullPointerException("密钥为空");
        // Key bytes use the platform default charset and must total 16 for SM4.
        SymmetricCrypto symmetricCrypto = SmUtil.sm4(key.getBytes());
        // 加密为16进制
        return symmetricCrypto.encryptHex(data.getBytes(CharsetUtil.CHARSET_UTF_8));
    }


    /**
     * 带秘钥解密
     * @param data
     * @return
     */
    @Override
    public String decrypt(String data,String key) {
        if(isNull(key))
            throw new NullPointerException("密钥为空");
        // Takes the hex text from encrypt and decodes the plaintext as UTF-8.
        final SymmetricCrypto symmetricCrypto = SmUtil.sm4(key.getBytes());
        // 解密为原字符串
        return symmetricCrypto.decryptStr(data, CharsetUtil.CHARSET_UTF_8);
    }

    private static boolean isNull(String key){
        if(key == null || "".equals(key))
            return true;
        return false;
    }
}
