package com.solvilio.dataman.sdk.exceptions;

/**
 * Reply status 104, the device rejected the parameter.
 */
public class ParameterRejectedException extends DataManOperationException {
    public ParameterRejectedException(String command, int status) {
        super(command, status);
    }
}
