package com.solvilio.dataman.sdk;

/**
 * Receives the SDK's log lines and the raw traffic of a session. Callers check for a null logger
 * and, for traffic, isEnabled() first.
 */
public interface Logger {
    boolean isEnabled();

    void log(String tag, String msg);

    void log(String tag, String msg, Throwable e);

    /** incoming is true for bytes read from the device, false for bytes written to it. */
    void logTraffic(int sessionId, boolean incoming, byte[] buffer, int offset, int count);

    int getNextUniqueSessionId();
}
