package com.garrolor.stubs.monitor;

/**
 * Writes the 128-byte EDID base block of a simulated monitor.
 */
public final class Edid {

    private Edid() {
    }

    /**
     * @param vendor three capital letters
     * @param productCode product code (model number)
     * @param serial serial number
     * @param productionYear year of manufacture
     * @param monitorName monitor name (at most 13 characters)
     */
    public static byte[] create(String vendor, int productCode, int serial, int productionYear, String monitorName) {
        final byte[] edid = new byte[128];
        edid[1] = edid[2] = edid[3] = edid[4] = edid[5] = edid[6] = (byte) 0xff;
        final int name = ((vendor.charAt(0) - 64) << 10) | ((vendor.charAt(1) - 64) << 5) | (vendor.charAt(2) - 64);
        edid[8] = (byte) (name >> 8);
        edid[9] = (byte) name;
        edid[10] = (byte) productCode;
        edid[11] = (byte) (productCode >> 8);
        for (int i = 0; i < 4; i++) {
            edid[12 + i] = (byte) (serial >> (8 * i));
        }
        edid[16] = 1;
        edid[17] = (byte) (productionYear - 1990);
        edid[18] = 1;
        edid[19] = 4;
        edid[20] = (byte) 0x80;
        edid[21] = 43;
        edid[22] = 36;
        edid[23] = 120;
        // standard timings unused
        for (int i = 38; i < 54; i++) {
            edid[i] = 1;
        }
        // one detailed timing: 2560x1600 at 60 Hz (268.5 MHz, blanking 160 x 46), 641 x 401 mm
        final int[] timing = { 0xe2, 0x68, 0x00, 0xa0, 0xa0, 0x40, 0x2e, 0x60, 0x30, 0x20, 0x36, 0x00, 0x81, 0x91, 0x21,
                0x00, 0x00, 0x1a };
        for (int i = 0; i < timing.length; i++) {
            edid[54 + i] = (byte) timing[i];
        }
        // the monitor name descriptor
        final int[] nameHeader = { 0, 0, 0, 0xfc, 0 };
        for (int i = 0; i < nameHeader.length; i++) {
            edid[72 + i] = (byte) nameHeader[i];
        }
        for (int i = 0; i < 13; i++) {
            edid[77 + i] = (byte) (i < monitorName.length() ? monitorName.charAt(i) : i == monitorName.length() ? 0x0a : 0x20);
        }
        int sum = 0;
        for (int i = 0; i < 127; i++) {
            sum += edid[i] & 0xff;
        }
        edid[127] = (byte) (256 - (sum & 0xff));
        return edid;
    }
}
