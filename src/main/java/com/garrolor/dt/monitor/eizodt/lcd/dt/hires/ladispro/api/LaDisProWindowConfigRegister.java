/*
 * Maps a window parameter to and from the first byte of the register. The video-source identifier
 * sits in the low three bits and the zoom identifier is shifted up by three. Values pass
 * validation unchanged. The text form is handled by the converter class handed to the superclass.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresRegisterProperties;

public class LaDisProWindowConfigRegister
        extends AbstractDefaultRegister<LaDisProWindowConfigParameter, HiresRegisterProperties> {

    protected LaDisProWindowConfigRegister(final HiresRegisterProperties registerProperties,
            final RegisterIdent ident) {
        super(registerProperties, LaDisProWindowConfigParameterConverter.class, ident);
    }

    @Override
    protected final byte[] convertRegisterValueToByteArray(final LaDisProWindowConfigParameter registerValue)
            throws ResourceException,
            VerifierException {
        // The array length comes from the register properties, and every byte after the first
        // stays zero.
        final byte[] data = new byte[getRegisterProperties().getSize()];
        // Guarantees the data[0] write below has a byte to go into.
        Verify.greaterOrEqual("data", data.length, "minArraySize", 1, VerifierException.class);
        // Example: HDMI2 (5) with FILL_ALL (2) gives 5 + (2 << 3) = 5 + 16 = 21.
        data[0] = (byte) (registerValue.getVideoSource().getIdent() + (registerValue.getZoom().getIdent() << 3));
        return data;
    }

    @Override
    protected final LaDisProWindowConfigParameter doValidateRegisterValue(
            final LaDisProWindowConfigParameter registerValue)
            throws ResourceException {
        // No extra checks; the value is accepted as given.
        return registerValue;
    }

    @Override
    protected final LaDisProWindowConfigParameter registerValueFromByteArray(final byte[] byteArray)
            throws ResourceException {
        // Decoding masks the low three bits for the source and shifts right by three for the zoom,
        // so byte 21 gives 21 & 7 = 5 (HDMI2) and 21 >> 3 = 2 (FILL_ALL).
        Verify.greaterOrEqual("byteArray", byteArray.length, "minArraySize", 1, VerifierException.class);
        return new LaDisProWindowConfigParameter(
                LaDisProWindowConfigParameter.VideoSource.fromIdent(byteArray[0] & 7),
                LaDisProWindowConfigParameter.Zoom.fromIdent(byteArray[0] >> 3));
    }
}
