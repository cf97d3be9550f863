package com.solvilio.dataman.sdk.exceptions;

/**
 * The requested camera mode is not supported.
 */
public class UnsupportedCameraModeException extends DataManException {
    public UnsupportedCameraModeException(String message) {
        super(message);
    }
}
