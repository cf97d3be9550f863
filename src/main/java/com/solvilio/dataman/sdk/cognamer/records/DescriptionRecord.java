package com.solvilio.dataman.sdk.cognamer.records;

import java.nio.charset.StandardCharsets;

/**
 * Class responsible for the system description stored in Cognamer device record (plain UTF-8).
 */
public class DescriptionRecord extends CogNamerRecord
{
   public DescriptionRecord ()
   {
      this ("");
   }

   public DescriptionRecord (String description)
   {
      mType = 40;
      mData = description.getBytes (StandardCharsets.UTF_8);
   }

   public String getDescription ()
   {
      return new String (mData, StandardCharsets.UTF_8);
   }
}
