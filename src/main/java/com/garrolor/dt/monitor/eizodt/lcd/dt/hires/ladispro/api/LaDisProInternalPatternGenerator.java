/*
 * Draws test patterns stored in the monitor's own flash. The names and parameters come from the
 * header read from the first flash page of the TEST_PATTERN_1 sector. The draw method turns one
 * entry into a pattern-generator command and sends it through the protocol.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDisInternalPatternGenerator;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisInternalTestpatternParameters;
import com.garrolor.dt.patgen.api.PatternGeneratorState;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LaDisProInternalPatternGenerator extends AbstractLaDisInternalPatternGenerator {

    /**
     * The constructor.
     * 
     * @param laDisPro
     *            the {@link LaDisPro} with which the internal test pattern shall be drawn
     */
    public LaDisProInternalPatternGenerator(final LaDisPro laDisPro) {
        super(laDisPro);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void draw(final String testpatternIdString) throws ResourceException {
        // The identifier must match a name decoded from the flash header; the cast relies on the
        // map holding LaDisPro parameter objects.
        LaDisProInternalTestpatternParameters parameter = (LaDisProInternalTestpatternParameters) getParameterMap()
                .get(testpatternIdString);

        if (parameter == null) {
            // An unknown name is logged, trips the assertion when assertions are enabled, and
            // otherwise returns with the current pattern and state unchanged.
            LogHelper.error(this, "the testpattern %s is not supported by this pattern generator.", testpatternIdString);
            assert false : "the testpattern " + testpatternIdString + " is not supported by this pattern generator.";
            return;
        }

        /* build the pattern generator settings command */
        byte[] cmd = {0x34, 0x2, ByteUtils.highByte(parameter.getHorizontalRepetitionFactor()),
                ByteUtils.lowByte(parameter.getHorizontalRepetitionFactor()), ByteUtils.highByte(parameter.getVerticalRepetitionFactor()),
                ByteUtils.lowByte(parameter.getVerticalRepetitionFactor()), ByteUtils.highByte(parameter.getStartAddress()),
                ByteUtils.lowByte(parameter.getStartAddress())};
        getProtocol().generalCommand(cmd, Integer.valueOf(14000));

        // Pattern and visibility are only recorded after generalCommand returns; if it throws,
        // neither is changed.
        setCurrentPatternIdentifier(testpatternIdString);
        setPatternGeneratorState(PatternGeneratorState.VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Map<String, ? extends LaDisInternalTestpatternParameters> createParameterMap() {
        try {
            // Only one flash page, starting at offset 0, is read, so the header and all its
            // records must fit in that page.
            byte[] rawHeaderData = getFlashAccess().readFlashData(FlashSector.TEST_PATTERN_1, 0,
                    getFlashAccess().getFlashPageSize());
            return LaDisProInternalTestpatternHeader.fromByteArray(rawHeaderData).getNameParametersMap();
        } catch (IOException e) {
            LogHelper.warn(this, "could not read internal testpattern header data :%s", e);
            // A failed read yields an empty map, so every later draw call takes the
            // unknown-pattern path.
            return new HashMap<>();
        }
    }

}
