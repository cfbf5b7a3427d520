/*
 * Holds one strategy object for each role (encryption, signing, verification) and forwards each
 * call to the matching one, passing arguments and results through unchanged. Each setter must be
 * called before its operation, or the call throws NullPointerException on the unset field. The
 * ECC, RSA and SM2 implementations fill all three roles, so one instance can go to every setter.
 * SM4 fills only the encryption role.
 */
package com.fenlarel.product.security.context;

import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;
import com.fenlarel.product.security.exception.SignFailureException;
import com.fenlarel.product.security.strategy.SecurityStrategy;
import com.fenlarel.product.security.strategy.SignStrategy;
import com.fenlarel.product.security.strategy.VerifyStrategy;

import java.util.Map;

public class SecurityContext {

    private SecurityStrategy security;

    private SignStrategy signImp;

    private VerifyStrategy verify;

    public void setSecurityImpl(SecurityStrategy security){
        this.security = security;
    }

    public void setSign(SignStrategy signImp){
        this.signImp = signImp;
    }

    public void setVerify(VerifyStrategy verify){
        this.verify = verify;
    }

    public String encrypt(String data, String publicKey) throws EncryptFailureException {
        return this.security.encrypt(data,publicKey);
    }

    public String decrypt(String data, String privateKey) throws DecryptFailureException{
        return this.security.decrypt(data,privateKey);
    }

    public boolean verifySign(Map<String,String> params, String publicKeyStr, String sign) throws SignFailureException {
        return this.verify.verify(params,publicKeyStr,sign);
    }

    public String sign(Map<String,String> params, String privateKeyStr) throws SignFailureException {
        return this.signImp.sign(params,privateKeyStr);
    }
}
