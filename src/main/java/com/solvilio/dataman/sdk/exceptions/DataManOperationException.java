package com.solvilio.dataman.sdk.exceptions;

/**
 * Thrown when a DMCC operation fails.
 */
@SuppressWarnings("WeakerAccess")
public class DataManOperationException extends DataManException {
    protected String mCommand;
    protected int mStatus;

    /**
     * Constructor
     * @param command the command
     * @param status the status
     */
    public DataManOperationException(String command, int status) {
        // The message carries only the status. The command is kept apart in mCommand for callers.
        super("Response status: " + status);
        mCommand = command;
        mStatus = status;
    }

    /**
     * Returns the command
     * @return the command
     */
    public String getCommand() {
        return mCommand;
    }

    /**
     * Returns the status
     * @return the status
     */
    public int getStatus() {
        return mStatus;
    }
}
