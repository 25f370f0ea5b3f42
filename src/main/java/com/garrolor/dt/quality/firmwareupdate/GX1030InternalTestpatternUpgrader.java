/*
 * Supplies GX1030 values to AbstractInternalTestpatternUpgrader for storing built-in test
 * patterns: 512-byte flash blocks, a 2048×2560 screen and six pattern definitions. Patterns are
 * placed from address 512 onward, each directly after the previous one. Picture bytes are swapped
 * in 16-bit pairs on extraction, and the header is built from GX1030 parameter entries.
 * createInternalParameters returns null and flashData writes nothing.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisInternalTestpatternParameters;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030InternalTestpatternHeader;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030InternalTestpatternParameters;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GX1030InternalTestpatternUpgrader extends AbstractInternalTestpatternUpgrader {

    /**
     * Used both as the first pattern address and as the pattern alignment.
     */
    private static final int FLASH_DATA_BLOCK_SIZE = 512;
    private static final int SCREEN_WIDTH = 2048;
    private static final int SCREEN_HEIGHT = 2560;

    public GX1030InternalTestpatternUpgrader(GX1030 monitor) {
        super(monitor);
    }

    @Override
    protected final int getFlashDataBlockSize() {
        return FLASH_DATA_BLOCK_SIZE;
    }

    @Override
    protected final int getArrayIndexFromStartAddress(int startAddress) {
        // Addresses are used directly as array indices, with no offset.
        return startAddress;
    }
    
    @Override
    protected final LaDisInternalTestpatternParameters createInternalParameters(
            ImageGenerationParameters tp,
            int startAddress,
            int generatedImageLength) throws ResourceException {
        // Returns null for every pattern.
        return null;
    }

    @Override
    protected final List<ImageGenerationParameters> createParameterList() {
        // The list order is SMPTE, TG18-QC, Special QC, black, 50% gray and white. The first two
        // are full screen, Special QC is 1024×640, and the flat fields are 1×1. Only Special QC
        // has the last flag set.
        List<ImageGenerationParameters> tps = new ArrayList<ImageGenerationParameters>();
        ImageGenerationParameters im;

        // Smpte
        im = new ImageGenerationParameters(
                TestpatternIdent.SMPTE,
                "SMPTE",
                SCREEN_WIDTH, SCREEN_HEIGHT
                , false
                );
        tps.add(im);
        // QC18
        im = new ImageGenerationParameters(
                TestpatternIdent.TG18_QC,
                "AAPM TG18-QC",
                SCREEN_WIDTH, SCREEN_HEIGHT,
                false
                );
        tps.add(im);

        // QC Special
        im = new ImageGenerationParameters(
                TestpatternIdent.VERILUM,
                "Special QC",
                1024, 640,
                true
                );
        tps.add(im);

        // Black
        im = new ImageGenerationParameters(
                TestpatternIdent.FLATBLACKFIELD,
                "Black",
                1, 1,
                false
                );
        tps.add(im);

        // Gray 50
        im = new ImageGenerationParameters(
                TestpatternIdent.FLATGRAY50FIELD,
                "50% Gray",
                1, 1,
                false
                );

        tps.add(im);
        // White
        im = new ImageGenerationParameters(
                TestpatternIdent.FLATWHITEFIELD,
                "White",
                1, 1,
                false
                );
        tps.add(im);

        return tps;
    }

    @Override
    protected final int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    @Override
    protected final int getScreenWidth() {
        return SCREEN_WIDTH;
    }

    @Override
    protected final int initAddress() {
        // The first pattern begins one block in, at 512, after the header region.
        return FLASH_DATA_BLOCK_SIZE;
    }

    @Override
    protected final int updateAddress(int imageAddressCounter, int imageLength) {
        // Patterns are packed end to end, for example 512 + 1000 = 1512.
        return imageAddressCounter + imageLength;
    }

    /**
     * Copies the picture data, swapping the bytes of each 16 bit word.
     */
    @Override
    protected final byte[] extractPictureData(byte[] buffer, int length, int address) {
        // The parameter length is the source offset and address is the number of bytes produced.
        // For address 4: out[0]=buffer[length+1], out[1]=buffer[length], out[2]=buffer[length+3],
        // out[3]=buffer[length+2]. An odd address leaves the last byte 0.
        byte[] buffer2 = new byte[address];
        for (int i = 0; i < address / 2; i++) {
            buffer2[2 * i] = buffer[length + (2 * i + 1)];
            buffer2[2 * i + 1] = buffer[length + (2 * i)];
        }
        return buffer2;
    }

    @Override
    protected final void flashData(byte[] data) throws ResourceException, TimingSwitchFailedException {
    }

    @Override
    protected final byte[] getHeaderData(Map<String, LaDisInternalTestpatternParameters> tps) {
        // The LinkedHashMap keeps the entries in the input map's iteration order. Entries that are
        // not GX1030 parameters are dropped from the header.
        Map<String, GX1030InternalTestpatternParameters> parameterMap = new LinkedHashMap<>();
        for (Map.Entry<String, LaDisInternalTestpatternParameters> e : tps.entrySet()) {
            if (e.getValue() instanceof GX1030InternalTestpatternParameters) {
                parameterMap.put(e.getKey(), (GX1030InternalTestpatternParameters) e.getValue());
            }
        }
        GX1030InternalTestpatternHeader header = new GX1030InternalTestpatternHeader(parameterMap);
        return header.toByteArray();
    }

    @Override
    protected final int getPatternAlignment() {
        return FLASH_DATA_BLOCK_SIZE;
    }

    private final FlashAccess getFlashAccess() throws ResourceException {
        // No method in this class calls this accessor.
        return getMonitor().getFlashAccess();
    }
}
