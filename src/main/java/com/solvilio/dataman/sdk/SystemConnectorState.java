/*
 * Lifecycle phases of a connector, as reported by SystemConnector.getState.
 */
package com.solvilio.dataman.sdk;

public enum SystemConnectorState {
    Closed, Opening, Open, Closing
}
