/*
 * Encodes a map of service names to port numbers as a sequence of entries, each a name string
 * followed by a 16-bit value. setServices builds the payload from a map, and getServices parses it
 * back into a new map.
 */
package com.solvilio.dataman.sdk.cognamer.records;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for services info stored in Cognamer device record.
 */
public class ServicesRecord extends CogNamerRecord
{
   public ServicesRecord ()
   {
      mType = 43;
   }
   
   public ServicesRecord (Map< String, Long > svcMap)
   {
      this ();
      setServices (svcMap);      
   }
   
   public Map< String, Long > getServices ()
   {
      Map< String, Long > ret = new HashMap< String, Long > ();
      ByteArrayInputStream dataInputStream = new ByteArrayInputStream (mData);

      try
      {
         while (dataInputStream.available () > 0)
         {
            // A zero name length ends parsing early; a key seen twice keeps its last port, and any
            // read failure returns null rather than a partial map.
            int len = (int)readVarInt (dataInputStream);

            if (len == 0)
            {
               break;               
            }

            String key = readString (dataInputStream, len);
            Long port = readU16 (dataInputStream);
            ret.put (key, port);
         }
      }
      catch (Exception e)
      {
        return null;
      }
      
      return ret;
   }
   
   public void setServices (Map< String, Long > svcMap)
   {
      ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream ();
      
      // Entries are written in the map's iteration order, and write errors are ignored.
      for (Map.Entry<String, Long> entry : svcMap.entrySet ()) 
      {
         byte [] key = makeString (entry.getKey ());
         byte [] value = makeU16 (entry.getValue ());

         try 
         {
            dataOutputStream.write (key);
            dataOutputStream.write (value);
         }
         catch (Exception e)
         {
         }
      }

      mData = dataOutputStream.toByteArray ();
   }

}
