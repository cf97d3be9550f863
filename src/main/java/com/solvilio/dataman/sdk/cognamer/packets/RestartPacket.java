package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.records.HostNameRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;

/**
 * Restarts the device with the MAC address.
 */
public class RestartPacket extends CogNamerPacket {
  RestartPacket() {
    super(RESTART);
  }

  /** No record carries a type name, so deviceType stays off the wire. */
  public RestartPacket(byte[] macAddress, String deviceType, String deviceName) {
    this();
    getRecords().add(new MacAddressRecord(macAddress));
    getRecords().add(new HostNameRecord(deviceName));
  }
}
