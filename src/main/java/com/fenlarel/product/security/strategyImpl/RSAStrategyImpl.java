/*
 * Implements RSA encryption, signing and verification with keys given as standard Base64 strings:
 * X.509 for public keys and PKCS#8 for private keys. Encryption uses OAEP with SHA-256. It splits
 * the UTF-8 plaintext into pieces of at most MAX_ENCRYPT_BLOCK bytes, encrypts each separately,
 * and joins the results before Base64 encoding. Decryption splits the decoded ciphertext into
 * pieces the size of the modulus and joins the decrypted parts, so it reverses output that encrypt
 * produced with the matching key. Signing and verification use RSA-PSS over the sorted string from
 * Common.getSortParam.
 */
package com.fenlarel.product.security.strategyImpl;

import com.fenlarel.product.security.constant.Common;
import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;
import com.fenlarel.product.security.exception.SignFailureException;
import com.fenlarel.product.security.strategy.SecurityStrategy;
import com.fenlarel.product.security.strategy.SignStrategy;
import com.fenlarel.product.security.strategy.VerifyStrategy;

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

public class RSAStrategyImpl implements SecurityStrategy,SignStrategy,VerifyStrategy {

    private static final String RSA_ALG = "RSA";
    private static final String RSA_ALGORITHM_MGF = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    /**
     * Looked up without naming a provider, so the first registered provider that knows this name
     * performs PSS signing and verification.
     */
    private static final String RSA_PSS_SIGN_ALGORITHM = "SHA256WithRSA/PSS";
    /**
     * Maximum plaintext bytes per RSA operation. For example, 150 bytes are encrypted as pieces of
     * 62, 62 and 26.
     */
    private static final int MAX_ENCRYPT_BLOCK = 62;

    static {
        // Adds Bouncy Castle only once, skipping it when a provider named BC is already
        // registered.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey(String publicKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // base64编码的公钥
        byte[] decode = Base64.getDecoder().decode(publicKeyStr);
        // Uses the default RSA key factory. Line breaks or PEM header lines in the string make the
        // basic decoder throw.
        PublicKey publicKey = KeyFactory.getInstance(RSA_ALG).generatePublic(new X509EncodedKeySpec(decode));
        return publicKey;
    }

    /**
     * 加密
     */
    @Override
    public String encrypt(String data, String publicKeyStr) throws EncryptFailureException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PublicKey publicKey = getPublicKey(publicKeyStr);
            Cipher cipher = Cipher.getInstance(RSA_ALGORITHM_MGF);
            byte[] dataBytes = data.getBytes(Common.CHARSET);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Empty data skips the loop and yields an empty Base64 string.
            int dataLen = dataBytes.length;
            int offset = 0;
            // 对数据分段加密
            while (dataLen - offset > 0) {
                byte[] cache;
                // Encrypts full pieces while more than MAX_ENCRYPT_BLOCK bytes remain, then the
                // remainder. Each doFinal yields one block the length of the modulus.
                if (dataLen - offset > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(dataBytes, offset, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(dataBytes, offset, dataLen - offset);
                }
                out.write(cache, 0, cache.length);
                // Advances by the full block size even after a short final piece. For 150 bytes
                // the offset goes 0, 62, 124, 186, and the loop ends.
                offset += MAX_ENCRYPT_BLOCK;
            }
            byte[] rsaEncrypt = out.toByteArray();
            out.close();
            // 加密后进行base64处理
            return Base64.getEncoder().encodeToString(rsaEncrypt);
        } catch (Exception e) {
            // Every failure, including a piece too long for the key's OAEP limit, becomes
            // EncryptFailureException.
            throw new EncryptFailureException("RSA 加密失败");
        }
    }

    /**
     * 获取私钥
     */
    public static PrivateKey getPrivateKey(String privateKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
        //base64编码的私钥
        byte[] decode = Base64.getDecoder().decode(privateKeyStr);
        // Uses the default RSA key factory on PKCS#8 bytes. decrypt casts the result to
        // RSAPrivateKey to read the modulus.
        PrivateKey privateKey = KeyFactory.getInstance(RSA_ALG).generatePrivate(new PKCS8EncodedKeySpec(decode));
        return privateKey;
    }

    /**
     * 解密
     */
    @Override
    public String decrypt(String data, String privateKeyStr) throws DecryptFailureException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] decode = Base64.getDecoder().decode(data.getBytes(Common.CHARSET));
            PrivateKey privateKey = getPrivateKey(privateKeyStr);
            // 密文分段长度为密钥模长的字节数
            int maxDecryptBlock = (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;
            Cipher cipher = Cipher.getInstance(RSA_ALGORITHM_MGF);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            int dataLen = decode.length;
            int offset = 0;
            // 对密文分段解密
            while (dataLen-offset > 0) {
                byte[] cache;
                // A 768-byte ciphertext from a 2048-bit key runs as three 256-byte pieces, each
                // going through doFinal separately.
                if (dataLen-offset > maxDecryptBlock) {
                    cache = cipher.doFinal(decode, offset, maxDecryptBlock);
                } else {
                    // 最后一段剩余的待解密字节
                    cache = cipher.doFinal(decode, offset, dataLen-offset);
                }
                out.write(cache, 0, cache.length);
                offset += maxDecryptBlock;
            }
            byte[] rsaDecrypt = out.toByteArray();
            out.close();
            // The decrypted pieces are joined before UTF-8 decoding, so a multibyte character
            // split across pieces is restored intact.
            return new String(rsaDecrypt, Common.CHARSET);
        } catch (Exception e) {
            // Bad Base64, a wrong key or a failed piece all end as DecryptFailureException.
            throw new DecryptFailureException("RSA 解密失败");
        }
    }



    /**
     * Returns false on a signature mismatch. Null params, bad Base64 or a bad key throw
     * SignFailureException instead.
     */
    @Override
    public boolean verify(Map<String,String> params, String publicKey, String sign) throws SignFailureException {
        try{
            //参数排序
            String paramStr = Common.getSortParam(params);
            //公钥
            PublicKey pubKey = getPublicKey(publicKey);
            Signature signature = Signature.getInstance(RSA_PSS_SIGN_ALGORITHM);
            signature.initVerify(pubKey);
            signature.update(paramStr.getBytes(Common.CHARSET));
            return signature.verify(Base64.getDecoder().decode(sign));
        }catch (Exception e){
            throw new SignFailureException("RSA验证签名失败");
        }
    }

    /**
     * Rejects null params before the try with their own message. Other failures, such as a bad
     * key, become the generic signing failure.
     */
    @Override
    public String sign(Map<String,String> params, String privateKey) throws SignFailureException {
        if(null == params)
            throw new SignFailureException("RSA签名参数为空");
        try{
            //按参数名排序,获取签名数据
            String paramStr = Common.getSortParam(params);
            //获取私钥
            PrivateKey key = getPrivateKey(privateKey);
            //签名算法
            Signature signature = Signature.getInstance(RSA_PSS_SIGN_ALGORITHM);
            signature.initSign(key);
            signature.update(paramStr.getBytes(Common.CHARSET));
            //获取签名值
            return Base64.getEncoder().encodeToString(signature.sign());
        }catch (Exception e){
            throw new SignFailureException("RSA生成签名失败");
        }
    }
}
