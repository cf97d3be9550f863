/*
 * Holds an IPv4 address as record type 35, with the octets stored reversed. getAddress reverses a
 * copy back when the address is read.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import com.solvilio.dataman.sdk.cognamer.NetworkUtils;

import java.net.InetAddress;

/**
 * Class responsible for IP address stored in Cognamer device record (4 bytes, last octet first).
 */
public class IpAddressRecord extends CogNamerRecord
{
   public IpAddressRecord ()
   {
      mType = 35;
      mData = new byte [0];
   }

   public IpAddressRecord (InetAddress address)
   {
      mType = 35;
      mData = address.getAddress ();
      NetworkUtils.swapByteArray (mData);
   }

   public InetAddress getAddress ()
   {
      // The clone keeps the stored bytes in their wire order.
      byte [] addrBytes = mData.clone ();
      NetworkUtils.swapByteArray (addrBytes);

      try
      {
         return InetAddress.getByAddress (addrBytes);
      }
      catch (Exception e)
      {
         // The empty default record makes getByAddress fail, so the caller gets null.
         return null;
      }
   }
}
