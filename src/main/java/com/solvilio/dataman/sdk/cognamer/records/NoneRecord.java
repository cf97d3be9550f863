package com.solvilio.dataman.sdk.cognamer.records;

/**
 * The empty record that ends the records of a Cognamer packet.
 */
public class NoneRecord extends CogNamerRecord
{
   public NoneRecord ()
   {
      mType = 0;
      mData = new byte [0];
   }
}
