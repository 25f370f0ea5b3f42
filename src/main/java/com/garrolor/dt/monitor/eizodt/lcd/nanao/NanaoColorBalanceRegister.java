/*
 * Encodes a colour balance into a 6-byte register value, with red at offsets 0–1, green at 2–3 and
 * blue at 4–5. It decodes the same layout back by splitting the bytes into 2-byte words. The write
 * buffer has a fixed length here rather than taking its size from the register properties.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

public class NanaoColorBalanceRegister extends AbstractDefaultRegister<NanaoColorBalance, RegisterProperties<? extends CommProtocol>> {

    protected NanaoColorBalanceRegister(RegisterProperties<? extends CommProtocol> registerProperties,
            RegisterIdent registerIdent) {
        super(registerProperties, NanaoColorBalanceConverter.class, registerIdent);
    }

    @Override
    protected final byte[] convertRegisterValueToByteArray(NanaoColorBalance registerValue) {
        byte[] data = new byte[6];

        // Only the first two bytes of each Word's byte array are copied, so toByteArray must
        // return at least two bytes.
        System.arraycopy(registerValue.getRed().toByteArray(), 0, data, 0, 2);
        System.arraycopy(registerValue.getGreen().toByteArray(), 0, data, 2, 2);
        System.arraycopy(registerValue.getBlue().toByteArray(), 0, data, 4, 2);
        return data;
    }

    @Override
    protected final NanaoColorBalance doValidateRegisterValue(NanaoColorBalance registerValue) {
        // Not implemented
        return registerValue;
    }

    @Override
    protected final NanaoColorBalance registerValueFromByteArray(byte[] byteArray) throws VerifierException {
        Word[] data = Converter.toNumberDataTypeArray(byteArray, Word.class, 2, true);
        // The input must split into exactly three words, red, green and blue in write order. An
        // input that yields two or four words raises VerifierException.
        Verify.arrayLength("data", data, 3, VerifierException.class);
        return new NanaoColorBalance(data[0], data[1], data[2]);
    }
}
