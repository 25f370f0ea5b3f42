/*
 * Converts SerialNumberHx values to and from strings through one shared instance that is created
 * lazily.
 */
package com.garrolor.dt.commons.serialnumber;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;

public class SerialNumberStringConverter implements StringConverter<SerialNumberHx> {

    private static SerialNumberStringConverter instance = null;
    private static final long serialVersionUID = 1L;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SerialNumberStringConverter instance() {
        if (instance == null) {
            instance = new SerialNumberStringConverter();
        }
        return instance;
    }

    @Override
    public final String convertToString(SerialNumberHx serialNo) throws ConversionException {
        // asString rebuilds the text from the year char, month char and number, so an invalid
        // stored value comes back rebuilt rather than verbatim.
        return serialNo.asString();
    }

    @Override
    public final SerialNumberHx createFromString(String string) throws ConversionException {
        return new SerialNumberHx(string);
    }
}
