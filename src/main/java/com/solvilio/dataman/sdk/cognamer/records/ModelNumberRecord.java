package com.solvilio.dataman.sdk.cognamer.records;

import java.nio.charset.StandardCharsets;

/**
 * Class responsible for the model number stored in Cognamer device record (plain UTF-8).
 */
public class ModelNumberRecord extends CogNamerRecord
{
   public ModelNumberRecord ()
   {
      this ("");
   }

   public ModelNumberRecord (String modelNumber)
   {
      mType = 37;
      mData = modelNumber.getBytes (StandardCharsets.UTF_8);
   }

   public String getModelNumber ()
   {
      return new String (mData, StandardCharsets.UTF_8);
   }
}
