package com.solvilio.dataman.sdk.cognamer.records;

/**
 * Class responsible for the language id in Cognamer device record; nothing reads it.
 */
public class LanguageIDRecord extends CogNamerRecord
{
   public LanguageIDRecord ()
   {
      mType = 44;
      mData = new byte [0];
   }
}
