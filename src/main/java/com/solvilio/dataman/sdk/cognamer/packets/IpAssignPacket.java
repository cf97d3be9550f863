package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.records.CredentialsRecord;
import com.solvilio.dataman.sdk.cognamer.records.IpAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;

import java.net.InetAddress;

/**
 * Gives the device with the MAC address a new IP address and network settings; the device checks
 * the credentials.
 */
public class IpAssignPacket extends CogNamerPacket {
  IpAssignPacket() {
    super(IP_ASSIGN);
  }

  public IpAssignPacket(byte[] macAddress, InetAddress ipAddress, NetworkSettingsRecord.NetworkSettings networkSettings, String domain, String username, String password) {
    this();
    networkSettings.setDomain(domain);
    getRecords().add(new MacAddressRecord(macAddress));
    getRecords().add(new IpAddressRecord(ipAddress));
    getRecords().add(new NetworkSettingsRecord(networkSettings));
    getRecords().add(new CredentialsRecord(username, password));
  }
}
