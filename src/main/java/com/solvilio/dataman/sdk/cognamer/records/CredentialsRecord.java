/*
 * Holds a user name and password, kept in plain form in fields and in encrypted form in the
 * payload; the constructor encrypts with Encrypt.av_encrypt and setData decrypts with
 * Encrypt.av_decrypt.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Class responsible for credentials info stored in Cognamer device record.
 */
public class CredentialsRecord extends CogNamerRecord
{
   /**
    * fromStream uses this constructor, so the defaults are encoded first and then replaced when
    * setData parses the received payload.
    */
   public CredentialsRecord ()
   {
      this ("admin", "");
   }
   
   public CredentialsRecord (String userName, String password)
   {
      mType = 2;
      mUsername = userName;
      mPassword = password;

      byte [] encUser = Encrypt.av_encrypt (userName);
      byte [] encPassword = Encrypt.av_encrypt (password);

      ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream ();

      // If encoding or writing fails, the exception is swallowed and mData stays unset.
      try
      {
         String encodedUser = new String (encUser, "UTF-8");
         String encodedPassword = new String (encPassword, "UTF-8");

         dataOutputStream.write (makeString (encodedUser));
         dataOutputStream.write (makeString (encodedPassword));
         mData = dataOutputStream.toByteArray ();
      }
      catch (Exception e)
      {
      }
   }

   @Override
   public final void setData (byte [] data)
   {
      super.setData (data);

      ByteArrayInputStream dataInputStream = new ByteArrayInputStream (data);

      try
      {
         // Each string is read as a length from readVarInt followed by that many bytes, user name
         // first; a parse failure leaves the fields not yet reached unchanged.
         String encoded = readString (dataInputStream, (int)readVarInt (dataInputStream));
         mUsername = Encrypt.av_decrypt (encoded);
         encoded = readString (dataInputStream, (int)readVarInt (dataInputStream));
         mPassword = Encrypt.av_decrypt (encoded);
      }
      catch (Exception e)
      {
      }
   }

   public String getPassword ()
   {
      return mPassword;
   }

   public String getUserName ()
   {
      return mUsername;
   }

   private String mUsername;
   private String mPassword;
}
