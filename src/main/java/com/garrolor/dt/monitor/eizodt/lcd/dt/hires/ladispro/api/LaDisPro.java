package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionModel;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.SourceProvider;
import com.garrolor.dt.monitor.api.VideoInput;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;

import java.io.IOException;
import java.util.List;

/**
 * A LaDis device that adds video input selection, EDID writing, luminance correction and
 * parity/cycle register status.
 */
public interface LaDisPro extends LaDis {
	/**
	 * Returns a list of available (on this device supported) video inputs.
	 * 
	 * @return List of available {@link VideoInput VideoInput}.
	 */
	List<VideoInput> getAvailableVideoInputs();

	/**
	 * Returns the luminance correction model of the device.
	 * 
	 * @return Luminance Correction Model.
	 * @throws ResourceException
	 *             if the model is unable to read from the device.
	 */
	LuminanceCorrectionModel getLuminanceCorrectionModel() throws ResourceException;

	/**
	 * Returns the device type
	 * 
	 * @return Type.
	 * @throws ResourceException
	 *             if the model is unable to read from the device.
	 */
	String getTypeString() throws ResourceException;

	/**
	 * @return true if the device supports bypass-LUTs.
	 */
	boolean isBypassSupported();

	/**
	 * Retrieve and return whether this device is in second mode cycle.
	 * 
	 * @return true if the device should run the command protocol in 2nd
	 *         cycle
	 */
	boolean isRegisterSecondCycle();

	/**
	 * @return true if the register reports an even error
	 */
	boolean isRegisterEvenError();

	/**
	 * @return true if the register reports an odd error
	 */
	boolean isRegisterOddError();

	/**
	 * Writes the given {@link EDIData Edid} to the specific {@link VideoInput videoInput} of the device.
	 * @param edid Edid.
	 * @param videoInput target video input.
	 * @throws ResourceException if unable to write.
	 */
	void writeEdidData(List<EDIData> edid, VideoInput videoInput) throws ResourceException;

	/**
	 * Unlocks the monitor for further writing operations.
	 *
	 * @return true if the action has been executed, false otherwise.
	 */
	boolean unlockMonitor();

	/**
	 * Returns a {@link SourceProvider SourceProvider} that provides the 'main' source of the monitor.
	 *
	 * @return Null free source provider.
	 */
	default SourceProvider getSourceProvider() throws IOException {
		// Each call builds a new provider around this device. Nothing is cached here.
		return new LaDisProMainSourceProvider(this);
	}

	/**
	 * Defaults to false. Only implementations that override this report preset support.
	 */
	default boolean isPresetsSupported() {
		return false;
	}
}
