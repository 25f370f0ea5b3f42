/*
 * Draws test patterns stored in the monitor, using a name-to-parameters map parsed from a 512-byte
 * header read from the TEST_PATTERN_1 flash sector. draw looks up a pattern by its id, sends one
 * draw command for the left side and one for the right, and then records the id as the current
 * pattern. If the header read fails, createParameterMap returns an empty map.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDisInternalPatternGenerator;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal pattern generator implemented for the EIZO monitor type GX1030.
 */
public final class GX1030InternalPatternGenerator extends AbstractLaDisInternalPatternGenerator {
    /**
     * Instantiates a new GX1030 internal pattern generator.
     * @param monitor the monitor instance
     */
    public GX1030InternalPatternGenerator(final LaDis monitor) {
        super(monitor);
    }


    /**
     * An unknown id is logged, fails an assertion when assertions are enabled, and returns without
     * sending anything or changing the current pattern id.
     */
    @Override
    public void draw(final String testpatternIdString) throws ResourceException {
        final GX1030InternalTestpatternParameters parameters =
                        (GX1030InternalTestpatternParameters) this.getParameterMap().get(testpatternIdString);

        if (parameters == null) {
            LogHelper.error(this, "the testpattern %s is not supported by this pattern generator.", testpatternIdString);
            assert false : "the testpattern " + testpatternIdString + " is not supported by this pattern generator.";
            return;
        }

        final EizoDtHiResProtocol protocol = this.getProtocol();

        // Both commands use opcode 0x34, then the low byte of the display page, then high and low
        // bytes of the horizontal repetition, vertical repetition and start address. They differ
        // only in the side's parameters and in the final byte, 0x02 for left and 0x01 for right.
        byte[] cmdDrawLeft = new byte[] { 0x34,
                        ByteUtils.lowByte(parameters.getPatternDisplayPage()),
                        ByteUtils.highByte(parameters.getLeftHorizontalRepetitionFactor()),
                        ByteUtils.lowByte(parameters.getLeftHorizontalRepetitionFactor()),
                        ByteUtils.highByte(parameters.getLeftVerticalRepetitionFactor()),
                        ByteUtils.lowByte(parameters.getLeftVerticalRepetitionFactor()),
                        ByteUtils.highByte(parameters.getLeftPatternStartAddress()),
                        ByteUtils.lowByte(parameters.getLeftPatternStartAddress()),
                        0x02 };

        // Left is sent before right, each with a timeout argument of 6000; if either call throws,
        // the current pattern id is not updated.
        protocol.generalCommand(cmdDrawLeft, 6000);

        byte[] cmdDrawRight = new byte[] { 0x34,
                        ByteUtils.lowByte(parameters.getPatternDisplayPage()),
                        ByteUtils.highByte(parameters.getRightHorizontalRepetitionFactor()),
                        ByteUtils.lowByte(parameters.getRightHorizontalRepetitionFactor()),
                        ByteUtils.highByte(parameters.getRightVerticalRepetitionFactor()),
                        ByteUtils.lowByte(parameters.getRightVerticalRepetitionFactor()),
                        ByteUtils.highByte(parameters.getRightPatternStartAddress()),
                        ByteUtils.lowByte(parameters.getRightPatternStartAddress()),
                        0x01 };

        protocol.generalCommand(cmdDrawRight, 6000);

        this.setCurrentPatternIdentifier(testpatternIdString);
    }

    /**
     * Reads 512 bytes from offset 0 of TEST_PATTERN_1 and parses them as the pattern header. On
     * IOException a warning is logged and a new empty HashMap is returned instead of passing the
     * error on.
     */
    @Override
    protected Map<String, GX1030InternalTestpatternParameters> createParameterMap() {
        try {
            final byte[] rawHeaderData = this.getFlashAccess().readFlashData(FlashSector.TEST_PATTERN_1, 0, 512);
            return GX1030InternalTestpatternHeader.fromByteArray(rawHeaderData).getNameParametersMap();
        } catch (final IOException e) {
            LogHelper.warn(this, "could not read internal testpattern header data :%s", e);
            return new HashMap<>();
        }
    }
}
