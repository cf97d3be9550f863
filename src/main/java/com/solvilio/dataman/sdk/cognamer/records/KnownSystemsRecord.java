package com.solvilio.dataman.sdk.cognamer.records;

/**
 * Class responsible for known systems info in Cognamer device record; nothing reads it.
 */
public class KnownSystemsRecord extends CogNamerRecord
{
   public KnownSystemsRecord ()
   {
      mType = 1;
      mData = new byte [0];
   }
}
