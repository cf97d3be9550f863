package com.solvilio.dataman.sdk.cognamer.records;

import java.nio.charset.StandardCharsets;

/**
 * Class responsible for the host name stored in Cognamer device record (plain UTF-8).
 */
public class HostNameRecord extends CogNamerRecord
{
   public HostNameRecord ()
   {
      this ("");
   }

   public HostNameRecord (String hostName)
   {
      mType = 34;
      mData = hostName.getBytes (StandardCharsets.UTF_8);
   }

   public String getHostName ()
   {
      return new String (mData, StandardCharsets.UTF_8);
   }
}
