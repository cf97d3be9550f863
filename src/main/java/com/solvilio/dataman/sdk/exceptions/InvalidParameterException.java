package com.solvilio.dataman.sdk.exceptions;

/**
 * Reply status 102, a parameter is invalid or the feature is missing.
 */
public class InvalidParameterException extends DataManOperationException {
    public InvalidParameterException(String command, int status) {
        super(command, status);
    }
}
