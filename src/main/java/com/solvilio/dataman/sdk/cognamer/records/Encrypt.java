/*
 * Encrypts and decrypts short strings with a keyed substitution over a 64-character alphabet.
 * av_encrypt picks a random key character, then shifts each alphabet character by an amount drawn
 * from a state sequence that the key seeds. av_decrypt reads the key from the first character,
 * regenerates the same sequence and shifts each character back. Characters outside the alphabet
 * pass through unchanged in both directions.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import java.security.SecureRandom;

/**
 * Handles encryption/decryption of Cognamer protected information.
 */
abstract class Encrypt 
{
   /**
    * Maps offsets 0 to 63 to a-z, 0-9, '_', '-', A-Z in that order; get_offset is its inverse.
    */
   private static byte[] LUT;

   static {
      try
      {
         LUT = new byte [64];
         int idx = 0;

         // a .. z
         for (int j = (int)'a'; j <= (int)'z'; j += 1)
         {
            LUT [idx++] = (byte)j;
         }

         // 0 .. 9
         for (int j = (int)'0'; j <= (int)'9'; j += 1)
         {
            LUT [idx++] = (byte)j;
         }

         LUT [idx++] = (byte)'_';
         LUT [idx++] = (byte)'-';

         // A .. Z
         for (int j = (int)'A'; j <= (int)'Z'; j += 1)
         {
            LUT [idx++] = (byte)j;
         }
      }
      catch (Exception e)
      {
         LUT = null;
      }
   }
   
   static public String av_decrypt (String sTgt)
   {
      byte [] iData;
      String oRes = "";

      if (sTgt == null || sTgt.isEmpty ())
         return oRes;

      char [] iChars = sTgt.toCharArray ();
      iData = new byte [iChars.length];

      for (int j = 0; j < iChars.length; j += 1)
      {
         iData [j] = (byte)iChars [j];
      }
      
      int hashOffset;
      byte [] oData = null;
      
      if (iData.length == 0)
      {
         return oRes;
      }

      else
      {
         oData = new byte [iData.length - 1];    
         // Seeding must match av_encrypt exactly, or every shift that follows comes out wrong.
         int rndOffset = get_offset (iData [0]);
         int state = 23;

         if (rndOffset != 0)
            state -= rndOffset * 3417;

         for (int i = 1; i < iData.length; i += 1)
         {
            state = state * 3417 + 23;
            int seed = (state & 0x0fe0) >> 4;
            hashOffset = seed % 64;
            int tgtOffset = get_offset (iData [i]);

            if (tgtOffset < 0)
            {
               // Bytes outside the alphabet were stored as they were, so negating the negative
               // offset restores them.
               oData [i - 1] = (byte)(-tgtOffset);
            }

            else
            {
               int pos = tgtOffset - hashOffset;

               // The subtraction is taken mod 64; for example, offset 5 minus shift 34 gives -29,
               // which becomes 35.
               if (pos < 0)
               {
                  pos += 64;
               }

               oData [i - 1] = LUT [pos];
            }
         }
      }
      
      char [] oChars = new char [oData.length];

      for (int m = 0; m < oData.length; m += 1)
         oChars [m] = (char)oData [m];

      oRes = new String (oChars);

      return oRes;
   }

   public static byte[] av_encrypt (String original)
   {
      byte [] encData = null;
      if (original == null || original.length () == 0)
         return new byte[0];

      byte [] oriData = null;

      try 
      {
         oriData = original.getBytes("UTF-8");   
      }
      catch (Exception e)
      {
      }
      
      if (oriData == null || oriData.length == 0)
         return new byte[0];

      encData = new byte[oriData.length + 1];
      if (oriData.length == 0)
         return new byte[0];

      else
      {
         // generate random offset
         SecureRandom random = new SecureRandom ();
         double rndDouble = random.nextDouble ();
         double rndScaledD = rndDouble * 63.0;
         // Scaling gives 0 to 62 before the +1, so the key offset is 1 to 63 and the key character
         // is never 'a'.
         int offset = (int)rndScaledD + 1;

         encData [0] = LUT [offset];

         int state = 23;

         if (offset != 0)
            state -= offset * 3417;
 
         for (int j = 0; j < oriData.length; j += 1)
         {
            // int overflow wraps the same way on both sides, and masking bits 5 to 11 then
            // shifting gives 0 to 254, so the shift is 0 to 62. For example, key 'b' (offset 1)
            // sets state to -3394, this step gives -11597275, seed 162 and shift 34, so 'a'
            // becomes '8' and "a" encrypts to "b8".
            state = state * 3417 + 23;
            int seed = (state & 0x0fe0) >> 4;
            int hashOffset = seed % 64;
            int chrOffset = get_offset (oriData [j]);

            if (chrOffset < 0)
            {
               encData [j + 1] = (byte)(-chrOffset);
            }

            else
            {
               int pos = chrOffset + hashOffset;
               pos %= 64;
               encData [j + 1] = LUT [pos];
            }
         }
      }

      return encData;
   }
   
   private static int get_offset (byte ch)
   {
      // Masking with 255 treats the byte as unsigned; any code outside the alphabet comes back
      // negated, which callers take as a marker to pass it through.
      int code = ch & 255;

      if (code >= 97 && code <= 122)
         return code - 97;
      
      else if (code >= 65 && code <= 90)
         return (code - 65) + 38;
      
      else if (code >= 48 && code <= 57)
         return (code - 48) + 26;
      
      else if (code == 95)
         return 36;
      
      else if (code == 45)
         return 37;
      
      return -code;
   }
}
