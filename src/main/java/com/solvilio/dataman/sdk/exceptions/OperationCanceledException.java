package com.solvilio.dataman.sdk.exceptions;

/**
 * Reply status 0, the session closed before the reply came.
 */
public class OperationCanceledException extends DataManOperationException {
    public OperationCanceledException(String command, int status) {
        super(command, status);
    }
}
