package com.solvilio.dataman.sdk.cognamer.records;

/**
 * Class responsible for the ordering number in Cognamer device record; nothing reads it.
 */
public class OrderingNumberRecord extends CogNamerRecord
{
   public OrderingNumberRecord ()
   {
      mType = 42;
      mData = new byte [0];
   }
}
