/*
 * Converts brightness parameters to and from text made of four words separated by single spaces.
 * The order is sensor minimum, sensor maximum, luminance minimum, luminance maximum.
 * createFromString reads the words back by position, so the order in both methods must stay the
 * same.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.verifier.Verify;

public class NanaoBrightnessParametersConverter implements StringConverter<NanaoBrightnessParameters> {

    private static final long serialVersionUID = 1L;

    private static final String DELIMITER = " ";

    @Override
    public final String convertToString(NanaoBrightnessParameters object) throws ConversionException {
        StringBuilder sb = new StringBuilder();
        // Appending the Word object uses its toString, the same text the explicit toString calls
        // below produce.
        sb.append(object.getPhotoSensorMin());
        sb.append(DELIMITER);
        sb.append(object.getPhotoSensorMax());
        sb.append(DELIMITER);
        sb.append(object.getLuminanceMin().toString());
        sb.append(DELIMITER);
        sb.append(object.getLuminanceMax().toString());
        return sb.toString();
    }

    @Override
    public final NanaoBrightnessParameters createFromString(String representation) throws ConversionException {
        String[] stringValues = representation.split(DELIMITER);

        // Exactly four entries are required. Splitting on one space means "1 2 3" or "1  2 3 4"
        // (with a doubled space, which gives an empty entry) fails this check with
        // ConversionException before any word is parsed.
        Verify.arrayLength("values", stringValues, 4, ConversionException.class);
        return new NanaoBrightnessParameters(Word.parseWord(stringValues[0]), Word.parseWord(stringValues[1]), Word
                .parseWord(stringValues[2]), Word.parseWord(stringValues[3]));
    }
}
