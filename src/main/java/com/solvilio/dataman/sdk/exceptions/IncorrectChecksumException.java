package com.solvilio.dataman.sdk.exceptions;

/**
 * Reply status 103, the checksum is wrong.
 */
public class IncorrectChecksumException extends DataManOperationException {
    public IncorrectChecksumException(String command, int status) {
        super(command, status);
    }
}
