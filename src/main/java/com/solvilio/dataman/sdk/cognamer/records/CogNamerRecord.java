/*
 * Reads and writes one record as a type number, a length and a payload. fromStream reads the two
 * header values with readVarInt, collects the payload, builds a record of the class chosen by the
 * type number and passes the bytes to setData, which subclasses may override to parse them.
 * createPacketBuffer writes type, length and payload back in that order. The static helpers move
 * bytes between LinkedList buffers and arrays for subclasses.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import com.solvilio.dataman.sdk.cognamer.CogNamerNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;

/** 
 * Base class for record classes in Cognamer.
 */
public class CogNamerRecord extends CogNamerNode
{
   static protected void addByte (LinkedList< Byte > list, byte b)
   {
      list.add (b);
   }

   static protected void addBytes (LinkedList< Byte > list, byte [] bytes)
   {
      for (byte b : bytes)
      {
         list.add (b);
      }
   }

   static public CogNamerRecord fromStream (InputStream iStream)
   {
      CogNamerRecord recordObj = null;
      int recType = 0;
      int recLen = 0;
      byte [] recData = null;

      try
      {
         // A failure while reading either header value returns null instead of a record.
         recType = (int)readVarInt (iStream);
         recLen = (int)readVarInt (iStream);
      }
      catch (Exception e)
      {
         return null;
      }

      // A negative length is rejected; a length of zero gives an empty payload.
      if (recLen < 0)
      {
         return null;
      }

      try
      {
         ByteArrayOutputStream recBuffer = new ByteArrayOutputStream ();
         // The chunk is capped at 4096 bytes, so a large declared length is not allocated up
         // front; with a length of 0 the chunk is empty and the loop never runs.
         byte [] chunk = new byte [Math.min (recLen, 4096)];
         int remaining = recLen;

         while (remaining > 0)
         {
            int count = iStream.read (chunk, 0, Math.min (remaining, chunk.length));

            // A stream that ends early stops the loop, so a declared length of 10 with only 6
            // bytes left yields a 6-byte payload rather than an error.
            if (count <= 0)
            {
               break;
            }

            recBuffer.write (chunk, 0, count);
            remaining -= count;
         }

         recData = recBuffer.toByteArray ();
      }
      catch (Exception e)
      {
         return null;
      }

      switch (recType)
      {
         case 0:
            recordObj = new NoneRecord (); 
            break;
         case 1:
            recordObj = new KnownSystemsRecord (); 
            break;
         case 2:
            recordObj = new CredentialsRecord (); 
            break;
         case 32:
            recordObj = new DeviceTypeRecord (); 
            break;
         case 33:
            recordObj = new MacAddressRecord (); 
            break;
         case 34:
            recordObj = new HostNameRecord (); 
            break;
         case 35:
            recordObj = new IpAddressRecord (); 
            break;
         case 36:
            recordObj = new NetworkSettingsRecord (); 
            break;
         case 37:
            recordObj = new ModelNumberRecord (); 
            break;
         case 38:
            recordObj = new SerialNumberRecord (); 
            break;
         case 39:
            recordObj = new FirmwareVersionRecord (); 
            break;
         case 40:
            recordObj = new DescriptionRecord (); 
            break;
         case 41:
            recordObj = new GroupNameRecord (); 
            break;
         case 42:
            recordObj = new OrderingNumberRecord (); 
            break;
         case 43:
            recordObj = new ServicesRecord (); 
            break;
         case 44:
            recordObj = new LanguageIDRecord (); 
            break;
         case 45:
            recordObj = new CommentsRecord (); 
            break;
         // Unknown numbers still yield a record; mType is set here so createPacketBuffer writes
         // the same number back.
         default:
            recordObj = new CogNamerRecord (); 
            recordObj.mType = recType;
            break;
      }

      // Runs for every type, so subclasses that override setData parse the payload at this point.
      recordObj.setData (recData);

      return recordObj;
   }

   public byte [] getData ()
   {
      return mData;
   }

   static protected byte [] getBytes (LinkedList< Byte > list)
   {
      byte [] ret = new byte [list.size ()];

      for (int i = 0; i < list.size (); i += 1)
      {
         ret [i] = list.get (i);
      }

      return ret;
   }

   /**
    * Removes count bytes from the front, so repeated calls consume the list in order; the list
    * must hold at least count bytes.
    */
   static protected byte [] getBytes (LinkedList< Byte > list, int count)
   {
      byte [] ret = new byte [count];

      for (int i = 0; i < count; i += 1)
      {
         ret [i] = list.pollFirst ();
      }

      return ret;
   }

   public int getLength () 
   {
      return (mData != null) ? mData.length : 0; 
   }

   static protected String getString (LinkedList< Byte > bytes) 
   {
      String str = "";

      // The length is one byte taken from the front: a list starting 3,'a','b','c' yields "abc"
      // and loses four bytes; a decoding failure returns an empty string.
      int len = bytes.pollFirst ();
      byte [] data = getBytes (bytes, len);

      try 
      {
         str = new String (data, "US-ASCII");
      }

      catch (Exception e)
      {
      }

      return str;
   }
   
   public int getType () 
   {
      return mType; 
   }

   public void setData (byte [] data)
   {
      mData = data;
   }

   protected CogNamerRecord ()
   {
   }

   public byte [] createPacketBuffer ()
   {
      byte [] bType;
      byte [] bLen;
      byte [] bBuffer;

      bType = makeVarInt (mType);
      bLen = makeVarInt (getLength ());

      // mData must be set here, since its length is read directly.
      bBuffer = new byte [bType.length + bLen.length + mData.length];
      System.arraycopy (bType, 0, bBuffer, 0, bType.length);
      System.arraycopy (bLen, 0, bBuffer, bType.length, bLen.length);
      System.arraycopy (mData, 0, bBuffer, bType.length + bLen.length, mData.length);

      return bBuffer;
   }
   
   protected byte [] mData;
   /**
    * fromStream picks the record class from this number and createPacketBuffer writes it first.
    */
   protected int mType;
}
