package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * High-res-only model-dependent adapter to work with LUT identifiers that
 * will be processed either before or after applying the actual gamma LUT.
 * Those provide general information about active gamma file, such as expected
 * devices emulation, additional luminance correction or target luminance 
 * (a.k.a. white luminance).
 */
interface HiresLutIdentifierAdapter {

    /**
     * Prepares an activation operation and holds all settings for the
     * later-on activation-process.
     * 
     * @param state
     *            The luminance state of the current gamma LUT.
     * @param lutNum
     *            The LUT identifier.
     * @throws ResourceException If any kind of IO-error occurs.
     */
    void activateLut(Long whiteLuminance,
            Long flashLocation, 
            LuminanceCorrectionState state, 
            LutNumber lutNum) throws ResourceException;

    /**
     * Activates the LUT. Must be called after a call to {@link #activateLut(Long, Long, LuminanceCorrectionState, LutNumber)}
     * while passing the actual settings relative to the corresponding LUT
     * identifier.
     * 
     * @throws ResourceException
     *             If any kind of IO-error occurs.
     */
    void doProgActivation() throws ResourceException;

    /**
     * Just returns raw information that can be used to identify a LUT from
     * its identifier data in a third-party lut management.
     * 
     * @return A {@link CArchiveReader} that includes the required essentials
     * to uniquely identify a LUT identifier data set.
     */
    CArchiveReader readRawData(int identifierSize) throws ResourceException;

    /**
     * Just writes any raw data object into the identifier's memory.
     * 
     * @param rawData The raw data to be written to the LUT identifier.
     * @param padding The padding to be written between user-LUT identifier
     * entries.
     * @throws ResourceException If any IO error occurs.
     */
    void writeRawData(byte [] rawData, int padding) throws ResourceException;
}
