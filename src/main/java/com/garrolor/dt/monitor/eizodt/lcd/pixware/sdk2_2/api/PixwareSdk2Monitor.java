/*
 * Monitor contract for SDK2 Pixware displays. It covers activating an internal test pattern,
 * switching to an unused video input and restoring a given one, and reporting the decoded display
 * capabilities and whether the turbo protocol is supported.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.InternalTestpattern;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;

import java.util.List;

public interface PixwareSdk2Monitor extends PixwareMonitor {

	public static final int REGISTER_OFFSET = 0x0400;

	void activateInternalTestpattern(InternalTestpattern testpattern) throws ResourceException;
	
	void restoreVideoInput(PixwareVideoSource videoSource) throws ResourceException, VideoInputException;
	
	void switchToUnusedVideoInput() throws ResourceException, VideoInputException;
	
	List<DisplayCapability> getDisplayCapabilities() throws ResourceException;
	
	boolean isTurboProtocolSupported();

}
