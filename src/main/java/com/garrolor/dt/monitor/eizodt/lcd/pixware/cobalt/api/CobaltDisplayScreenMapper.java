package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractScreenMapper;
import com.garrolor.dt.monitor.api.Monitor;

/**
 * Screen mapper implementation for Cobalt displays. Uses red picture level as indicator.
 */
public class CobaltDisplayScreenMapper extends AbstractScreenMapper {
	
	public CobaltDisplayScreenMapper(final Monitor monitor) {
		super(monitor);
	}
	
	
	@Override
	protected final void finishAutomapping() {
		// nothing to do
	}
	
	
	@Override
	protected final long getPatternSwitchingTime() {
		return 800;
	}
	
	
	@Override
	protected final int getRequiredDifference() {
		return 50;
	}
	
	
	@Override
	protected final void prepareAutomapping() {
		// nothing to do
	}
	
	
	@Override
	protected final long readIndicatorValue() throws ResourceException {
		// the red picture level is scaled down by 10^7 to reduce its resolution
		return getMonitor().getNumberRegister(RegisterIdent.AVERAGE_PICTURE_LEVEL_RED).getValue().longValue() / 10000000L;
	}
	
}
