package com.garrolor.dt.commons.math;

/**
 * Contains methods to calculate checksums.
 *
 */
public final class Checksum {
    private static final int TWOBYTEMASK = 0xFFFF;


    /**
     * Not meant to be instantiated.
     */
    private Checksum() {
        // Intentionally left blank.
    }


    /**
     * Calculates the 16-bit checksum from given data.
     *
     * @param data
     * data to calculate
     * @return
     * the checksum
     */
    public static Word checksum16Bit(byte[] data) {

        int checksum = 0;
        // Unsigned byte to int conversion and addition
        for (byte element : data) {
            checksum += element & 0xFF;
        }
        // Only the low 16 bits are kept, so int overflow on very long input does not change the
        // result. Example: 300 bytes of 0xFF sum to 76500, giving 10964.
        checksum = checksum & TWOBYTEMASK;

        return new Word(Integer.valueOf(checksum));
    }

    /**
     * Calculates the 8-bit complement on two from given data.
     *
     * @param data
     * data to calculate
     * @return
     * the checksum
     */
    public static byte complementOnTwo(byte[] data) {

        int checksum = 0;
        // Unsigned byte to int conversion and addition
        for (byte element : data) {
            checksum +=  element & 0xFF;
        }
        checksum = checksum & 0xFF;

        // Makes the byte sum plus the result a multiple of 256: a sum of 0x10 gives 0xF0. A sum of
        // 0 gives 256, which the cast turns into 0.
        return (byte) (256  - checksum);
    }


}
