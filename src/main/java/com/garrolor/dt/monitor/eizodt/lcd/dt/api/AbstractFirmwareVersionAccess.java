package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import java.util.Map;

public abstract class AbstractFirmwareVersionAccess implements FirmwareVersionAccess
{

   /**
    * Placeholder stored for version types that a device does not report.
    */
   protected final String UNSUPPORT = "-";

   /**
    * Provide default value for unspecified version type.
    * Version dependancy object might call one or some version type method, this object should fill default value for all version type.
    * @param version
    */
   protected void fillUnsupportVersion(Map<VERSION_TYPE, String> version)
   {
      // Only absent or null entries get the placeholder. Values already present are kept.
      for (VERSION_TYPE type : VERSION_TYPE.values())
      {
         String val = version.get(type);
         if (val == null)
         {
            version.put(type, UNSUPPORT);
         }
      }
   }

}
