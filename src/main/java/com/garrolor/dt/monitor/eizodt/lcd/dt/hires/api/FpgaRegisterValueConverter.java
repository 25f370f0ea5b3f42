/*
 * Converts an FpgaRegisterValue to and from one string through WordArrayStringConverter, using a
 * two-element array with the even word first and the odd word second. One shared instance is
 * created lazily. Byte array conversion returns null in both directions.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.converter.WordArrayStringConverter;
import com.garrolor.dt.commons.math.Word;

/**
 * String converter class for the FpgaRegisterValue.
 * Used to write an FpgaRegisterValue to a single String and back.
 */
public class FpgaRegisterValueConverter implements StringConverter<FpgaRegisterValue> {

    /**
     * Set on the first call to instance(); the method is synchronized so that concurrent first
     * calls cannot create two instances.
     */
    private static FpgaRegisterValueConverter instance;
    private static final long serialVersionUID = 1L;

    public static synchronized FpgaRegisterValueConverter instance() {
        if (instance == null) {
            instance = new FpgaRegisterValueConverter();
        }
        return instance;
    }

    /**
     * Byte array conversion is not supported.
     * 
     * @return always <code>null</code>
     */
    public final byte[] convertToByteArray(FpgaRegisterValue registerValue) throws ConversionException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String convertToString(FpgaRegisterValue registerValue) throws ConversionException {
        // A null value maps to null without calling the word converter, and createFromString
        // mirrors this.
        if (registerValue == null) {
            return null;
        }
        // A missing word stays null in the array, and how it is written is up to
        // WordArrayStringConverter.
        return WordArrayStringConverter.instance().convertToString(
                new Word[] { registerValue.getEvenValue(), registerValue.getOddValue() });
    }

    /**
     * Byte array conversion is not supported.
     * 
     * @return always <code>null</code>
     */
    public final FpgaRegisterValue createFromByteArray(byte[] data) throws ConversionException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final FpgaRegisterValue createFromString(String registerValueAsString) throws ConversionException {
        if (registerValueAsString == null) {
            return null;
        }
        Word[] wordArray = WordArrayStringConverter.instance().createFromString(registerValueAsString);
        // Expects exactly two words, even then odd, matching convertToString; with assertions off,
        // extra words are ignored and fewer than two throws ArrayIndexOutOfBoundsException.
        assert wordArray.length == 2;
        return new FpgaRegisterValue(wordArray[0], wordArray[1]);
    }
}
