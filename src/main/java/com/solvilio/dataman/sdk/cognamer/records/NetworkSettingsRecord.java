/*
 * Carries a device's network settings as record type 36. The nested NetworkSettings writes a flags
 * byte, then the subnet mask, gateway and DNS server as four reversed bytes each, then a length
 * byte and the ASCII domain. It parses the same layout back. IpAssignPacket builds this record
 * from settings, and getNetworkSettings decodes the stored bytes again on each call.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import com.solvilio.dataman.sdk.cognamer.NetworkUtils;

import java.net.InetAddress;
import java.util.LinkedList;

/**
 * Class responsible for network settings stored in Cognamer device record.
 */
public class NetworkSettingsRecord extends CogNamerRecord
{
   public NetworkSettingsRecord ()
   {
      mType = 36;
      mData = new byte [0];
   }

   public NetworkSettingsRecord (NetworkSettings networkSettings)
   {
      mType = 36;
      mData = networkSettings.getAsBytes ();
   }

   public NetworkSettings getNetworkSettings ()
   {
      // The settings are parsed afresh on every call, so changing the returned object leaves mData
      // unchanged.
      return NetworkSettings.fromBytes (mData);
   }

public static class NetworkSettings 
{
   private boolean mIsDhcpBased = true;
   private boolean mIsLinkLocalIp = false;
   private InetAddress mSubnetMask;
   private InetAddress mGateway;
   private InetAddress mDnsServer;
   private String mDomain = "";   

   public NetworkSettings ()
   {
      try
      {
         mSubnetMask = InetAddress.getByName ("255.255.0.0");
         mGateway = InetAddress.getByName ("0.0.0.0");
         mDnsServer = InetAddress.getByName ("0.0.0.0");
      }
      
      catch (Exception e)
      {
      }
   }

   static private byte [] getAddressBytes (InetAddress addr)
   {
      byte [] retBytes = null;

      if (addr == null)
      {
         retBytes = new byte [] {0, 0, 0, 0};
      }

      else
      {
         byte [] origBytes = addr.getAddress ();
         retBytes = new byte [] {origBytes [3], origBytes [2], origBytes [1], origBytes [0]};
      }

      return retBytes;
   }

   static NetworkSettings fromBytes (byte [] rgBytes)
   {
      // Parsing starts from the defaults, so a record holding only the flags byte gives the
      // default addresses and domain plus its two flags.
      NetworkSettings netSettings = new NetworkSettings ();
      LinkedList< Byte > byteList = new LinkedList< Byte > ();

      for (int i = 0; i < rgBytes.length; i += 1)
      {
         byteList.add (rgBytes [i]);
      }

      byte flags = byteList.pollFirst ();

      // Bit 0 is DHCP and bit 1 is link-local; for example, flags 3 sets both.
      netSettings.mIsDhcpBased = ((flags & 1) == 1);
      netSettings.mIsLinkLocalIp = ((flags & 2) == 2);

      // The addresses and domain are read only when bytes follow the flags.
      if (byteList.size () > 0)
      {
         // Mask, gateway and DNS are read in that order, four bytes each, and reversed back to
         // normal order. A failure partway keeps the defaults for every later field.
         try 
         {
            byte [] addrBytes = CogNamerRecord.getBytes (byteList, 4);
            NetworkUtils.swapByteArray (addrBytes);
            netSettings.mSubnetMask = InetAddress.getByAddress (addrBytes);
            addrBytes = CogNamerRecord.getBytes (byteList, 4);
            NetworkUtils.swapByteArray (addrBytes);
            netSettings.mGateway = InetAddress.getByAddress (addrBytes);
            addrBytes = CogNamerRecord.getBytes (byteList, 4);
            NetworkUtils.swapByteArray (addrBytes);
            netSettings.mDnsServer = InetAddress.getByAddress (addrBytes);
            netSettings.mDomain = CogNamerRecord.getString (byteList);
         }

         catch (Exception e)
         {
         }
      }

      return netSettings;
   }

   /**
    * Writes flags, mask, gateway, DNS, a domain length byte and the domain bytes. With an empty
    * domain that is 1+4+4+4+1 = 14 bytes.
    */
   final byte [] getAsBytes ()
   {
      LinkedList< Byte > byteList = new LinkedList< Byte > ();
      byte flags = 0;

      if (mIsDhcpBased)
      {
         flags = (byte)1;
      }

      if (mIsLinkLocalIp)
      {
         flags |= (byte)2;
      }

      CogNamerRecord.addByte (byteList, flags);
      CogNamerRecord.addBytes (byteList, getAddressBytes (mSubnetMask));
      CogNamerRecord.addBytes (byteList, getAddressBytes (mGateway));
      CogNamerRecord.addBytes (byteList, getAddressBytes (mDnsServer));
      // US-ASCII gives one byte per char, with unmappable chars becoming '?', so this count
      // matches the bytes written next.
      CogNamerRecord.addByte (byteList, (byte)mDomain.length ());

      try
      {
         byte [] bBytes = mDomain.getBytes ("US-ASCII");
         CogNamerRecord.addBytes (byteList, bBytes);
      }
      catch (Exception e)
      {
      }

      return CogNamerRecord.getBytes (byteList);
   }   

   public InetAddress getDnsServer ()
   {
      return mDnsServer;
   }

   public String getDomain ()
   {
      return mDomain;
   }

   public InetAddress getGateway ()
   {
      return mGateway;
   }

   public InetAddress getSubnetMask ()
   {
      return mSubnetMask;
   }

   public boolean isDhcpBased ()
   {
      return mIsDhcpBased;
   }
   
   public boolean isLinkLocalIp ()
   {
      return mIsLinkLocalIp;
   }

   public void setDhcpBased (boolean isDhcpBased)
   {
      mIsDhcpBased = isDhcpBased;
   }

   public void setDnsServer (InetAddress dnsServer)
   {
      mDnsServer = dnsServer;
   }

   public void setDomain (String domain)
   {
      mDomain = domain;
   }

   public void setGateway (InetAddress gateway)
   {
      mGateway = gateway;
   }

   public void setLinkLocalIp (boolean linkLocalIp)
   {
      mIsLinkLocalIp = linkLocalIp;
   }

   public void setSubnetMask (InetAddress subnetMask)
   {
      mSubnetMask = subnetMask;
   }
}
}
