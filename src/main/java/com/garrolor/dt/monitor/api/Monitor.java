package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GraphicboardInfo;
import com.garrolor.dt.commons.environment.ScreenType;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.monitor.feature.LUTSpec;
import com.garrolor.dt.commons.monitor.feature.MonitorSpec;
import com.garrolor.dt.commons.monitor.feature.PanelSpec;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.lut.LookUpTable;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.RearLutHandler;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Aggregates all handlers and provides access to all functionality and
 * information for controlling a monitor.
 *
 */
public interface Monitor extends CommDevice<MonitorSetting>, Comparable<Monitor> {

	/**
	 * General monitor information, e. g., the factory setup date, the consumed
	 * on-time, and the FPGA type identifier.
	 *
	 * @throws ResourceException
	 *             if accessing the monitor failed.
	 */
	MonitorInfo getMonitorInfo() throws ResourceException;

	/**
	 * Returns a handler to access the LUT of the monitor if the monitor has a
	 * LUT, otherwise <code>null</code>.
	 *
	 * @see #isDisableGctSupported()
	 *
	 * @return a handler to access the LUT or <code>null</code>.
	 */
	LutHandler getLutHandler();

	/**
	 * Returns <code>Monitor</code> handler to access the rear LUT if the
	 * monitor has a rear LUT.
	 *
	 * @return monitor handler for the rear LUT or <code>null</code> if not
	 *         available on the monitor.
	 * @exception ResourceException
	 *                if accessing the rear LUT failed.
	 */
	default RearLutHandler getRearLutHandler() throws ResourceException {
		// Monitors without a rear LUT keep this default, so callers must treat null as "no rear
		// LUT" and not as a failure.
		return null;
	}

	/**
	 * Returns an iterator over all registers of this monitor.
	 * <p>
	 * The returned <code>Iterator</code> only supports the
	 * {@link Iterator#remove()} operation. All other mutation should be
	 * performed using the appropriate <code>Register</code> methods.
	 *
	 * @param readableRegistersOnly
	 *            if <code>true</code> only registers supporting read operations
	 *            are returned.
	 * @param writableRegistersOnly
	 *            if <code>true</code> only registers supporting write
	 *            operations are returned.
	 * @param registerFilter
	 *            a <code>Filter</code> to test the registers for inclusion. If
	 *            the <code>Filter</code> returns <code>false</code> for a
	 *            register, it is not returned. Can be <code>null</code> to
	 *            indicate that all registers are to be returned.
	 * @return an <code>Iterator</code> of all registers of this monitor that
	 *         meet the specified setup.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	Iterator<Register<?>> getRegisterIterator(boolean readableRegistersOnly, boolean writableRegistersOnly,
			Filter<Register<?>> registerFilter) throws ResourceException;

	/**
	 * Returns the number of registers this monitor has.
	 *
	 * @return number of registers.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	int getRegisterCount() throws ResourceException;

	/**
	 * Returns a <code>RegisterIdent</code> iterator over all registers of this
	 * monitor.
	 * <p>
	 * The returned <code>Iterator</code> only supports the
	 * {@link Iterator#remove()} operation. All other mutation should be
	 * performed using the appropriate <code>Register</code> methods.
	 *
	 * @param readableRegistersOnly
	 *            if <code>true</code> only registers supporting read operations
	 *            are returned.
	 * @param writableRegistersOnly
	 *            if <code>true</code> only registers supporting write
	 *            operations are returned.
	 * @param registerFilter
	 *            a <code>Filter</code> to test the registers for inclusion. If
	 *            the <code>Filter</code> returns <code>false</code> for a
	 *            register, it is not returned. Can be <code>null</code> to
	 *            indicate that all registers are to be returned.
	 * @return a <code>RegisterIdent</code> <code>Iterator</code> of all
	 *         registers of this monitor that meet the specified setup.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	Iterator<RegisterIdent> getRegisterIdentIterator(boolean readableRegistersOnly, boolean writableRegistersOnly,
			Filter<RegisterIdent> registerFilter) throws ResourceException;

	/**
	 * Returns a <code>NumberRegister</code> by its register identifier.
	 *
	 * @param registerIdent
	 *            the register identifier.
	 * @return the <code>NumberRegister</code> input e.g. <code>$NN</code>.
	 *         <code>null</code> if no register with the identifier was found.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	NumberRegister getNumberRegister(RegisterIdent registerIdent) throws ResourceException;

	/**
	 * Returns a Map with <code>NumberRegister</code>'s and the register
	 * Addresses.
	 *
	 * @param protocol
	 *            CommProtocol.
	 * @return map of <code>NumberRegister</code>'s.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	Map<Long, Register<?>> getNumberRegisterMap(CommProtocol protocol) throws ResourceException;

	/**
	 * Reads the value of the given register from the monitor.
	 *
	 * @param registerIdent
	 *            the register to read.
	 * @param <T>
	 *            the type of value read from the register.
	 * @return the value of the register.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	<T extends Register<?>> T getRegister(RegisterIdent registerIdent) throws ResourceException;

	/**
	 * Reads the value of the given register from the monitor.
	 *
	 * @param registerType
	 *            expected type of the register.
	 * @param registerIdent
	 *            the register to read.
	 * @param <T>
	 *            the type which is assignable from the return value.
	 * @return the value of the register.
	 * @exception ClassCastException
	 *                if the register is not of the type which is expected.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	<T extends Register<?>> T getRegister(Class<T> registerType, RegisterIdent registerIdent) throws ClassCastException,
			ResourceException;

	/**
	 * Returns whether this monitor has the given register. This method uses the
	 * information about all known registers that is associated with the
	 * monitor's comm protocols to determine if the register is available.
	 *
	 * @param registerIdent
	 *            the register to look for.
	 * @return <code>true</code> if the register is available, otherwise
	 *         <code>false</code>.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	boolean hasRegister(RegisterIdent registerIdent) throws ResourceException;

	/**
	 * Answers a question close to that of hasRegister(RegisterIdent). The declared
	 * ResourceException means it may need to reach the monitor.
	 */
	boolean isRegisterAvailableInRegisterList(RegisterIdent registerIdent) throws ResourceException;

	/**
	 * Resets all cached register contents (if any). This means that each
	 * register read operation that follows this method will read the register
	 * value from the monitor instead of returning a cached value.
	 *
	 * @param onlyVolatileRegisters
	 *            if <code>true</code> only registers are reset, that hold a
	 *            volatile value.
	 * @see #getNumberRegister(RegisterIdent)
	 * @see #getRegister(RegisterIdent)
	 * @see #getRegister(Class, RegisterIdent)
	 */
	void resetCachedRegisterValues(boolean onlyVolatileRegisters) throws ResourceException;

	/**
	 * This function clears the Identifiers cache.
	 */
	void resetCachedLutIdentifiers();

	/**
	 * Returns whether this Monitor was exchanged, i.e. its physical properties.
	 *
	 * @return If monitor was exchanged return true else false.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	boolean isPhysicalMonitorExchanged() throws ResourceException;

	/**
	 * This method will program all register values from the shadow register to
	 * eeprom, this function is used to save a complete Monitor Setting.
	 *
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 */
	void programAllRegisterValuesToEeprom() throws ResourceException;

	/**
	 * This function is used to program the corresponding register values to the
	 * eeprom. This will save the LUT selection to the monitor.
	 *
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 */
	void programCurrentLutSelection() throws ResourceException;

	/**
	 * Marks that the monitor has reached its thermal stability state.
	 */
	void setThermalStabilityStateReached();

	/**
	 * This method checks the states from {@link ThermalStabilityState} by the
	 * register values.
	 *
	 * @return {@link ThermalStabilityState}.
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 */
	ThermalStabilityState getThermalStabilityState() throws ResourceException;

	/**
	 * The monitor setting is typed according to their display technology (e. g.
	 * LCD, AMOLED). Furthermore settings may differ slightly for monitors of
	 * the same type according to monitor features.
	 *
	 * @return the monitor setting identifier.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	String getTypeIdentifier() throws ResourceException;

	/**
	 * Returns the {@link MonitorTechnology} of this <code>Monitor</code>.
	 *
	 * @return {@link MonitorTechnology}.
	 */
	MonitorTechnology getMonitorTechnology();

	/**
	 * Returns the current working hours of this {@link Monitor}.
	 *
	 * @return working hours.
	 * @throws ResourceException
	 *             on failure in the communication to the monitor.
	 */
	Duration getWorkingHours() throws ResourceException;

	/**
	 * Returns the standard warm up time for this {@link Monitor}.
	 *
	 * @return warm up time in minutes.
	 */
	Integer getWarmUpTime();

	/**
	 * Returns the adjusted warm up time for this {@link Monitor} according to
	 * the current working hours.
	 *
	 * @return warm up time in minutes.
	 */
	Integer getMonitorWarmUpTime();

	/**
	 * Retrieves the name of this {@link Monitor}.
	 *
	 * @return the name of this monitor.
	 */
	String getMonitorName();

	/**
	 * Tells whether the dim-out state read by isDimmedOut() and written by setDimmedOut(boolean)
	 * is available on this monitor.
	 */
	boolean isDimOutSupported();

	/**
	 * Companion check for disableGct(); getLutHandler() points here for monitors whose LUT
	 * handling is optional.
	 */
	boolean isDisableGctSupported();

	/**
	 * When the {@link LookUpTable} is disabled the monitor lets information
	 * untouched.
	 *
	 * @return {@link LutIdentifier} which is currently active.
	 * @throws ResourceException
	 *             will be thrown if a problem occurs during disable the Lut.
	 */
	LutIdentifier disableGct() throws ResourceException;

	/**
	 * Enables {@link LookUpTable}, to do this the method calculates a gamma
	 * model-based table.
	 *
	 * @param gammaModel
	 *            is the gamma model for calculation.
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 * @throws FunctionException
	 *             will be thrown if there occur problems with the
	 *             {@link DisplayResponseFunction}.
	 * @throws EnableGctException
	 *             will be thrown if running {@link GammaModel} maximum
	 *             luminance differs to much from monitor maximum luminance.
	 */
	void enableGct(GammaModel gammaModel) throws ResourceException, FunctionException, EnableGctException;

	/**
	 * Enables the {@link LookUpTable}. In Contrast to
	 * {@link #enableGct(GammaModel)} the look up table will be set as incoming.
	 *
	 * @param lookUpTable
	 *            which will be set.
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 * @throws FunctionException
	 *             will be thrown if there occur problems with the
	 *             {@link DisplayResponseFunction}.
	 */
	void enableGct(LookUpTable lookUpTable) throws ResourceException, FunctionException;

	/**
	 * Erases all {@link LookUpTable}s from the monitor. It is the responsibility
	 * of this method to check if an user-defined {@link LookUpTable} is
	 * currently active. If so the next {@link GammaModel} is set as active
	 * {@link LookUpTable}.
	 *
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 */
	void eraseAllLuts() throws ResourceException;

	/**
	 * Checks if a monitor supports erase all lut stands.
	 *
	 * @return a boolean value which represents if all lut stands can be erased.
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 */
	boolean isEraseAllLutsSupported() throws ResourceException;

	/**
	 * Sets the {@link LookUpTable} to the given state of the
	 * <code>Monitor</code>.
	 *
	 * @param ledSetting
	 *            the new {@link LookUpTable} {@link LutNumber}.
	 * @param isUserDefined
	 *            a {@code Boolean} flag which can differentiate between
	 *            user-defined and not user-defined.
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 */
	void setActiveLutNumber(LutNumber ledSetting, boolean isUserDefined) throws ResourceException;

	/**
	 * Returns the currently active {@link LookUpTable} of the
	 * <code>Monitor</code> as {@link LutNumber}.
	 *
	 * @return the current {@link LookUpTable} state.
	 * @throws ResourceException
	 *             will be thrown if there occur problems with register access.
	 */
	LutNumber getActiveLutNumber() throws ResourceException;

	/**
	 * Identifies a specific {@link GammaModel} the display has loaded via the
	 * {@link LookUpTable} handling functionality.
	 *
	 * @param lutNumber
	 *            the {@link LutNumber} to identify the {@link LookUpTable}.
	 * @return the identifier of the current selected and
	 *         <code>@UserDefined</code> {@link GammaModel}.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	LutIdentifier getLutIdentifier(LutNumber lutNumber) throws ResourceException, NoSuchElementException;

	/**
	 * Returns the LUT numbers valid for this monitor. Reading them may involve monitor
	 * communication, hence the ResourceException.
	 */
	List<LutNumber> getValidLutNumbers() throws ResourceException;

	/**
	 * The bounded wildcard lets implementations return a list of a LutIdentifier subtype directly.
	 */
	List<? extends LutIdentifier> getValidLutIdentifiers() throws ResourceException;

	/**
	 * Identifies a specific {@link GammaModel} the display has loaded via the
	 * {@link LookUpTable} handling functionality.
	 *
	 * @return the identifier of the current selected {@link LookUpTable}.
	 * @exception ResourceException
	 *                on failure in the communication to the monitor.
	 */
	LutIdentifier getActiveLutIdentifier() throws ResourceException;

	/**
	 * All LUT identifiers, as opposed to the valid ones from getValidLutIdentifiers(). It uses the
	 * same wildcard as that method.
	 */
	List<? extends LutIdentifier> getLutIdentifiers() throws ResourceException;

	/**
	 * Returns the screen type of this monitor.
	 *
	 * @return the {@link ScreenType}.
	 */
	ScreenType getScreentype();

	/**
	 * @param screentype
	 *            is the type of screen.
	 */
	void setScreenType(ScreenType screentype);

	/**
	 * Returns <code>Monitor</code> handler if the OSD lock function is
	 * available, otherwise <code>null</code>.
	 *
	 * @return monitor handler for the OSD lock or <code>null</code> if not
	 *         available on the monitor.
	 * @exception ResourceException
	 *                if accessing the OSD lock failed.
	 */
	default LockOsd getOsdLock() throws ResourceException {
		// Monitors without an OSD lock keep this default. Callers must handle null before locking
		// or unlocking.
		return null;
	}

	/**
	 * Returns the handler for the color gamut matrix, or <code>null</code> if
	 * the monitor does not provide one.
	 *
	 * @return the color gamut matrix handler or <code>null</code>.
	 */
	default ColorGamutHandler getColorGamutMatrixHandler() throws ResourceException {
		// Monitors without a color gamut matrix keep this default and return null. Overrides may
		// reach the monitor, as the ResourceException shows.
		return null;
	}

	/**
	 * Returns the currently used monitor color depth. The color depth is
	 * critical for the GCT because it may reduce the bit depth of the values
	 * generated by the GCT.
	 *
	 * @return the currently selected color depth.
	 * @exception ResourceException
	 *                if communication to the monitor failed.
	 */
	ColorDepth getColorDepth() throws ResourceException;

	/**
	 * Sets the color depth of the monitor. The color depth is critical for the
	 * GCT because it may reduce the bit depth of the values generated by the
	 * GCT.
	 *
	 * @param colorDepth
	 *            the color depth to set.
	 * @exception ResourceException
	 *                if communication to the monitor failed.
	 */
	void setColorDepth(ColorDepth colorDepth) throws ResourceException;

	/**
	 * Retrieves the color depths supported by the monitor with the color depth
	 * identifiers configured for the monitor that has been identified. The
	 * identifiers are used to communicate the value to the monitor.
	 *
	 * @return the color depths supported by the monitor.
	 */
	List<ColorDepth> getSupportedColorDepths();

	/**
	 * Returns whether the monitor is currently dimmed out.
	 *
	 * @return <code>true</code> if the monitor is dimmed out.
	 */
	boolean isDimmedOut() throws ResourceException;

	/**
	 * Sets whether the monitor is dimmed out.
	 */
	void setDimmedOut(boolean setDimmedOut) throws ResourceException;

	/**
	 * Returns whether a color calibration is possible.
	 *
	 * @return isColorCalibrationPossible.
	 */
	boolean isColorCalibrationPossible();

	/**
	 * The accumulated {@link DisplayResponseFunction} of the current luminance
	 * correction selection.
	 *
	 * @return the {@link DisplayResponseFunction}.
	 * @throws ResourceException
	 *             on failure in the communication to the monitor.
	 */
	DisplayResponseFunction getDisplayResponseFunction() throws ResourceException;

	/**
	 * Sets the accumulated {@link DisplayResponseFunction} returned by
	 * {@link #getDisplayResponseFunction()}.
	 *
	 * @param displayResponseFunction
	 *            the new {@link DisplayResponseFunction}.
	 */
	void setDisplayResponseFunction(DisplayResponseFunction displayResponseFunction) throws ResourceException;

	/**
	 * The function calculate the {@link DisplayResponseFunction} on the
	 * baseline of the given {@link LuminanceCorrectionState}.
	 *
	 * @param lcs
	 *            {@link LuminanceCorrectionState} which will be applied.
	 * @return {@link DisplayResponseFunction} which is calculated.
	 */
	DisplayResponseFunction getDisplayResponseFunction(LuminanceCorrectionState lcs) throws ResourceException;

	/**
	 * Returns {@link GraphicboardInfo}.
	 */
	GraphicboardInfo getGraphicboardInfo();

	/**
	 * Returns the color type of the monitor.
	 *
	 * @return the {@link ColorType} used.
	 */
	ColorType getMonitorColorType();

	/**
	 * Determines the type of luminance correction for the {@link Monitor} and
	 * return list of {@link LuminanceCorrectionState}s.
	 *
	 * @return a {@link List} of {@link LuminanceCorrectionState}s.
	 */
	List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() throws ResourceException;

	/**
	 * Determines the type of the luminance correction that the monitor uses.
	 *
	 * @return a {@link String} identifier string for the luminance correction.
	 */
	String getLuminanceCorrectionModelString() throws ResourceException;

	/**
	 * Reads the currently set luminance correction type on the monitor and
	 * returns the {@link LuminanceCorrectionState}.
	 *
	 * @return the currently {@link LuminanceCorrectionState}.
	 */
	LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException;

	/**
	 * This method needs a new {@link LuminanceCorrectionState} to calculate the
	 * new correction linearization. The boolean updateGui defines whether the
	 * {@link LookUpTable}s shown in the gui should be updated.
	 *
	 * @param lcs
	 *            the new {@link LuminanceCorrectionState}.
	 * @param updateGui
	 *            boolean to update gui {@link LookUpTable}s.
	 */
	void setLuminanceCorrectionState(LuminanceCorrectionState lcs, boolean updateGui)
			throws ResourceException, IllegalArgumentException;

	/**
	 * Returns a number which specifies the register read- and write-retry
	 * count.
	 *
	 * @return a number which specifies the read and write retry count.
	 */
	Integer getRegisterReadWriteRetryCount();

	/**
	 * Returns the monitor dependent LuminanceCorrectionHandler.
	 *
	 * @return LuminanceCorrectionHandler.
	 */
	LuminanceCorrectionHandler getLuminanceCorrectionHandler();

	/**
	 * Returns the pattern generator for this monitor or <code>null</code> if no
	 * pattern generator is available for the monitor.
	 *
	 * @return the pattern generator or <code>null</code> if no pattern generator
	 *         is available for the monitor.
	 * @exception ResourceException
	 *                if no pattern generator is available for the monitor or an
	 *                error occurs while getting a pattern generator for the
	 *                monitor.
	 */
	PatternGenerator getPatternGenerator() throws ResourceException;

	/**
	 * Returns the pattern generator provider if there is one available for this
	 * monitor.
	 *
	 * @return the patterngenerator provider.
	 * @throws ResourceException
	 *             If no pattern generator provider is available for the
	 *             monitor.
	 */
	PatternGeneratorProvider getPatternGeneratorProvider() throws ResourceException;

	/**
	 * Returns the Screenmapper of this {@link Monitor}.
	 *
	 * @return the Screenmapper of this {@link Monitor}.
	 */
	ScreenMapper getScreenMapper();

	/**
	 * Returns the Versionprovider of this {@link Monitor}.
	 *
	 * @return the Versionprovider of this {@link Monitor}.
	 */
	VersionProvider getVersionProvider();

	<TYPE extends CommProtocol> TYPE getCommProtocol(Class<TYPE> protocolClass);

	/**
	 * Returns the backlight handler for this monitor or <code>null</code> for
	 * monitors that do not support backlight handling.
	 *
	 * @return the backlight handler.
	 */
	Backlight getBacklight();

	/**
	 * @return AssetNumberAccess
	 */
	AssetNumberAccess getAssetNumberAccess() throws ResourceException;

	/**
	 * Builds the monitor specification from the current timing and the GCT
	 * format of the LUT handler.
	 */
	default MonitorSpec getMonitorSpec() throws IOException {
		// The timing comes from MonitorInfo, not from getTiming(), so the panel size follows what
		// getMonitorInfo() reports. A ResourceException from these calls passes through the
		// IOException clause.
		MonitorInfo monitorInfo = this.getMonitorInfo();
		Timing timing = monitorInfo.getTiming();

		// This default needs a monitor with a LUT, because getLutHandler() is documented to return
		// null otherwise.
		LutHandler lutHandler = this.getLutHandler();
		if (lutHandler == null) {
			throw new IOException("Monitor has no LUT handler");
		}
		GctFormat gctFormat = lutHandler.getGctFormat();

		// The panel input range equals the LUT output range: the largest absolute driving level of
		// the GCT output depth is the highest value the panel receives.
		int maxPanelInput = gctFormat.getOutputDepth().getMaxAbsoluteDrivingLevel();
		// Panel size in pixels is the active timing's horizontal and vertical resolution.
		Dimension panelSize = new Dimension(timing.getHorizontalResolution(), timing.getVerticalResolution());
		PanelSpec panelSpec = new PanelSpec(panelSize, maxPanelInput);

		// The panel spec and the LUT spec derive from the same GctFormat, which keeps the LUT
		// output depth and the panel input range consistent.
		return new MonitorSpec(panelSpec, LUTSpec.fromGctFormat(gctFormat));
	}

	/**
	 * Current timing of the monitor. getMonitorSpec() reads its timing through getMonitorInfo()
	 * instead.
	 */
	Timing getTiming();

	/**
	 * Writes the given number register to the monitor again.
	 */
	void rewriteNumberRegister(NumberRegister numberRegister);

	/**
	 * Access to firmware version data. Unlike the rear LUT, OSD lock and color gamut handlers,
	 * there is no null default here.
	 */
	FirmwareVersionAccess getFirmwareVersionAccess();
}
