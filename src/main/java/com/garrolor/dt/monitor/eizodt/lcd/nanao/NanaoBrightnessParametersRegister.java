/*
 * Maps brightness parameters to and from a register's raw bytes. On write, each sensor value takes
 * one byte, at offsets 0 and 1. Luminance maximum fills offsets 2–3 and luminance minimum fills
 * offsets 4–5. On read, the same buffer is decoded twice, once as 2-byte words for the luminance
 * values and once byte by byte for the sensor values. The converter class handed to the superclass
 * supplies the text form.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

public class NanaoBrightnessParametersRegister extends
        AbstractDefaultRegister<NanaoBrightnessParameters, RegisterProperties<? extends CommProtocol>> {

    /**
     * Six bytes is the smallest layout that holds two 1-byte sensor values and two 2-byte
     * luminance values. Both conversion directions check against it.
     */
    private final int minArraySize = 6;

    public NanaoBrightnessParametersRegister(RegisterProperties<? extends CommProtocol> registerProperties,
            RegisterIdent registerIdent) {
        super(registerProperties, NanaoBrightnessParametersConverter.class, registerIdent);
    }

    @Override
    public final byte[] convertRegisterValueToByteArray(NanaoBrightnessParameters registerValue)
            throws ResourceException {
        // The buffer size comes from the register properties, so a larger register leaves every
        // byte past offset 5 at zero.
        byte[] data = new byte[getRegisterProperties().getSize()];

        Verify.greaterOrEqual("data", data.length, getMinArraySize().toString(), getMinArraySize(),
                VerifierException.class);

        // byteValue() keeps only the low 8 bits of each sensor value.
        data[0] = registerValue.getPhotoSensorMin().byteValue();
        data[1] = registerValue.getPhotoSensorMax().byteValue();
        System.arraycopy(registerValue.getLuminanceMin().toByteArray(), 0, data, 4, 2);
        System.arraycopy(registerValue.getLuminanceMax().toByteArray(), 0, data, 2, 2);

        return data;
    }

    @Override
    protected final NanaoBrightnessParameters doValidateRegisterValue(NanaoBrightnessParameters registerValue) {
        // Not implemented
        return registerValue;
    }

    @Override
    protected final NanaoBrightnessParameters registerValueFromByteArray(byte[] byteArray) throws VerifierException {
        Verify.greaterOrEqual("byteArray.length", byteArray.length, getMinArraySize().toString(), getMinArraySize(),
                VerifierException.class);
        // Splitting into 2-byte words makes word 1 cover offsets 2–3 and word 2 cover offsets 4–5.
        // A 6-byte array yields three words, which the next check requires as a minimum.
        Word[] luminance = Converter.toNumberDataTypeArray(byteArray, Word.class, 2, true);
        Verify.greaterOrEqual("luminance.length", luminance.length, new Integer(getMinArraySize() / 2).toString(),
                getMinArraySize() / 2, VerifierException.class);

        // A step of one gives one Word per byte, so sensor[0] and sensor[1] are the bytes at
        // offsets 0 and 1.
        Word[] sensor = Converter.toNumberDataTypeArray(byteArray, Word.class, 1, true);
        Verify.greaterOrEqual("sensor.length", sensor.length, getMinArraySize().toString(), getMinArraySize(),
                VerifierException.class);

        // luminance[2] (offsets 4–5) becomes the minimum and luminance[1] (offsets 2–3) the
        // maximum, mirroring the write layout.
        return new NanaoBrightnessParameters(sensor[0], sensor[1], luminance[2], luminance[1]);
    }

    private final Integer getMinArraySize() {
        return minArraySize;
    }
}
