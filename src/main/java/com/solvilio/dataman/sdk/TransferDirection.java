/*
 * Marks whether a transfer on a link is incoming or outgoing.
 */
package com.solvilio.dataman.sdk;

public enum TransferDirection {
    Incoming, Outgoing
}
