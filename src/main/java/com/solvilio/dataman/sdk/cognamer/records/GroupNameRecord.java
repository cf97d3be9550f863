package com.solvilio.dataman.sdk.cognamer.records;

/**
 * Class responsible for the group name in Cognamer device record; nothing reads it.
 */
public class GroupNameRecord extends CogNamerRecord
{
   public GroupNameRecord ()
   {
      mType = 41;
      mData = new byte [0];
   }
}
