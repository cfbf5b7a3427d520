/*
 * Static helpers for elliptic-curve work through the BouncyCastle provider: encrypting and
 * decrypting text with ECIES, and signing or verifying a parameter map with SHA256withECDSA. Keys
 * arrive as Base64 strings, public keys in X.509 form and private keys in PKCS#8, and are rebuilt
 * by getPublicKey and getPrivateKey before each operation. Text becomes bytes with Common.CHARSET,
 * and signatures cover the string Common.getSortParam builds from the map, so signer and verifier
 * must share both. Failures inside the encrypt, decrypt, sign and verify methods are replaced by
 * the module's own exceptions carrying only a fixed message.
 */
package com.fenlarel.product.security.asymmetry;

import com.fenlarel.product.security.constant.Common;
import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;
import com.fenlarel.product.security.exception.SignFailureException;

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

/**
 * @ClassName ECCUtil
 */
public class ECCUtil {
    private static final String EC = "EC";
    private static final String EC_ALG = "ECIES";
    /**
     * Provider name; the static block registers BouncyCastle only when no provider of this name is
     * present, so it is added once even if RSAUtil also loads.
     */
    private static final String EC_PRD = "BC";
    private static final String SIGNATURE = "SHA256withECDSA";

    // 必要的配置信息
    static {
        // 注册BouncyCastle提供者
        if (Security.getProvider(EC_PRD) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 根据密钥字符串转换成ECPublicKey
     *
     * @param publicKeyStr
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchProviderException
     */
    public static ECPublicKey getPublicKey(String publicKeyStr)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        byte[] decode = Base64.getDecoder().decode( publicKeyStr );
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec( decode );
        // Asks for the provider by name, which relies on the static block having registered it.
        KeyFactory keyFactory = KeyFactory.getInstance( EC, EC_PRD );
        return (ECPublicKey) keyFactory.generatePublic( x509EncodedKeySpec );
    }

    /**
     * desc: 加密数据
     *
     * @param data         需要加密的信息
     * @param publicKeyStr 用户公钥
     * @return 返回base64编码的加密字符串
     * @throws EncryptFailureException
     */
    public static String eccEncrypt(String data, String publicKeyStr) throws EncryptFailureException {
        try {
            ECPublicKey publicKey = getPublicKey( publicKeyStr );
            Cipher cipher = Cipher.getInstance( EC_ALG, EC_PRD );
            cipher.init( Cipher.ENCRYPT_MODE, publicKey );
            // The whole message is encrypted in one doFinal call, and the bytes are Base64 encoded
            // so they can travel as a string.
            byte[] bytes = cipher.doFinal( data.getBytes( Common.CHARSET ) );
            return Base64.getEncoder().encodeToString( bytes );
        } catch (Exception e) {
            // Any failure, including a malformed Base64 key or null data, becomes this exception.
            throw new EncryptFailureException( "ECC加密失败" );
        }
    }

    /**
     * 将string类型的私钥转为ECPrivateKey
     */
    public static ECPrivateKey getPrivateKey(String privateKeyStr) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException {
        // 先对私钥进行base64解码
        byte[] decode = Base64.getDecoder().decode( privateKeyStr );
        // 构建pkcs8Encoded密钥对象
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec( decode );
        KeyFactory keyFactory = KeyFactory.getInstance( EC, EC_PRD );
        return (ECPrivateKey) keyFactory.generatePrivate( pkcs8EncodedKeySpec );
    }

    /**
     * desc: 解密数据
     *
     * @param data          base64编码的密文
     * @param privateKeyStr 用户私钥
     * @return
     * @throws DecryptFailureException
     */
    public static String eccDecrypt(String data, String privateKeyStr) throws DecryptFailureException {
        try {
            // Expects the Base64 text eccEncrypt returns; decoding comes first, so a malformed
            // string fails before the key is parsed.
            byte[] decode = Base64.getDecoder().decode( data.getBytes( Common.CHARSET ) );
            ECPrivateKey privateKey = getPrivateKey( privateKeyStr );
            Cipher cipher = Cipher.getInstance( EC_ALG, EC_PRD );
            cipher.init( Cipher.DECRYPT_MODE, privateKey );
            byte[] bytes = cipher.doFinal( decode );
            // Uses the same Common.CHARSET as encryption, so the round trip returns the original
            // text.
            return new String( bytes, Common.CHARSET );
        } catch (Exception e) {
            throw new DecryptFailureException( "ECC解密失败" );
        }

    }

    /**
     * 利用私钥对请求参数进行签名
     */
    public static String signByEcc(Map<String, String> params, String privateKeyStr)
            throws SignFailureException {
        // A null map is rejected up front with its own message; a null key string still fails
        // later inside the try.
        if (null == params) {
            throw new SignFailureException( "ECC签名参数为空" );
        }
        try {
            String sortParam = Common.getSortParam( params );
            ECPrivateKey privateKey = getPrivateKey( privateKeyStr );
            // No provider is named, so the JCA picks the first installed provider offering
            // SHA256withECDSA.
            Signature signature = Signature.getInstance( SIGNATURE );
            signature.initSign( privateKey );
            signature.update( sortParam.getBytes( Common.CHARSET ) );
            return Base64.getEncoder().encodeToString( signature.sign() );
        } catch (Exception e) {
            throw new SignFailureException( "ECC签名失败" );
        }
    }

    /**
     * 利用公钥对请求过来的数据进行校验签名，判断数据是否合法
     */
    public static boolean verifyEccSign(Map<String, String> params, String publicKeyStr, String signData)
            throws SignFailureException {
        try {
            // signData is decoded before anything else, so malformed Base64 raises
            // SignFailureException rather than returning false.
            byte[] decode = Base64.getDecoder().decode( signData );
            String sortParam = Common.getSortParam( params );
            ECPublicKey publicKey = getPublicKey( publicKeyStr );
            Signature signature = Signature.getInstance( SIGNATURE );
            signature.initVerify( publicKey );
            signature.update(sortParam.getBytes(Common.CHARSET));
            // A well-formed signature that does not match returns false; errors such as a bad key
            // or bad Base64 throw instead.
            return signature.verify( decode );
        } catch (Exception e) {
            throw new SignFailureException( "ECC校验签名失败" );
        }
    }

}
