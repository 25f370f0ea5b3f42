/*
 * Register whose value is an even and an odd two-byte word. It turns that value into the byte
 * sequence written to the FPGA and rebuilds it from four bytes read back. Text conversion is
 * delegated to FpgaRegisterValueConverter, which is passed to the parent as a class.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.RegisterProperties;

public class FpgaRegisterImpl
        extends AbstractDefaultRegister<FpgaRegisterValue, RegisterProperties<? extends HiresFpgaRegisterProtocol>>
        implements FpgaRegister {

    public FpgaRegisterImpl(RegisterProperties<? extends HiresFpgaRegisterProtocol> registerProperties,
            RegisterIdent registerIdent) {
        super(registerProperties, FpgaRegisterValueConverter.class, registerIdent);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Each value is followed by its code: <code>2</code> for even,
     * <code>1</code> for odd. Equal values are sent once without a code.
     */
    @Override
    @SuppressWarnings("null")
    protected final byte[] convertRegisterValueToByteArray(FpgaRegisterValue registerValue)
            throws VerifierException {
        final Word evenValue = registerValue.getEvenValue();
        final Word oddValue = registerValue.getOddValue();
        // FpgaRegisterValue's constructor only asserts that one word is set, so with assertions
        // off a value with both words null can reach this point and is rejected here.
        if (evenValue == null && oddValue == null) {
            throw new VerifierException("One of even or odd value must not be null!");
        } else {
            if (evenValue != null && oddValue == null) {
                return new byte[] { evenValue.getHighByte(), evenValue.getLowByte(), 2 };
            } else if (evenValue == null && oddValue != null) {
                return new byte[] { oddValue.getHighByte(), oddValue.getLowByte(), 1 };
            } else {
                assert evenValue != null && oddValue != null;
                // Equal words are sent once with no code; even = odd = 0x1234 gives {0x12, 0x34}.
                if (evenValue.equals(oddValue)) {
                    return new byte[] { evenValue.getHighByte(), evenValue.getLowByte() };
                } else {
                    // Different words put the odd word first: even 0x0001 and odd 0x0002 give
                    // {0x00, 0x02, 1, 0x00, 0x01, 2}.
                    return new byte[] { oddValue.getHighByte(), oddValue.getLowByte(), 1, evenValue.getHighByte(),
                            evenValue.getLowByte(), 2 };
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final FpgaRegisterValue doValidateRegisterValue(FpgaRegisterValue registerValue) {
        // No check is applied; every value passes unchanged.
        return registerValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final FpgaRegisterValue registerValueFromByteArray(byte[] byteArray) {
        // Bytes 0 and 1 form the even word and bytes 2 and 3 the odd word, unlike the write path,
        // which puts the odd word first; with assertions off, a shorter array throws
        // ArrayIndexOutOfBoundsException.
        assert byteArray.length == 4;
        return new FpgaRegisterValue(new Word(byteArray[0], byteArray[1]), new Word(byteArray[2], byteArray[3]));
    }
}
