/*
 * Represents a monitor that the program cannot communicate with. Hardware queries return fixed,
 * empty or null values, and identity and type come from the OfflineMonitorSetting, so the only
 * hardware write is a gamma ramp sent to a display through PlatformFunctions. Calibration state is
 * kept in fields: the gamma model data, and display response functions keyed by luminance
 * correction state. Setting either one clears the cached LUT identifiers, so the next call to
 * createLutIdentifiers builds the single identifier with LUT number 0 again. enableGct(GammaModel)
 * turns the model into a lookup table and passes it to enableGct(LookUpTable), while disableGct
 * writes a linear table and marks the active identifier inactive. The inner LUT handler repeats
 * these steps for the screen index it was given at construction.
 */
package com.garrolor.dt.monitor.offline;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.environment.GammaRampException;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.NoMatchingDisplayFoundException;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;
import com.garrolor.dt.commons.quality.lut.LinearLookUpTable;
import com.garrolor.dt.commons.quality.lut.LookUpTable;
import com.garrolor.dt.commons.quality.lut.LutActivationEvent;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.security.MD5Hash;
import com.garrolor.dt.monitor.api.AbstractMonitor;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.EnableGctException;
import com.garrolor.dt.monitor.api.GraphicBoardStoredLutIdentifier;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.api.ThermalStabilityHelper;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.monitor.api.Version;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OfflineMonitor extends AbstractMonitor<GraphicBoardStoredLutIdentifier> {

	/**
	 * Null when the configured screen index was not available at construction, so callers of
	 * getLutHandler must handle a null handler.
	 */
	private final OfflineMonitorLutHandler lutHandler;

	/**
	 * Bound to one screen index, and unlike the outer enableGct(LookUpTable) it writes the ramp
	 * without checking availability again, because the constructor only creates it for an
	 * available index.
	 */
	private final class OfflineMonitorLutHandler extends
			AbstractMonitor<GraphicBoardStoredLutIdentifier>.AbstractLutHandler<GraphicBoardStoredLutIdentifier> {
		private final ScreenIndex screenIndex;

		private OfflineMonitorLutHandler(ScreenIndex screenIndex) {
			this.screenIndex = screenIndex;
		}

		@Override
		protected final List<GraphicBoardStoredLutIdentifier> createLutIdentifiers() {
			// Builds at most one identifier; a ResourceException while building it is logged and
			// the list comes back empty.
			List<GraphicBoardStoredLutIdentifier> result = new ArrayList<GraphicBoardStoredLutIdentifier>();
			try {
				DisplayResponseFunction drf = OfflineMonitor.this.getDisplayResponseFunction();
				// Uses this screen's display number and LUT number 0; drf is passed as obtained,
				// with no null check here.
				result.add(new GraphicBoardStoredLutIdentifier(OfflineMonitor.this.getCalibratedGammaModelData(),
						screenIndex.getDisplayNumber(), drf, OfflineMonitor.this.getDeviceId(),
						new LutNumber(Integer.valueOf(0))));
			} catch (ResourceException e) {
				LogHelper.error(this, e, "error the Id of this CommDevice occurs");
			}
			return result;
		}

		@Override
		public final void programCurrentLutSelection() {
			// Offline Monitors can't program Luts
		}

		@Override
		protected final boolean isLutIdentifierCompletionRequired() {
			return false;
		}

		@Override
		public final boolean isDisableGctSupported() {
			return true;
		}

		@Override
		public final boolean isEraseAllLutsSupported() {
			return false;
		}

		@Override
		public final void eraseAllLuts() {
			LogHelper.warn(this, "OfflineMonitor#eraseAllLuts is not implemented yet!");
		}

		@Override
		public final LutIdentifier disableGct() throws NoMatchingDisplayFoundException, ResourceException {
			try {
				// Disables by writing a linear 256-entry, 16-bit table. A FunctionException is
				// only logged, so the identifier below is still deactivated and the event still
				// raised even when the ramp was not written.
				enableGct(new LinearLookUpTable(getGctFormat()));
			} catch (FunctionException e) {
				LogHelper.error(this, e, "error during interpolation of the gct");
			}

			GraphicBoardStoredLutIdentifier activeLutIdentifier = getActiveLutIdentifier();
			if (activeLutIdentifier != null) {
				activeLutIdentifier.setActive(false);
			}

			// The event carries null in place of a LUT, together with this monitor's device id.
			EventManagerBean.instance().raiseEvent(new LutActivationEvent(null, OfflineMonitor.this.getDeviceId()));

			// Returns null because no LUT identifier is active after disabling.
			return null;
		}

		@Override
		public final void enableGct(GammaModel gammaModel) throws NoMatchingDisplayFoundException, FunctionException,
				ResourceException, EnableGctException {
			DisplayResponseFunction displayResponseFunction = OfflineMonitor.this.getDisplayResponseFunction();
			// A gamma model cannot be turned into a table without a display response function, so
			// this fails before any table is built.
			if (displayResponseFunction == null) {
				throw new EnableGctException("No drf available");
			}

			enableGct(new GammaModelBasedLookUpTable(getGctFormat(), displayResponseFunction, gammaModel));
		}

		@Override
		public final void enableGct(LookUpTable lookUpTable)
				throws NoMatchingDisplayFoundException, FunctionException {

			try {
				// GammaRampException is wrapped, so callers only have to handle FunctionException.
				PlatformFunctions.setGammaRamp(screenIndex.getDisplayNumber(), lookUpTable.calculateGct());
			} catch (GammaRampException e) {
				throw new FunctionException(e);
			}
		}

		@Override
		public GctFormat getGctFormat() throws ResourceException {
			// 256 entries with 16-bit output values, the same format as the outer getGctFormat.
			return new GctFormat(256, GctOutputDepth._16BIT);
		}

	}

	public OfflineMonitor(OfflineMonitorSetting commDeviceSetting) {
		super(commDeviceSetting);

		ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
		// Availability is checked only once, here; if the screen becomes available later,
		// lutHandler stays null for the life of this object.
		if (PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
			lutHandler = new OfflineMonitorLutHandler(screenIndex);
		} else {
			lutHandler = null;
		}
	}

	/**
	 * Returns the data set through setCalibratedGammaModelData, which is null until that setter is
	 * called; createLutIdentifiers uses it.
	 */
	public final GammaModelData getCalibratedGammaModelData() {
		return calibratedGammaModelData;
	}

	@Override
	public final LutHandler getLutHandler() {
		return lutHandler;
	}

	@Override
	public final LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
		return null;
	}

	@Override
	public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() {
		// DISABLED is the only state offered, which matches what setLuminanceCorrectionState
		// accepts and what getLuminanceCorrectionState reports.
		List<LuminanceCorrectionState> luminanceCorrectionStates = new ArrayList<LuminanceCorrectionState>();

		luminanceCorrectionStates.add(LuminanceCorrectionState.DISABLED);
		return luminanceCorrectionStates;
	}

	@Override
	public final void setLuminanceCorrectionState(LuminanceCorrectionState luminanceCorrectionState,
			boolean program) throws IllegalArgumentException {

		// DISABLED is accepted as a no-op whatever the value of program; any other state,
		// including null, throws.
		if (luminanceCorrectionState == LuminanceCorrectionState.DISABLED) {
			// do nothing
		} else {
			throw new IllegalArgumentException("LuminanceCorrectionState " + luminanceCorrectionState
					+ " is not supported!");
		}
	}

	@Override
	public final LuminanceCorrectionState getLuminanceCorrectionState() {
		return LuminanceCorrectionState.DISABLED;
	}

	@Override
	public final String getLuminanceCorrectionModelString() {
		return "";
	}

	@Override
	public final boolean isDisableGctSupported() {
		return true;
	}

	@Override
	public final boolean isEraseAllLutsSupported() {
		return false;
	}

	@Override
	public final void eraseAllLuts() {
		LogHelper.warn(this, "OfflineMonitor#eraseAllLuts is not implemented yet!");
	}

	@Override
	public final void programCurrentLutSelection() {
		// Offline Monitors can't program Luts
	}

	@Override
	public final LutIdentifier disableGct() throws NoMatchingDisplayFoundException, ResourceException {
		try {
			// Same sequence as the handler's disableGct: a linear table is written, a
			// FunctionException is only logged, the identifier is deactivated and an event with a
			// null LUT is raised.
			enableGct(new LinearLookUpTable(getGctFormat()));
		} catch (FunctionException e) {
			LogHelper.error(this, e, "error during interpolation of the gct");
		}

		GraphicBoardStoredLutIdentifier activeLutIdentifier = getActiveLutIdentifier();
		if (activeLutIdentifier != null) {
			activeLutIdentifier.setActive(false);
		}

		EventManagerBean.instance().raiseEvent(new LutActivationEvent(null, getDeviceId()));

		return null;
	}

	@Override
	public final void enableGct(GammaModel gammaModel) throws NoMatchingDisplayFoundException, FunctionException,
			ResourceException, EnableGctException {
		// Without a display response function no gamma-model table can be built, so this throws
		// instead of writing anything.
		if (this.getDisplayResponseFunction() == null) {
			throw new EnableGctException("No drf available");
		}

		enableGct(new GammaModelBasedLookUpTable(getGctFormat(), getDisplayResponseFunction(), gammaModel));
	}

	@Override
	public final void enableGct(LookUpTable lookUpTable) throws NoMatchingDisplayFoundException, FunctionException {

		try {
			ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
			// The screen is checked again on every call. If it is unavailable, the method logs and
			// returns without writing and without throwing, so callers cannot tell that nothing
			// happened.
			if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
				LogHelper.warn(this, "Can't enable gct for ScreenIndex %s", screenIndex);
				return;
			}

			PlatformFunctions.setGammaRamp(screenIndex.getDisplayNumber(), lookUpTable.calculateGct());
		} catch (GammaRampException e) {
			throw new FunctionException(e);
		}
	}

	@Override
	public final void setThermalStabilityStateReached() {
		getThermalStabilityHelper().setThermalStabilityStateReached();
	}

	@Override
	public final ThermalStabilityState getThermalStabilityState() {
		// The helper is created lazily on first use, so the state is kept across calls on this
		// instance.
		return getThermalStabilityHelper().getThermalStabilityState();
	}

	@Override
	public final Duration getWorkingHours() {
		// No working hours are tracked, so an invalid duration is returned instead of null.
		return Duration.createInvalidValue();
	}

	@Override
	public final Integer getRegisterReadWriteRetryCount() {
		return null;
	}

	@Override
	public final void setDisplayResponseFunction(DisplayResponseFunction displayResponseFunction) {
		// One function is stored per luminance correction state, and a later function for the same
		// state replaces the earlier one.
		getDisplayResponseFunctionMap().put(displayResponseFunction.getLuminanceCorrectionState(),
				displayResponseFunction);
		// The cached identifiers were built with a display response function, so clearing them
		// makes the next request build them with this new one.
		resetCachedLutIdentifiers();
	}

	@Override
	public final DisplayResponseFunction getDisplayResponseFunction(
			LuminanceCorrectionState luminanceCorrectionState) {
		// Returns null for a state that was never set.
		return getDisplayResponseFunctionMap().get(luminanceCorrectionState);
	}

	protected final Map<LuminanceCorrectionState, DisplayResponseFunction> getDisplayResponseFunctionMap() {
		// The map is created on first access; the field stays null until then, so code should use
		// this getter rather than the field.
		if (displayResponseFunctionMap == null) {
			displayResponseFunctionMap = new HashMap<LuminanceCorrectionState, DisplayResponseFunction>();
		}
		return displayResponseFunctionMap;
	}

	@Override
	public final boolean isDimOutSupported() {
		return false;
	}

	@Override
	public final boolean isDimmedOut() {
		return false;
	}

	@Override
	public void setDimmedOut(boolean dimmedOut) {
	}

	@Override
	public final Backlight getBacklight() {
		return null;
	}

	@Override
	public final String getSerialNumberString() {
		return getOfflineMonitorSetting().getSerialNumber();
	}

	@Override
	public final String getManufacturer() {
		return getOfflineMonitorSetting().getManufacturer();
	}

	@Override
	public final ColorType getMonitorColorType() {
		return getOfflineMonitorSetting().getMonitorColorType();
	}

	@Override
	public final MonitorTechnology getMonitorTechnology() {
		return getOfflineMonitorSetting().getMonitorTechnology();
	}

	@Override
	public final String getTypeIdentifier() {
		return getDeviceType();
	}

	@Override
	public final String getDeviceType() {
		return getOfflineMonitorSetting().getDeviceType();
	}

	@Override
	public final boolean isPhysicalMonitorExchanged() {
		return false;
	}

	@Override
	public final Timing getTiming() {
		ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
		if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
			LogHelper.warn(this, "Can't determine timing for ScreenIndex %s", screenIndex);
			// Returns an empty Timing rather than null when the screen is unavailable.
			return new Timing();
		}
		return PlatformFunctions.getTiming(screenIndex.getDisplayNumber());
	}

	@Override
	public final ColorDepth getColorDepth() {
		return ColorDepth._8BIT;
	}

	@Override
	protected final VersionProvider createVersionProvider() {
		// Reports a null version for every component, since there is no device to query.
		return new AbstractVersionProvider(this) {
			@Override
			protected Version doGetVersion(MonitorComponent monitorComponent) throws ResourceException {
				return null;
			}
		};
	}

	@Override
	protected final Collection<Register<?>> createHardCodedRegisters() {
		return new ArrayList<Register<?>>();
	}

	@Override
	protected final boolean doCheckConnection() {
		// Always reports not connected.
		return false;
	}

	@Override
	protected final void onLeaseComm() {
		// not necessary;
	}

	@Override
	protected final String createDeviceId() {
		// The id is an MD5 hash of type, color type, technology, serial and inventory number, so
		// editing any of these changes the id. Two settings with the same type, color type and
		// technology whose serial and inventory numbers are left at the default message hash to
		// the same id.
		return MD5Hash.hash(getDeviceType(), getMonitorColorType(), getMonitorTechnology(),
				getSerialNumberString(), getOfflineMonitorSetting().getInventoryNumber());
	}

	@Override
	protected final List<GraphicBoardStoredLutIdentifier> createLutIdentifiers() {

		// Unlike the handler's version, this checks screen availability and returns an empty list
		// when the screen is unavailable.
		List<GraphicBoardStoredLutIdentifier> result = new ArrayList<GraphicBoardStoredLutIdentifier>();

		try {
			ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
			if (PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
				DisplayResponseFunction drf = getDisplayResponseFunction();
				result.add(new GraphicBoardStoredLutIdentifier(getCalibratedGammaModelData(), screenIndex
						.getDisplayNumber(), drf, getDeviceId(), new LutNumber(Integer.valueOf(0))));
			}
		} catch (ResourceException e) {
			LogHelper.error(this, e, "error the Id of this CommDevice occurs");
		}
		return result;
	}

	@Override
	public final void doSetColorDepth(ColorDepth colorDepth) {
		// Requests are only logged; the depth stays 8-bit, as getColorDepth and
		// getSupportedColorDepths report.
		LogHelper.warn(this, "ColorDepth can not be set on %s", getClass().getName());
	}

	@Override
	public final List<ColorDepth> getSupportedColorDepths() {
		return Arrays.asList(new ColorDepth[] { ColorDepth._8BIT });
	}

	@Override
	public final ScreenMapper getScreenMapper() {
		// A new mapper is returned on each call.
		return new DisabledScreenMapper(this);
	}

	@Override
	protected final Collection<RegisterIdent> getIdentsOfDeviceIdAffectingRegisters() {
		return new HashSet<RegisterIdent>();
	}

	@Override
	protected final List<RegisterItemGroup> getRegisterItemGroups() {
		return new LinkedList<RegisterItemGroup>();
	}

	@Override
	protected final Class<? extends CommProtocol> getDefaultCommProtocolClass() {
		// no default protocol
		return null;
	}

	@Override
	public final Integer getMonitorWarmUpTime() {
		return getOfflineMonitorSetting().getMonitorWarmUpTime();
	}

	public final OfflineMonitorSetting getOfflineMonitorSetting() {
		// The cast holds because the constructor passes an OfflineMonitorSetting to the
		// superclass.
		return (OfflineMonitorSetting) super.getDeviceSetting();
	}
	
	@Override
	public FirmwareVersionAccess getFirmwareVersionAccess() {
		return null;
	}

	public final GctFormat getGctFormat() {
		// 256 entries with 16-bit output values; LinearLookUpTable and GammaModelBasedLookUpTable
		// are built with this format.
		return new GctFormat(256, GctOutputDepth._16BIT);
	}

	private ThermalStabilityHelper getThermalStabilityHelper() {
		if (thermalStabilityHelper == null) {
			thermalStabilityHelper = new ThermalStabilityHelper();
		}
		return thermalStabilityHelper;
	}

	public final void setCalibratedGammaModelData(GammaModelData calibratedGammaModelData) {
		// The cached identifiers were built from the previous calibration data, so they are
		// cleared and rebuilt on the next request.
		this.calibratedGammaModelData = calibratedGammaModelData;
		resetCachedLutIdentifiers();
	}

	@Override
	protected final boolean isLutIdentifierCompletionRequired() {
		return false;
	}
	
	private GammaModelData calibratedGammaModelData;

	/**
	 * Created lazily by getThermalStabilityHelper.
	 */
	private ThermalStabilityHelper thermalStabilityHelper;

	/**
	 * Created lazily by getDisplayResponseFunctionMap and keyed by the state returned from each
	 * function's getLuminanceCorrectionState.
	 */
	private Map<LuminanceCorrectionState, DisplayResponseFunction> displayResponseFunctionMap;

}
