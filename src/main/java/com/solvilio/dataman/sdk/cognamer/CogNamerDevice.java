/*
 * Holds a snapshot of one device's identity and network settings, taken from the records of a
 * hello or bootup packet. The private constructor walks the packet's records once and copies each
 * known record type into its fields. Unknown types are skipped, and fields with no matching record
 * keep null, 0 or false. A later record of the same type overwrites an earlier one. The rest is
 * read-only access, with getType turning the numeric device type into text through
 * CogNamerDeviceType.
 */
package com.solvilio.dataman.sdk.cognamer;

import com.solvilio.dataman.sdk.cognamer.packets.BootupPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.HelloPacket;
import com.solvilio.dataman.sdk.cognamer.records.CogNamerRecord;
import com.solvilio.dataman.sdk.cognamer.records.DescriptionRecord;
import com.solvilio.dataman.sdk.cognamer.records.DeviceTypeRecord;
import com.solvilio.dataman.sdk.cognamer.records.FirmwareVersionRecord;
import com.solvilio.dataman.sdk.cognamer.records.HostNameRecord;
import com.solvilio.dataman.sdk.cognamer.records.IpAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.ModelNumberRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;
import com.solvilio.dataman.sdk.cognamer.records.SerialNumberRecord;
import com.solvilio.dataman.sdk.cognamer.records.ServicesRecord;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Every field is a String, primitive, byte array or InetAddress, and Java serialization handles
 * all of these.
 */
public class CogNamerDevice implements Serializable {
  private String mSystemDescription;
  private String mName;
  private String mFirmwareVersion;
  private InetAddress mSubnetMask;
  private String mSerialNumber;
  private String mModelNumber;
  private byte[] mMacAddress;
  private String mMacAddressFormatted;
  private InetAddress mIpAddress;
  private InetAddress mDefaultGateway;
  private int mDeviceType;
  private String mDomain;
  private boolean mDhcpEnabled;
  private InetAddress mDnsServer;
  private boolean mLinkLocalIP;
  /**
   * The telnet port from the services record; it stays 0 when that lookup fails or the record is
   * absent.
   */
  private int mPort;

  @Override
  public final String toString() {
    return "CogNamerDevice [mName=" + mName + ", mIpAddress=" + mIpAddress + "]";
  }

  /**
   * The two public constructors allow only hello and bootup packets, and both share one parser.
   */
  public CogNamerDevice(HelloPacket helloPacket) {
    this((CogNamerPacket)helloPacket);
  }

  public CogNamerDevice(BootupPacket bootupPacket) {
    this((CogNamerPacket)bootupPacket);
  }

  private CogNamerDevice(CogNamerPacket cogNamerPacket) {
    // Each case casts the record according to its type code, so a record whose class does not
    // match its code throws ClassCastException out of the constructor.
    for (CogNamerRecord record : cogNamerPacket.getRecords()) {
      switch (record.getType()) {
        case 34:
          mName = ((HostNameRecord)record).getHostName();
          break;
        case 35:
          mIpAddress = ((IpAddressRecord)record).getAddress();
          break;
        case 36:
          // This one record sets six network fields at once.
          NetworkSettingsRecord networkSettingsRecord = (NetworkSettingsRecord)record;
          mDomain = networkSettingsRecord.getNetworkSettings().getDomain();
          mDefaultGateway = networkSettingsRecord.getNetworkSettings().getGateway();
          mSubnetMask = networkSettingsRecord.getNetworkSettings().getSubnetMask();
          mDhcpEnabled = networkSettingsRecord.getNetworkSettings().isDhcpBased();
          mDnsServer = networkSettingsRecord.getNetworkSettings().getDnsServer();
          mLinkLocalIP = networkSettingsRecord.getNetworkSettings().isLinkLocalIp();
          break;
        case 37:
          mModelNumber = ((ModelNumberRecord)record).getModelNumber();
          break;
        case 38:
          mSerialNumber = ((SerialNumberRecord)record).getSerialNumber();
          break;
        case 39:
          mFirmwareVersion = ((FirmwareVersionRecord)record).getFirmwareVersion();
          break;
        case 40:
          mSystemDescription = ((DescriptionRecord)record).getDescription();
          break;
        case 43:
            // If the cast, the lookup or the conversion throws, mPort keeps whatever value it
            // already had.
            try {
                ServicesRecord servicesRecord = (ServicesRecord)record;
                mPort = servicesRecord.getServices().get("telnet").intValue();
            }
            catch(Exception ignored) {}
            break;
        case 32:
            mDeviceType = ((DeviceTypeRecord)record).getDeviceType();
            break;
        case 33:
            MacAddressRecord macAddressRecord = (MacAddressRecord)record;
            mMacAddress = macAddressRecord.getMacAddress();
            // The raw bytes and the formatted string both come from the same record.
            mMacAddressFormatted = macAddressRecord.getFormattedMacAddress();
            break;
        default:
            break;
      }
    }
  }

  public InetAddress getDefaultGateway() {
      return mDefaultGateway;
  }

  public int getDeviceType() {
    return mDeviceType;
  }

  public InetAddress getDnsServer() {
      return mDnsServer;
  }

  public String getDomain() {
      return mDomain;
  }

  public String getFirmwareVersion() {
      return mFirmwareVersion;
  }

  public InetAddress getIpAddress() {
    return mIpAddress;
  }

  /**
   * Returns the stored array itself, so a caller that changes it changes this device's MAC
   * address.
   */
  public byte[] getMacAddress() {
    return mMacAddress;
  }

    public String getMacAddressFormatted() {
        return mMacAddressFormatted;
    }

  public String getModelNumber() {
      return mModelNumber;
  }

  public String getName() {
    return mName;
  }

  public int getPort() {
    return mPort;
  }

  public String getSerialNumber() {
      return mSerialNumber;
  }

  public InetAddress getSubnetMask() {
    return mSubnetMask;
  }

  public String getSystemDescription() {
      return mSystemDescription;
  }

  public boolean isDhcpEnabled() {
      return mDhcpEnabled;
  }

  public boolean isLinkLocalIP() {
      return mLinkLocalIP;
  }

    /**
     * Delegates to CogNamerDeviceType; if no device type record arrived, the value passed is 0.
     */
    public String getType() {
        return CogNamerDeviceType.toString(mDeviceType);
    }
}
