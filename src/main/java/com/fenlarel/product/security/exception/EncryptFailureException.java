/*
 * Checked exception that reports a failed encryption, carrying only a message.
 */
package com.fenlarel.product.security.exception;

public class EncryptFailureException extends Exception {

    public EncryptFailureException(String message) {
        super(message);
    }
}
