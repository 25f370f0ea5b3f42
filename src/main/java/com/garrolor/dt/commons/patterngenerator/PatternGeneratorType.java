package com.garrolor.dt.commons.patterngenerator;

import com.garrolor.dt.commons.text.EnumFormatter;

/**
 * publicly used pattern generator types
 */
public enum PatternGeneratorType {

    /** the front sensor window pattern generator */
    FRONT_SENSOR_WINDOW,

    /** the internal pattern generator */
    INTERNAL,

    /** the MDM pattern generator */
    MDM,

    /** the raw pattern generator */
    RAW,

    /** the swing based pattern generator */
    SWING,

    /** the VTG based pattern generator */
    VTG;


    /**
     * gets the label ID for this instance
     * 
     * @return the label ID
     */
    public final String getLabelId() {

        // The lookup goes through the shared EnumFormatter instance, which receives this constant
        // itself.
        return EnumFormatter.instance().getMessageId(this);
    }

}
