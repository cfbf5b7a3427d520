/*
 * Implements SM2 encryption, decryption, signing and verification through Hutool and Bouncy
 * Castle. A 130-character public key is split into 64-character x and y coordinates after its
 * two-character prefix. Any other public key string is decoded as a point on the sm2p256v1 curve.
 * Ciphertext is exchanged in Hutool's BCD form, and signatures are hex computed over the hex
 * encoding of the sorted parameter string. Neither encrypt, decrypt nor verify declares checked
 * exceptions, so their failures escape unchecked.
 */
package com.fenlarel.product.security.strategyImpl;

import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.BCUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

import com.fenlarel.product.security.constant.Common;
import com.fenlarel.product.security.exception.SignFailureException;
import com.fenlarel.product.security.strategy.SecurityStrategy;
import com.fenlarel.product.security.strategy.SignStrategy;
import com.fenlarel.product.security.strategy.VerifyStrategy;

import java.security.PublicKey;
import java.util.Map;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

public class SM2StrategyImpl implements SecurityStrategy,SignStrategy,VerifyStrategy {

    @Override
    public String encrypt(String text, String publicKey) {
        ECPublicKeyParameters ecPublicKeyParameters = null;
        // 130 characters is a 2-character prefix plus x and y of 64 characters each. The prefix is
        // dropped before splitting.
        if(publicKey.length() == 130){  //未压缩的公钥
            publicKey = publicKey.substring(2);
            String xhex = publicKey.substring(0, 64);
            String yhex = publicKey.substring(64, 128);
            ecPublicKeyParameters = BCUtil.toSm2Params(xhex,yhex);
        }else{
            //从字节数组得到一个点在椭圆曲线上的公钥，前提条件是要知道这个点的坐标
            PublicKey p = BCUtil.decodeECPoint(publicKey, "sm2p256v1");
            //公钥转换为BC包中参数
            ecPublicKeyParameters = BCUtil.toParams(p);
        }
        // The SM2 instance gets only the public key, which is enough for encryption.
        SM2 sm2 = new SM2(null, ecPublicKeyParameters);
        return sm2.encryptBcd(text, KeyType.PublicKey);
    }

    @Override
    public String decrypt(String cipherData, String privateKey) {
        ECPrivateKeyParameters ecPrivateKeyParameters =  BCUtil.toSm2Params(privateKey);
        SM2 sm2 = new SM2(ecPrivateKeyParameters, null);
        // Decrypted bytes are read as UTF-8. Key or decryption errors propagate unchecked instead
        // of as DecryptFailureException.
        return StrUtil.utf8Str(sm2.decryptFromBcd(cipherData, KeyType.PrivateKey));
    }

    @Override
    public String sign(Map<String,String> params, String privateKey) throws SignFailureException {
        // Null params are rejected with their own message before the try.
        if(null == params)
            throw new SignFailureException("SM2签名参数为空");
        try{
            //按参数名排序,获取签名数据
            String content = Common.getSortParam(params);
            ECPrivateKeyParameters ecPrivateKeyParameters =  BCUtil.toSm2Params(privateKey);
            SM2 sm2 = new SM2(ecPrivateKeyParameters, null);
            // Signs the hex encoding of the sorted string; for example, a=1 becomes 613d31. verify
            // must hex-encode the same way.
            String sign = sm2.signHex(HexUtil.encodeHexStr(content));
            return sign;
        }catch (Exception e){
            throw new SignFailureException("SM2签名失败");
        }
    }

    /**
     * Unlike sign, verify has no try, so null params, a malformed key or a bad signature string
     * escape as unchecked exceptions.
     */
    @Override
    public boolean verify(Map<String,String> params, String publicKey, String sign) {
        //参数排序
        String param = Common.getSortParam(params);
        ECPublicKeyParameters ecPublicKeyParameters = null;
        // Parses the public key exactly as encrypt does.
        if(publicKey.length() == 130){  //未压缩的公钥
            publicKey = publicKey.substring(2);
            String xhex = publicKey.substring(0, 64);
            String yhex = publicKey.substring(64, 128);
            ecPublicKeyParameters = BCUtil.toSm2Params(xhex,yhex);
        }else{
            //从字节数组得到一个点在椭圆曲线上的公钥，前提条件是要知道这个点的坐标
            PublicKey p = BCUtil.decodeECPoint(publicKey, "sm2p256v1");
            //公钥转换为BC包中参数
            ecPublicKeyParameters = BCUtil.toParams(p);
        }
        SM2 sm2 = new SM2(null, ecPublicKeyParameters);
        // The result is true only when the signature matches the hex-encoded sorted parameter
        // string.
        boolean verify = sm2.verifyHex(HexUtil.encodeHexStr(param), sign);
        return verify;
    }
}
