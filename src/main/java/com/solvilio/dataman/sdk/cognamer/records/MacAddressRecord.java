/*
 * Holds a MAC address as its raw payload bytes and formats it as colon-separated hex.
 */
package com.solvilio.dataman.sdk.cognamer.records;

/**
 * Class responsible for MAC address stored in Cognamer device record.
 */
public class MacAddressRecord extends CogNamerRecord
{
   public MacAddressRecord ()
   {
      this (new byte [0]);
   }

   public MacAddressRecord (byte [] rgMac)
   {
      mType = 33;
      // The array is stored by reference, not copied.
      mData = rgMac;
   }

   public byte [] getMacAddress ()
   {
      return mData;
   }

   public void setMacAddress (byte[] macAddress)
   {
      mData = macAddress;
   }



   public String getFormattedMacAddress()
   {
      StringBuilder builder = new StringBuilder(18);
      
      if (mData != null)
      {
         for (byte b : mData) 
         {
                if (builder.length() > 0)
                {
                    builder.append(':');
                }
              
                // %02x gives two lowercase digits per byte, negative bytes included, so 0x00,
                // 0x1A, 0xFF gives "00:1a:ff"; a null or empty payload gives an empty string.
                builder.append(String.format("%02x", b));
            }		
      }

      return builder.toString();
      }

   }
