package com.solvilio.dataman.sdk.exceptions;

/**
 * The MX Connect service could not be reached or used. Unchecked, as the MX connector throws it
 * from methods that declare nothing.
 */
public class MXConnectException extends RuntimeException {
    public MXConnectException(String message) {
        super(message);
    }
}
