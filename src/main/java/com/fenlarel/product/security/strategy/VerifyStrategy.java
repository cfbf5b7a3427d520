/*
 * Contract for checking a text signature over a parameter map against a public key string.
 */
package com.fenlarel.product.security.strategy;

import com.fenlarel.product.security.exception.SignFailureException;

import java.util.Map;

public interface VerifyStrategy {

    boolean verify(Map<String,String> params, String publicKey, String sign) throws SignFailureException;
}
