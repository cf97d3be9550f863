/*
 * Lists connector event types, each tied to a fixed integer code from 1 to 7. getCode gives the
 * code, and messageTypeFromCode maps a code back to its constant.
 */
package com.solvilio.dataman.sdk;

public enum SystemConnectorMessageType {
    CONNECTED(1),
    READ(2),
    DISCONNECTED(3),
    DISCONNECTED_WITH_ERROR(4),
    WRITE_ERROR(5),
    SECURITY_ERROR(6),
    NO_ACCESSORY_ERROR(7);

    private final int code;

    SystemConnectorMessageType(int code) {
        this.code = code;
    }

    public static SystemConnectorMessageType messageTypeFromCode(int code) {
        // Checks each constant in turn; unknown codes such as 0 or 8 return null rather than
        // throwing.
        if (code == CONNECTED.code) return CONNECTED;
        else if (code == READ.code) return READ;
        else if (code == DISCONNECTED.code) return DISCONNECTED;
        else if (code == DISCONNECTED_WITH_ERROR.code) return DISCONNECTED_WITH_ERROR;
        else if (code == WRITE_ERROR.code) return WRITE_ERROR;
        else if (code == SECURITY_ERROR.code) return SECURITY_ERROR;
        else if (code == NO_ACCESSORY_ERROR.code) return NO_ACCESSORY_ERROR;
        else return null;
    }

    public int getCode() {
        return code;
    }
}
