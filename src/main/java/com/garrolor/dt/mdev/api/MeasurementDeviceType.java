/*
 * Lists the known measurement device types, each with a numeric id for lookup and a message key.
 */
package com.garrolor.dt.mdev.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.text.EnumFormatter;

public enum MeasurementDeviceType {
   /**
    * Ids are not in declaration order and have gaps, so ordinal() cannot stand in for getId().
    */
   UNKNOWN( -2 ),
   NONE( -1 ),
   CA210( 5 ),
   CA310( 11 ),
   CA410( 13 ),
   CS2000( 12 ),
   @SuppressWarnings ("javadoc")
   SWING_SENSOR_G1( 9 ),
   @SuppressWarnings ("javadoc")
   LS100_V1( 6 ),
   @SuppressWarnings ("javadoc")
   LS100_V2( 7 ),
   LUMINANCEMETER( 8 ),
   SPOTMETER( 3 ),
   FRONT_SENSOR( 10 ),
   INTEGRATED_FRONT_SENSOR( 15 ),
   @SuppressWarnings ("javadoc")
   SWING_SENSOR_G2( 16 ),

   /**
    * Builtin Swing Sensor
    */
   @SuppressWarnings ("javadoc")
   BUILT_IN_SWING_SENSOR( 17 ),

   /**
    * MAVO Spot 2.
    */
   MAVO_SPOT2( 18 ),

   CD_MON( 19 ),

   LX_CAN( 20 ),

   CHROMA5( 21 ),

   CD_LUX( 22 ),

   BIO_METAL_SENSOR( 23 ),

   /**
    * Raysafe X2 Light.
    */
   RAYSAFE_X2_LIGHT( 24 ),

   UX2( 25 ),

   BACKLIGHT_SENSOR( 1003 ),
   LX_PLUS( 1004 );

   /**
    * Linear search by boxed equals, so any Integer with the same value matches. For example, 11
    * gives CA310. Both null and an unmatched id such as 14 log a warning and return UNKNOWN. -2
    * also returns UNKNOWN, but without a warning.
    */
   public static MeasurementDeviceType valueOfId( Integer id ) {

      if (id == null) {
         LogHelper.warn( MeasurementDeviceType.class, "type id is null. returning %s", UNKNOWN );
         return UNKNOWN;
      }

      for (MeasurementDeviceType type : MeasurementDeviceType.values()) {
         if (id.equals( type.id )) {
            return type;
         }
      }

      LogHelper.warn( MeasurementDeviceType.class,
            "Unknown MeasurementDeviceType id: %s -> return MeasurementDeviceType.UNKNOWN!", id );

      return UNKNOWN;
   }

   private final Integer id;

   private MeasurementDeviceType( Integer id ) {
      this.id = id;
   }

   public Integer getId() {
      return id;
   }

   public String getName() {
      return EnumFormatter.instance().format( this );
   }

   public final String getMessageId() {
      // Built from the constant name, for example "measurementDeviceType.CA310".
      return "measurementDeviceType." + name();
   }
}
