/*
 * Maps a gamma model tag between a Java String and the fixed-size byte block of a register.
 * Writing pads the string's bytes with zeros up to getSize(). Reading takes the bytes up to the
 * first zero and trims them. Validation caps the value at getSize() bytes.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.StringStringConverter;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;

/**
 * String register for gamma model tag.
 */
public class NanaoGammaModelTagRegister extends AbstractDefaultRegister<String, NanaoRegisterProperties> {

    /**
     * Creates a new instance of the class.
     * 
     * @param registerProperties
     *            register properties to set
     * @param registerIdent
     *            ident of the register to set
     */
    public NanaoGammaModelTagRegister(final NanaoRegisterProperties registerProperties, final RegisterIdent registerIdent) {

        super(registerProperties, StringStringConverter.class, registerIdent);
    }

    @Override
    protected final byte[] convertRegisterValueToByteArray(final String registerValue) throws VerifierException,
                                                                                    ResourceException {

        byte[] buffer;

        // String.getBytes uses the platform default charset, so the length is counted in encoded
        // bytes, not characters.
        if (this.getSize() == registerValue.getBytes().length) {

            buffer = registerValue.getBytes();
        }
        else {

            // Shorter values are zero-padded: with size 8, "PAPER" gives its five text bytes
            // followed by three zeros. The copy requires that the value is no longer than
            // getSize(), which doValidateRegisterValue checks.
            buffer = new byte[this.getSize()];
            System.arraycopy(registerValue.getBytes(),
                             0,
                             buffer,
                             0,
                             registerValue.getBytes().length);
            for (int i = registerValue.getBytes().length; i < buffer.length; i++) {

                buffer[i] = 0;
            }
        }

        return buffer;
    }

    @Override
    protected final String doValidateRegisterValue(final String registerValue) throws ResourceException {

        return ValidMaker.validateArrayIsNotToLarge(registerValue,
                                                    this.getSize(),
                                                    this);
    }

    @Override
    protected final String registerValueFromByteArray(final byte[] byteArray) {

        String result;
        int validLength = 0;

        // Counts bytes up to the first zero and ignores everything after it. For example,
        // {'A','B',0,'C'} gives a length of 2 and the result "AB".
        for (byte val : byteArray) {

            if (val != 0) {

                validLength++;
            }
            else {

                // if the value == 0 then its time to stop
                break;
            }
        }

        if (validLength != 0) {

            byte[] validArray = new byte[validLength];
            System.arraycopy(byteArray,
                             0,
                             validArray,
                             0,
                             validLength);

            result = StringHelper.getString(validArray).trim();
        }
        else {

            // An empty array or a zero first byte yields an empty string.
            result = "";
        }

        return result;
    }

}
