/*
 * Contract for reversible string encryption. Each implementation parses the key string in its own
 * format.
 */
package com.fenlarel.product.security.strategy;

import com.fenlarel.product.security.exception.DecryptFailureException;
import com.fenlarel.product.security.exception.EncryptFailureException;

public interface SecurityStrategy {

    String encrypt(String data, String publicKey) throws EncryptFailureException;

    String decrypt(String data, String privateKey) throws DecryptFailureException;
}
