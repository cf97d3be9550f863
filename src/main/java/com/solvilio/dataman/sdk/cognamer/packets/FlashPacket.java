package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;

/**
 * Makes the device with the MAC address flash, so it can be found.
 */
public class FlashPacket extends CogNamerPacket {
  FlashPacket() {
    super(FLASH);
  }

  public FlashPacket(byte[] macAddress) {
    this();
    getRecords().add(new MacAddressRecord(macAddress));
  }
}
