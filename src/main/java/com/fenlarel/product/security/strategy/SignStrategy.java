/*
 * Contract for signing a parameter map with a key string and returning the signature as text.
 */
package com.fenlarel.product.security.strategy;

import com.fenlarel.product.security.exception.SignFailureException;

import java.util.Map;

public interface SignStrategy {

    String sign(Map<String,String> params, String key) throws SignFailureException;
}
