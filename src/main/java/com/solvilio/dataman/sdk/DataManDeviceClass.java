/*
 * The kinds of reader device: a networked device, an MX reader, or the phone camera.
 */
package com.solvilio.dataman.sdk;

public enum DataManDeviceClass {
    Network, MX, PhoneCamera
}
