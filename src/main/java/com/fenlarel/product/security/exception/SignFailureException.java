/*
 * Checked exception that reports a failed signing attempt, carrying only a message.
 */
package com.fenlarel.product.security.exception;

public class SignFailureException extends Exception {

    public SignFailureException(String message) {
        super(message);
    }
}
