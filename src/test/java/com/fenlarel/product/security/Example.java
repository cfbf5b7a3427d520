/*
 * Runnable demonstration of SecurityContext with RSA. It makes a fresh 1024-bit key pair and
 * Base64-encodes both keys. It then encrypts with the public key and decrypts with the private
 * key, signs a parameter map with the private key and checks that signature with the public key.
 * The context must be given its encryption, signing and verifying strategies before those calls.
 */
package com.fenlarel.product.security;

import com.fenlarel.product.security.context.SecurityContext;
import com.fenlarel.product.security.strategy.SecurityStrategy;
import com.fenlarel.product.security.strategy.SignStrategy;
import com.fenlarel.product.security.strategy.VerifyStrategy;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * README 示例: 从 SecurityMap 取 RSA 策略, 加解密并签名验签
 */
public class Example {

    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public key's X.509 encoding and the private key's PKCS#8 encoding, as Base64 text,
        // are the key strings passed to the context.
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());

        // The one "RSA" entry is cast to both SecurityStrategy and SignStrategy, so it must
        // implement both or a cast throws ClassCastException. The verifier comes from the separate
        // getAsymmetryVerifyMap.
        Object rsa = SecurityMap.getInstance().getSecurityMap().get("RSA");
        SecurityContext context = new SecurityContext();
        context.setSecurityImpl((SecurityStrategy) rsa);
        context.setSign((SignStrategy) rsa);
        context.setVerify((VerifyStrategy) SecurityMap.getInstance().getAsymmetryVerifyMap().get("RSA"));

        String cipher = context.encrypt("测试数据", publicKey);
        System.out.println("加密数据：" + cipher);
        System.out.println("解密数据：" + context.decrypt(cipher, privateKey));

        Map<String, String> params = new HashMap<>();
        params.put("orderId", "20261211");
        params.put("amount", "100");
        String sign = context.sign(params, privateKey);
        System.out.println("签名：" + sign);
        System.out.println("验签：" + context.verifySign(params, publicKey, sign));
    }
}
