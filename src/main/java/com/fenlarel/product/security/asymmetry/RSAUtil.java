/*
 * Static helpers for RSA: OAEP encryption and decryption of text in chunks, and RSA-PSS signing
 * and verification of a parameter map. Keys come in as Base64 strings, public in X.509 and private
 * in PKCS#8, and are rebuilt on every call with the default KeyFactory. Encryption splits the
 * plaintext into slices of at most MAX_ENCRYPT_BLOCK bytes and joins the ciphertexts; decryption
 * splits by the key's modulus length, since each OAEP block comes out exactly that long, and joins
 * the plaintexts. Signatures cover Common.getSortParam's string in Common.CHARSET.
 */
package com.fenlarel.product.security.asymmetry;

import com.fenlarel.product.security.constant.Common;
import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;
import com.fenlarel.product.security.exception.SignFailureException;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @ClassName RSAUtil
 */
public class RSAUtil {
    private static final String RSA_ALG = "RSA";
    private static final String RSA_ALGORITHM_MGF = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final String RSA_PSS_SIGN_ALGORITHM = "SHA256WithRSA/PSS";
    /**
     * Largest plaintext slice per doFinal call in rsaEncrypt; a 150-byte message is encrypted as
     * 62, 62 and 26 bytes, giving three ciphertext blocks.
     */
    private static final int MAX_ENCRYPT_BLOCK = 62;

    static {
        // BouncyCastle是一个第三方的、开源的加密解密的JAR包
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 根据密钥字符串生成公钥Key
     *
     * @param publicKeyStr
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey getPublicKey(String publicKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] decode = Base64.getDecoder().decode( publicKeyStr );
        // Uses the default provider chain, unlike ECCUtil, which names BC explicitly.
        PublicKey publicKey = KeyFactory.getInstance( RSA_ALG ).generatePublic( new X509EncodedKeySpec( decode ) );
        return publicKey;
    }

    /**
     * desc: 加密数据
     *
     * @param data         需要加密的信息
     * @param publicKeyStr 用户公钥
     * @return 返回base64编码的加密字符串
     * @throws EncryptFailureException
     */
    public static String rsaEncrypt(String data, String publicKeyStr) throws EncryptFailureException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PublicKey publicKey = getPublicKey( publicKeyStr );
            Cipher cipher = Cipher.getInstance( RSA_ALGORITHM_MGF );
            byte[] dataBytes = data.getBytes( Common.CHARSET );
            cipher.init( Cipher.ENCRYPT_MODE, publicKey );
            int dataLen = dataBytes.length;
            int offset = 0;
            byte[] cache;
            // 按块分段加密
            while (dataLen - offset > 0) {
                if (dataLen - offset > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal( dataBytes, offset, MAX_ENCRYPT_BLOCK );
                } else {
                    cache = cipher.doFinal( dataBytes, offset, dataLen - offset );
                }
                out.write( cache, 0, cache.length );
                // Advances by a full block even after the short last slice; offset then passes
                // dataLen and the loop ends.
                offset += MAX_ENCRYPT_BLOCK;
            }
            byte[] rsaEncrypt = out.toByteArray();
            // With empty input the loop never runs, so the result encodes zero bytes.
            out.close();
            return Base64.getEncoder().encodeToString( rsaEncrypt );
        } catch (Exception e) {
            throw new EncryptFailureException( "RSA 加密失败" );
        }

    }

    public static PrivateKey getPrivateKey(String privateKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] decode = Base64.getDecoder().decode( privateKeyStr );
        PrivateKey privateKey = KeyFactory.getInstance( RSA_ALG )
                .generatePrivate( new PKCS8EncodedKeySpec( decode ) );
        return privateKey;
    }

    /**
     * desc: 解密数据
     *
     * @param data          base64编码的密文
     * @param privateKeyStr 用户私钥
     * @return
     * @throws DecryptFailureException
     */
    public static String rsaDecrypt(String data, String privateKeyStr) throws DecryptFailureException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] decode = Base64.getDecoder().decode( data.getBytes( Common.CHARSET ) );
            PrivateKey privateKey = getPrivateKey( privateKeyStr );
            // 密文分段长度为密钥模长的字节数
            int maxDecryptBlock = (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;
            Cipher cipher = Cipher.getInstance( RSA_ALGORITHM_MGF );
            cipher.init( Cipher.DECRYPT_MODE, privateKey );
            int dataLen = decode.length;
            int offset = 0;
            byte[] cache;
            // 按块分段解密
            while (dataLen - offset > 0) {
                // Mirrors the encryption loop; well-formed input divides evenly into modulus-sized
                // blocks.
                if (dataLen - offset > maxDecryptBlock) {
                    cache = cipher.doFinal( decode, offset, maxDecryptBlock );
                } else {
                    cache = cipher.doFinal( decode, offset, dataLen - offset );
                }
                out.write( cache, 0, cache.length );
                offset += maxDecryptBlock;
            }
            byte[] rsaDecrypt = out.toByteArray();
            out.close();
            // Plaintext blocks are joined before decoding, so a multi-byte character split across
            // two 62-byte slices is restored intact.
            return new String( rsaDecrypt, Common.CHARSET );
        } catch (Exception e) {
            throw new DecryptFailureException( "RSA 解密失败" );
        }

    }

    /**
     * 利用 rsa 算法对传入过来的数据作一次签名
     *
     * @param params
     * @param privateKeyStr
     * @return
     * @throws SignFailureException
     */
    public static String signByRsa(Map<String, String> params, String privateKeyStr) throws SignFailureException {
        // Null params get a distinct message before any key work.
        if (null == params) {
            throw new SignFailureException( "RSA签名参数为空" );
        }
        try {
            String paramStr = Common.getSortParam( params );
            PrivateKey privateKey = getPrivateKey( privateKeyStr );
            // PSS signatures are randomized, so signing the same map twice gives different
            // strings, yet verification accepts each.
            Signature signature = Signature.getInstance( RSA_PSS_SIGN_ALGORITHM );
            signature.initSign( privateKey );
            signature.update( paramStr.getBytes( Common.CHARSET ) );
            return Base64.getEncoder().encodeToString( signature.sign() );
        } catch (Exception e) {
            throw new SignFailureException( "RSA生成签名失败" );
        }
    }

    /**
     * 对签名进行验签
     *
     * @param params
     * @param publicKey 公钥
     * @param signData  签名
     * @return
     * @throws SignFailureException
     */
    public static boolean verifyRsaSign(Map<String, String> params,
                                        String publicKey, String signData)
            throws SignFailureException {
        try {
            String paramStr = Common.getSortParam( params );
            PublicKey pubKey = getPublicKey( publicKey );
            Signature signature = Signature.getInstance( RSA_PSS_SIGN_ALGORITHM );
            signature.initVerify( pubKey );
            signature.update( paramStr.getBytes( Common.CHARSET ) );
            // A mismatch returns false; a malformed key or signature string throws
            // SignFailureException instead.
            return signature.verify( Base64.getDecoder().decode( signData ) );
        } catch (Exception e) {
            throw new SignFailureException( "RSA验证签名失败" );
        }
    }
}
