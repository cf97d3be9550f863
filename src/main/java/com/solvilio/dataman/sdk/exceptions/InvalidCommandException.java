package com.solvilio.dataman.sdk.exceptions;

/**
 * Reply status 101, the device does not know the command.
 */
public class InvalidCommandException extends DataManOperationException {
    public InvalidCommandException(String command, int status) {
        super(command, status);
    }
}
