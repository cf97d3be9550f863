package com.solvilio.dataman.sdk.exceptions;

/**
 * The device refused the login, or gave no answer to it in time.
 */
public class LoginFailedException extends DataManException {
    public LoginFailedException() {
        super("Login failed");
    }
}
