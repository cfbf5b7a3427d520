/*
 * Implements encryption, signing and verification with elliptic-curve keys through Bouncy Castle.
 * Keys arrive as standard Base64 strings: X.509 for public keys and PKCS#8 for private keys,
 * parsed by the two static readers. Encryption uses ECIES, taking UTF-8 text and producing Base64,
 * and decryption reverses it. Signing and verification both run SHA256withECDSA over the sorted
 * string from Common.getSortParam, so both sides must hold identical key/value pairs. Checked
 * failures are rethrown as the package's own exceptions with fixed messages.
 */
package com.fenlarel.product.security.strategyImpl;

import com.fenlarel.product.security.constant.Common;
import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;
import com.fenlarel.product.security.exception.SignFailureException;
import com.fenlarel.product.security.strategy.SecurityStrategy;
import com.fenlarel.product.security.strategy.SignStrategy;
import com.fenlarel.product.security.strategy.VerifyStrategy;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ECCStrategyImpl implements SecurityStrategy,SignStrategy,VerifyStrategy {

    private static final String EC = "EC";
    private static final String EC_ALG = "ECIES";
    private static final String EC_PRD = "BC";

    // 封装签名算法
    private static final String SIGNATURE = "SHA256withECDSA";

    // 不添加Bouncy castle 将不支持 ECIES 算法 EC 密钥工厂
    static {
        // Registers Bouncy Castle only when no provider named BC exists. The ECIES cipher and the
        // BC-qualified key factory lookups need it.
        if (Security.getProvider(EC_PRD) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 读取公钥
     */
    public static ECPublicKey getPublicKey(String publicKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        // Uses the basic decoder, so line breaks or PEM header lines in the key string make decode
        // throw IllegalArgumentException.
        byte[] decode = Base64.getDecoder().decode(publicKeyStr);
        //生成公钥对象
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
        // The EC factory rejects a spec that holds another key type, so only EC public keys reach
        // the cast.
        return (ECPublicKey) KeyFactory.getInstance(EC, EC_PRD).generatePublic(x509EncodedKeySpec);
    }

    /**
     * 读取私钥
     */
    public static ECPrivateKey getPrivateKey(String privateKeyStr) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] decode = Base64.getDecoder().decode(privateKeyStr);
        //生成私钥对象
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(decode);
        return (ECPrivateKey) KeyFactory.getInstance(EC, EC_PRD).generatePrivate(pkcs8EncodedKeySpec);
    }

    /**
     * 加密
     */
    @Override
    public String encrypt(String data, String publicKeyStr) throws EncryptFailureException {
        // Any failure, such as bad Base64, a wrong key type, a cipher error or null data, becomes
        // EncryptFailureException with this fixed message.
        try {
            // 获取公钥
            ECPublicKey publicKey = getPublicKey(publicKeyStr);
            //allocate the cipher with the correct algorithm and provider (Bouncy Castle)
            Cipher cipher = Cipher.getInstance(EC_ALG, EC_PRD);
            //初始化cipher用公钥加密
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            //加密
            byte[] bytes = cipher.doFinal(data.getBytes(Common.CHARSET));
            //return the encoded byte array in base64 encoding
            return Base64.getEncoder().encodeToString(bytes);
        } catch (Exception e) {
            throw new EncryptFailureException("ECC加密失败");
        }
    }

    /**
     * 解密
     */
    @Override
    public String decrypt(String data, String privateKeyStr) throws DecryptFailureException {
        try {
            // Ciphertext must be the Base64 text that encrypt returns. Its UTF-8 bytes go straight
            // to the basic decoder.
            byte[] decode = Base64.getDecoder().decode(data.getBytes(Common.CHARSET));
            ECPrivateKey privateKey = getPrivateKey(privateKeyStr);
            Cipher cipher = Cipher.getInstance(EC_ALG, EC_PRD);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            //解密
            byte[] bytes = cipher.doFinal(decode);
            // Plaintext bytes are read back as UTF-8, the same charset encrypt used.
            return new String(bytes, Common.CHARSET);
        } catch (Exception e) {
            throw new DecryptFailureException("ECC解密失败");
        }
    }

    /**
     *@description  ECC私钥签名
     */
    @Override
    public String sign(Map<String,String> params, String privateKeyStr) throws SignFailureException {
        // The null check sits outside the try, so null params get their own message rather than
        // the generic signing failure.
        if(null == params)
            throw new SignFailureException("ECC签名参数为空");
        try{
            //按参数名排序,获取签名数据
            String signData = Common.getSortParam(params);
            //获取私钥
            ECPrivateKey key = getPrivateKey(privateKeyStr);
            //签名算法
            Signature signature = Signature.getInstance(SIGNATURE);
            // getInstance names no provider, so the first registered provider that supports
            // SHA256withECDSA serves both sign and verify.
            signature.initSign(key);
            signature.update(signData.getBytes(Common.CHARSET));
            //获取签名值
            return Base64.getEncoder().encodeToString(signature.sign());
        }catch (Exception e){
            throw new SignFailureException("ECC签名失败");
        }
    }

    /**
     * 公钥验证签名
     */
    @Override
    public boolean verify(Map<String,String> params, String publicKeyStr, String sign) throws SignFailureException {
        // Returns false when the signature does not match. Malformed Base64, a bad key, null
        // params or a null sign throw instead, wrapped as SignFailureException.
        try{
            //对签名的值解码
            byte[] signResult = Base64.getDecoder().decode(sign);
            //按参数名排序,获取签名数据
            String signData = Common.getSortParam(params);
            //获取公钥
            ECPublicKey publicKey = getPublicKey(publicKeyStr);
            //算法
            Signature signature = Signature.getInstance(SIGNATURE);
            //验证公钥
            signature.initVerify(publicKey);
            // Must feed the same UTF-8 bytes of the sorted string that sign used, for example
            // a=1&b=2 for {b=2, a=1}.
            signature.update(signData.getBytes(Common.CHARSET));
            //返回验证结果
            return signature.verify(signResult);
        }catch (Exception e){
            throw new SignFailureException("ECC校验签名失败");
        }
    }
}
