/*
 * Stores a device type as a two-byte big-endian payload.
 */
package com.solvilio.dataman.sdk.cognamer.records;

/**
 * Class responsible for device type info stored in Cognamer device record.
 */
public class DeviceTypeRecord extends CogNamerRecord
{
   public DeviceTypeRecord ()
   {
      mType = 32;
   }

   public DeviceTypeRecord (int devType)
   {
      this();
      setDeviceType (devType);
   }

   public int getDeviceType ()
   {
      return ((mData [0] & 0xff) << 8) | (mData [1] & 0xff);
   }

   public void setDeviceType (int devType)
   {
      // For example, 4660 (0x1234) gives the bytes 0x12, 0x34, and getDeviceType rebuilds 4660;
      // only values from 0 to 65535 round-trip.
      mData = new byte [2];
      mData [0] = (byte)(devType / 256);
      mData [1] = (byte)(devType % 256);
   }
}
