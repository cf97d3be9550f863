package com.solvilio.dataman.sdk.exceptions;

/**
 * Reply status any other error status.
 */
public class UnknownErrorException extends DataManOperationException {
    public UnknownErrorException(String command, int status) {
        super(command, status);
    }
}
