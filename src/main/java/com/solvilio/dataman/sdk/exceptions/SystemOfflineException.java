package com.solvilio.dataman.sdk.exceptions;

/**
 * Reply status 105, the reader is offline.
 */
public class SystemOfflineException extends DataManOperationException {
    public SystemOfflineException(String command, int status) {
        super(command, status);
    }
}
