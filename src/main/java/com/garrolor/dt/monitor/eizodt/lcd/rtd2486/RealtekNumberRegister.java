/*
 * Converts integer register values to and from byte arrays for a number register, using a codec
 * chosen by the register's size and byte order. The register hands each conversion to its codec;
 * the codec picks a byte-index table from NativeUtils on first use and checks values against the
 * register's minimum and maximum before encoding. Decoding errors from the codec come back out of
 * the register as IllegalArgumentException.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.lang.Codec;
import com.garrolor.dt.commons.lang.NativeUtils;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

class RealtekNumberRegister<PROPERTIES extends NumberRegisterProperties<? extends CommProtocol>>
    extends DefaultNumberRegister<PROPERTIES>
    implements NumberRegister
{
    /**
     * Codec between an int value and its bytes; both directions use the same index table, so a
     * value encoded and then decoded keeps the register's byte order.
     */
    static final class RealtekNumberRegisterValueCodec implements Codec<Integer,byte[]>
    {
        private final NumberRegisterProperties<?> registerProperties;
        /**
         * Stays null until getIndices first succeeds, then holds one table for the codec's
         * lifetime.
         */
        private int[] indices;

        RealtekNumberRegisterValueCodec(NumberRegisterProperties<?> registerProperties)
        {
            this.registerProperties = registerProperties;
        }

        /**Returns the byte indices for the register's size and byte order, determined on first use.
         *
         * @return The byte indices for this register
         *
         * @throws ResourceException If the register size is not supported.
         */
        private int[] getIndices() throws ResourceException
        {
            // An unsupported size leaves indices null, so every later call throws again rather
            // than caching a failure. Example: size 2 with big-endian gives SHORT_BIG_ENDIAN.
            if (indices == null) {
                final int size = registerProperties.getSize();
                final boolean bigEndian = registerProperties.isBigEndian();
                switch (size) {
                    case 1:
                        indices = NativeUtils.BYTE;
                        break;
                    case 2:
                        indices =
                            bigEndian ? NativeUtils.SHORT_BIG_ENDIAN : NativeUtils.SHORT_LITTLE_ENDIAN;
                        break;
                    case 4:
                        indices = bigEndian ? NativeUtils.INT_BIG_ENDIAN : NativeUtils.INT_LITTLE_ENDIAN;
                        break;
                    case 8:
                        indices = bigEndian ? NativeUtils.LONG_BIG_ENDIAN : NativeUtils.LONG_LITTLE_ENDIAN;
                        break;
                    default:
                        throw new ResourceException("Invalid register size: " + size);
                }
            }
            return indices;
        }

        @Override
        public Integer decode(byte[] byteArray) throws ResourceException
        {
            // A 2-byte array is read as a short and widened to int, so the sign is kept: bytes
            // with the top bit set give a negative result. Any other length is read with toInt and
            // the same index table.
            if (byteArray.length == 2) {
                return (int) NativeUtils.toShort(byteArray, 0, getIndices());
            }
            return NativeUtils.toInt(byteArray, getIndices());
        }

        @Override
        public byte[] encode(Integer registerValue) throws ResourceException
        {
            // The bounds are the register's min and max values narrowed with intValue; a value
            // outside them fails here before any bytes are built.
            final Integer validatedRegisterValue = ValidMaker.validateRange(registerValue,
                Integer.valueOf(registerProperties.getMinValue().intValue()),
                Integer.valueOf(registerProperties.getMaxValue().intValue()));

            return NativeUtils.fromInt(validatedRegisterValue.intValue(), getIndices());
        }
    }


    private final RealtekNumberRegisterValueCodec codec;


    RealtekNumberRegister(PROPERTIES registerProperties, RegisterIdent registerIdent)
    {
        super(registerProperties, registerIdent);
        codec = new RealtekNumberRegisterValueCodec(registerProperties);
    }


    @Override
    protected final byte[] convertRegisterValueToByteArray(final Long registerValue) throws ResourceException
    {
        // The Long is narrowed to int before the codec checks its range.
        return codec.encode(registerValue.intValue());
    }

    @Override
    protected final Long registerValueFromByteArray(final byte[] byteArray)
            throws NullPointerException, IllegalArgumentException
    {
        try {
            return Long.valueOf(codec.decode(byteArray).longValue());
        }
        catch (ResourceException e) {
            // Wraps the size error from getIndices so that only the unchecked exceptions in this
            // method's throws clause leave it.
            throw new IllegalArgumentException(e);
        }
    }


}
