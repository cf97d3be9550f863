package com.solvilio.dataman.sdk.exceptions;

/**
 * The camera may not be used: the permission is not granted.
 */
public class CameraPermissionException extends DataManException {
    public CameraPermissionException(String message) {
        super(message);
    }
}
