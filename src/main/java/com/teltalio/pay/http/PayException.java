/*
 * Checked error that carries a user-facing message from PayInterface failures.
 */
package com.teltalio.pay.http;

public class PayException extends Exception {

    public PayException(String message) {
        super(message);
    }
}
