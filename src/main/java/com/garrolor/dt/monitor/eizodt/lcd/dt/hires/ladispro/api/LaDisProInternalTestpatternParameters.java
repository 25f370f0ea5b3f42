/*
 * Holds one flash test-pattern record: a name and three 16-bit values for the start address and
 * the horizontal and vertical repetition factors. fromByteArray and toByteArray map it to and from
 * a 24-byte record. The name occupies the first 18 bytes, ended by a zero byte. The three values
 * follow as high/low byte pairs.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisInternalTestpatternParameters;

import java.util.Arrays;

public class LaDisProInternalTestpatternParameters implements LaDisInternalTestpatternParameters {

    /**
     * Record length: 18 name bytes plus three two-byte values.
     */
    public static final int SIZE = 24;
    private static final int IDENTIFIER_LENGTH = 18;

    private final String identifier;
    private final int startAddress;
    private final int horizontalRepetitionFactor;
    private final int verticalRepetitionFactor;

    public LaDisProInternalTestpatternParameters(final String identifier, final int startAddress, final int horizontalRepetitionFactor,
            final int verticalRepetitionFactor) {
        // Names are cut to 17 characters so that a terminating zero still fits in the 18-byte name
        // field.
        if (identifier.length() > (IDENTIFIER_LENGTH - 1)) {
            this.identifier = identifier.substring(0, IDENTIFIER_LENGTH - 1);
        } else {
            this.identifier = identifier;
        }
        this.horizontalRepetitionFactor = horizontalRepetitionFactor;
        this.startAddress = startAddress;
        this.verticalRepetitionFactor = verticalRepetitionFactor;
    }

    public static final LaDisProInternalTestpatternParameters fromByteArray(final byte[] rawData) {
        // Callers must pass exactly one 24-byte record; any other length throws
        // IllegalStateException.
        if (rawData.length != SIZE) {
            throw new IllegalStateException("wrong data size!");
        }

        byte[] idStringBytes;
        int i = 0;
        int idByteLength = IDENTIFIER_LENGTH;
        // The name ends at the first zero byte in the field; with no zero, all 18 bytes are used
        // and the constructor then cuts the name to 17 characters.
        for (i = 0; i < IDENTIFIER_LENGTH; i++) {
            if (rawData[i] == 0) {
                idByteLength = i;
                break;
            }
        }

        idStringBytes = Arrays.copyOfRange(rawData, 0, idByteLength);
        // The values are read from the same byte pairs that toByteArray writes, high byte first:
        // 18-19 start address, 20-21 horizontal, 22-23 vertical.
        return new LaDisProInternalTestpatternParameters(new String(idStringBytes), ByteUtils.unsigned(rawData[18], rawData[19]),
                ByteUtils.unsigned(rawData[20], rawData[21]), ByteUtils.unsigned(rawData[22], rawData[23]));
    }

    /**
     * @return the horizontalRepetitionFactor
     */
    public final int getHorizontalRepetitionFactor() {
        return horizontalRepetitionFactor;
    }

    /**
     * @return the identifier
     */
    public final String getIdentifier() {
        return identifier;
    }

    /**
     * @return the startAddress
     */
    public final int getStartAddress() {
        return startAddress;
    }

    /**
     * @return the verticalRepetitionFactor
     */
    public final int getVerticalRepetitionFactor() {
        return verticalRepetitionFactor;
    }

    @Override
    public final byte[] toByteArray() {
        byte[] rawData = new byte[SIZE];
        // The constructor's 17-character limit keeps the terminator index inside the name field.
        System.arraycopy(identifier.getBytes(), 0, rawData, 0, identifier.length());
        rawData[identifier.length()] = 0; // terminating 0
        // Each value keeps only its high and low byte, so values are expected to fit in 16 bits.
        rawData[18] = ByteUtils.highByte(startAddress);
        rawData[19] = ByteUtils.lowByte(startAddress);
        rawData[20] = ByteUtils.highByte(horizontalRepetitionFactor);
        rawData[21] = ByteUtils.lowByte(horizontalRepetitionFactor);
        rawData[22] = ByteUtils.highByte(verticalRepetitionFactor);
        rawData[23] = ByteUtils.lowByte(verticalRepetitionFactor);
        return rawData;
    }

}
