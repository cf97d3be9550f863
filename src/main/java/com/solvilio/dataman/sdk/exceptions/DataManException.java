/*
 * Base checked exception of the SDK, built with no message, a message, or a message and cause.
 */
package com.solvilio.dataman.sdk.exceptions;

/**
 * Base of the SDK's checked exceptions.
 */
public class DataManException extends Exception {
    public DataManException() {
    }

    public DataManException(String message) {
        super(message);
    }

    public DataManException(String message, Throwable cause) {
        super(message, cause);
    }
}
