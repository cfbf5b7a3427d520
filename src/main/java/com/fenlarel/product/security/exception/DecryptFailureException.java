/*
 * Checked exception that reports a failed decryption, carrying only a message.
 */
package com.fenlarel.product.security.exception;

public class DecryptFailureException extends Exception {

    public DecryptFailureException(String message) {
        super(message);
    }
}
