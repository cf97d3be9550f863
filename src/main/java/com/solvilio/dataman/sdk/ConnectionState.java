/*
 * The stages a reader connection passes through, from disconnected to connected and back.
 */
package com.solvilio.dataman.sdk;

public enum ConnectionState {
    Disconnected, Connecting, Connected, Disconnecting
}
