/*
 * Builds one shared registry that maps algorithm names to strategy objects: one map of encryption
 * strategies under seven names, and a verify map holding only the three asymmetric ones. Both maps
 * are filled inside the private constructor, which getInstance runs at most once, and callers look
 * up a strategy by the same text the enum holds.
 */
package com.fenlarel.product.security;

import com.fenlarel.product.security.strategy.SecurityStrategy;
import com.fenlarel.product.security.strategy.VerifyStrategy;
import com.fenlarel.product.security.strategyImpl.AES128StrategyImpl;
import com.fenlarel.product.security.strategyImpl.AESStrategyImpl;
import com.fenlarel.product.security.strategyImpl.ECCStrategyImpl;
import com.fenlarel.product.security.strategyImpl.RSAStrategyImpl;
import com.fenlarel.product.security.strategyImpl.SM2StrategyImpl;
import com.fenlarel.product.security.strategyImpl.SM4StrategyImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName SecurityMap
 */
public class SecurityMap {
    /**
     * Static, but assigned by the constructor, so it stays null until getInstance has been called.
     */
    private static Map<String,SecurityStrategy> securitys;

    private static Map<String,VerifyStrategy> verify;
    /**
     * volatile, so a thread that sees a non-null reference under double-checked locking also sees
     * the maps the constructor built.
     */
    private static volatile SecurityMap securityMap;

    private SecurityMap(){
        securitys = new HashMap<String, SecurityStrategy>();
        verify = new HashMap<String,VerifyStrategy>();
        securitys.put(EncryptType.SM2.getDesc(),new SM2StrategyImpl());
        securitys.put(EncryptType.EC.getDesc(),new ECCStrategyImpl());
        securitys.put(EncryptType.RSA.getDesc(),new RSAStrategyImpl());
        securitys.put(EncryptType.AES.getDesc(),new AESStrategyImpl());
        securitys.put(EncryptType.AES128.getDesc(),new AES128StrategyImpl());
        securitys.put(EncryptType.AES256.getDesc(),new AES128StrategyImpl());
        securitys.put(EncryptType.SM4.getDesc(),new SM4StrategyImpl());

        verify.put(EncryptType.SM2.getDesc(),new SM2StrategyImpl());
        verify.put(EncryptType.EC.getDesc(),new ECCStrategyImpl());
        verify.put(EncryptType.RSA.getDesc(),new RSAStrategyImpl());
    }

    public static SecurityMap getInstance(){
        if(securityMap == null) {
            synchronized (SecurityMap.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building the maps twice.
                if(securityMap == null)
                    securityMap = new SecurityMap();
            }
        }
        return securityMap;
    }

    public Map getSecurityMap(){
        return securitys;
    }

    public Map getAsymmetryVerifyMap(){
       return verify;
    }
    /**
     * Map keys are these desc strings, so lookups must use exactly these upper-case names; an
     * unknown name gets null from the HashMap.
     */
    private enum EncryptType {
        AES("AES"),AES128("AES128"),AES256("AES256"),
        RSA("RSA"),EC("EC"),SM4("SM4"),SM2("SM2");
        private String desc;

        EncryptType(String desc){
            this.desc = desc;
        }

        public String getDesc(){
            return desc;
        }
    }
}
