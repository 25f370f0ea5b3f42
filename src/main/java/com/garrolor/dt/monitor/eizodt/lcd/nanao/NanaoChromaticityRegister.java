/*
 * Maps a chromaticity to register bytes as x followed by y, serialized together through
 * Converter.toByteArray. It decodes a byte array back by splitting it into 2-byte words. The read
 * path accepts only a split into exactly two words, x first and y second.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.ByteArrayConvertable;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

public class NanaoChromaticityRegister extends
        AbstractDefaultRegister<NanaoChromaticity, RegisterProperties<? extends CommProtocol>> {

    public NanaoChromaticityRegister(RegisterProperties<? extends CommProtocol> registerProperties,
            RegisterIdent registerIdent) {
        super(registerProperties, NanaoChromaticityConverter.class, registerIdent);
    }

    @Override
    public final byte[] convertRegisterValueToByteArray(NanaoChromaticity registerValue) {
        Word[] data = new Word[2];
        data[0] = registerValue.getX();
        data[1] = registerValue.getY();
        // The Word array can be passed as ByteArrayConvertable[] through array covariance, since
        // Word is a ByteArrayConvertable.
        ByteArrayConvertable[] convertable = data;
        byte[] byteData = Converter.toByteArray(true, convertable);

        return byteData;
    }

    @Override
    protected final NanaoChromaticity doValidateRegisterValue(NanaoChromaticity registerValue) {
        // Not implemented
        return registerValue;
    }

    @Override
    protected final NanaoChromaticity registerValueFromByteArray(byte[] byteArray) throws VerifierException {
        Word[] data = Converter.toNumberDataTypeArray(byteArray, Word.class, 2, true);
        // Any other word count raises VerifierException, for example a longer array that splits
        // into three words.
        Verify.arrayLength("data", data, 2, VerifierException.class);
        return new NanaoChromaticity(data[0], data[1]);
    }

}
