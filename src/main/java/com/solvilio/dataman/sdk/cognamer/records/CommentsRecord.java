package com.solvilio.dataman.sdk.cognamer.records;

/**
 * Class responsible for comments in Cognamer device record; nothing reads it.
 */
public class CommentsRecord extends CogNamerRecord
{
   public CommentsRecord ()
   {
      mType = 45;
      mData = new byte [0];
   }
}
