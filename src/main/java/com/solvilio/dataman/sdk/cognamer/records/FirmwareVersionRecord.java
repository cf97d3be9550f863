package com.solvilio.dataman.sdk.cognamer.records;

import java.nio.charset.StandardCharsets;

/**
 * Class responsible for the firmware version stored in Cognamer device record (plain UTF-8).
 */
public class FirmwareVersionRecord extends CogNamerRecord
{
   public FirmwareVersionRecord ()
   {
      this ("");
   }

   public FirmwareVersionRecord (String firmwareVersion)
   {
      mType = 39;
      mData = firmwareVersion.getBytes (StandardCharsets.UTF_8);
   }

   public String getFirmwareVersion ()
   {
      return new String (mData, StandardCharsets.UTF_8);
   }
}
