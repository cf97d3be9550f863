package com.solvilio.dataman.sdk.cognamer.records;

import java.nio.charset.StandardCharsets;

/**
 * Class responsible for the serial number stored in Cognamer device record (plain UTF-8).
 */
public class SerialNumberRecord extends CogNamerRecord
{
   public SerialNumberRecord ()
   {
      this ("");
   }

   public SerialNumberRecord (String serialNumber)
   {
      mType = 38;
      mData = serialNumber.getBytes (StandardCharsets.UTF_8);
   }

   public String getSerialNumber ()
   {
      return new String (mData, StandardCharsets.UTF_8);
   }
}
