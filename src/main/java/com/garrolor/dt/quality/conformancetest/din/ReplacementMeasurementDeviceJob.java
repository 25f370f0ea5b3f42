/*
 * Runs a conformance-test job that takes luminance readings with a measurement device other than
 * the first one seen, and stores one ReplacementMeasurements record per device in the job result.
 * initialize records the first device's info, and the status and suitability checks reject that
 * device, devices already measured, and unsuitable device types. setMeasurementStep creates a
 * fresh record and shows the test pattern, the subjob listeners fill it in, and
 * setMeasurementsFinished appends it to the result and returns to START. Connection, suitability
 * and already-measured answers are cached in nullable Boolean fields and cleared whenever a
 * MeasurementDevice becomes the selected comm device.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commdevice.api.SelectedCommDeviceChangedEvent;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.lang.NavigatableArrayList;
import com.garrolor.dt.commons.lang.NavigatableList;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestDialogType;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;
import com.garrolor.dt.commons.quality.data.conformancetest.api.MonitorApplicationClass;
import com.garrolor.dt.commons.quality.data.conformancetest.din.ReplacementMeasurementDeviceJobData;
import com.garrolor.dt.commons.quality.data.conformancetest.din.ReplacementMeasurements;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.sequel.api.SequelLuminanceMeter;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.AbstractTpSquare;
import com.garrolor.dt.patgen.testpattern.TpSquare;
import com.garrolor.dt.patgen.testpattern.din.TpLuminanceUniformityCheck;
import com.garrolor.dt.quality.conformancetest.api.AbstractMeasurementJob;
import com.garrolor.dt.quality.conformancetest.api.DeviceContext;
import com.garrolor.dt.quality.conformancetest.api.MeasurementSubjobSetting;

public class ReplacementMeasurementDeviceJob
							extends	AbstractMeasurementJob<ReplacementMeasurementDeviceJobSetting> {
	
	/**
	 * Listener for a change of CommDevice
	 */
	private final EventListener<SelectedCommDeviceChangedEvent> commDeviceChangedEventListener = new EventListener<SelectedCommDeviceChangedEvent> () {
	
		@Override
		public void onEventFired ( SelectedCommDeviceChangedEvent event ) {
			// Only a newly selected measurement device clears the cached flags, so the next status
			// or suitability query re-reads the new device.
			if ( event.getCommDevice() instanceof MeasurementDevice) {
				resetBufferedValues();
			}
		}
		
	};
	
	/**
	 * Lazily computed by isCurrentMeasurementDeviceSuitable; null means not yet computed or
	 * cleared by resetBufferedValues.
	 */
	private Boolean currentMeasurementDeviceSuitable;
	
	/**
	 * The current replacement measurements object that contains the results.
	 */
	private ReplacementMeasurements currentReplacementMeasurements;
	
	/**
	 * The current step the job is in.
	 */
	private ReplacementMeasurementDeviceStep currentStep = ReplacementMeasurementDeviceStep.START;
	
	/**
	 * Set by the first initialize call only; a device whose info equals this one counts as the
	 * initial device and is refused as a replacement.
	 */
	private MeasurementDeviceInfo initialMeasurementDeviceInfo;
	
	/**
	 * Flag to remember if a device is connected
	 */
	private Boolean measurementDeviceConnected;
	
	/**
	 * Flag to remember if measurements for the current device exits.
	 */
	private Boolean measurementsExistForCurrentDevice;
	
	
	public ReplacementMeasurementDeviceJob ( ReplacementMeasurementDeviceJobSetting jobSetting,
																		 PatternGenerator patternGenerator,
																		 DeviceContext deviceContext,
																		 ConformanceTestEvaluationContext evaluationContext ) {
		super ( jobSetting, patternGenerator, deviceContext, evaluationContext );
		// Registers the listener with the shared event manager so that selecting another
		// measurement device invalidates the cached flags.
		EventManagerBean.instance().addEventListener ( SelectedCommDeviceChangedEvent.class, commDeviceChangedEventListener );
	}
	
	public final ReplacementMeasurementDeviceStep getCurrentStep() {
		return currentStep;
	}
	
	/**
	 * Checks run in a fixed order and the first match picks the message; the initial-device check
	 * comes before monitor support, so the initial device on an unsupported monitor reports as the
	 * initial device, while suitability fails either way.
	 */
	public final String getDeviceStatusString() throws ResourceException {
		if ( getMeasurementDevice() == null || ! isMeasurementDeviceConnected() ) {
			return MessageFormat.getMessage ( "conformanceTest.referenceMeasurements.noDeviceConnected" );
		} else {
			final String deviceName = getMeasurementDeviceInfo().getDeviceName();
			final String serialNumber = getMeasurementDeviceInfo().getSerialNumberString();
			if ( isInitialDeviceConnected() ) {
				return MessageFormat.getMessage ( "conformanceTest.referenceMeasurements.deviceStatusInitialDevice", deviceName, serialNumber );
			} else {
				if ( ! isMonitorSupported() ) {
					return MessageFormat.getMessage ( "conformanceTest.referenceMeasurements.deviceStatusMonitorNotSupported", deviceName );
				} else {
					if ( doMeasurementsExistForCurrentDevice() ) {
						return MessageFormat.getMessage ( "conformanceTest.referenceMeasurements.deviceStatusMeasurementsExist", deviceName, serialNumber );
					} else {
						// A SequelLuminanceMeter is accepted only for monitor class DIN_B; for any
						// other class the spot-meter message is shown instead.
						if ( getMeasurementDevice() instanceof SequelLuminanceMeter && ! getEvaluationContext().getMonitorApplicationClass().equals( MonitorApplicationClass.DIN_B )) {
							return MessageFormat.getMessage ( "conformanceTest.referenceMeasurements.deviceStatusSpotmeterNeeded", deviceName );
						} else {
							return MessageFormat.getMessage ( "conformanceTest.referenceMeasurements.deviceStatusNoMeasurementsExist", deviceName, serialNumber );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Requires a non-null measurement device; callers check getMeasurementDevice() for null before
	 * calling this.
	 */
	public final MeasurementDeviceInfo getMeasurementDeviceInfo() throws ResourceException {
		return getMeasurementDevice().getMeasurementDeviceInfo();
	}
	
	@Override
	public final String getViewId() {
		// isVeilLuminanceStep comes from the base class; during that step the veil-luminance
		// dialog view replaces the configured dialog type.
		if ( isVeilLuminanceStep() ) {
			return ConformanceTestDialogType.VEIL_LUMINANCE_MEASUREMENT.getViewId();
		} else {
			return getJobSetting().getDialogType().getViewId();
		}
	}
	
	/**
	 * Needs to be called to initialize the right measurement device to measure with in this job.
	 * @throws ResourceException
	 */
	@Override
	public final void initialize() throws ResourceException {
		// Later calls keep the stored info, so the reference stays the first device even after
		// another device is selected.
		if ( getInitialMeasurementDeviceInfo() == null ) {
			final MeasurementDeviceInfo deviceInfo = getMeasurementDevice().getMeasurementDeviceInfo();
			setInitialMeasurementDeviceInfo ( deviceInfo );
		}
	}
	
	@Override
	public final boolean isBackButtonRendered() {
		return isPreviousSubjobAvailable();
	}
	
	/**
	 * Computed once and then reused until resetBufferedValues clears it.
	 */
	public final boolean isCurrentMeasurementDeviceSuitable() throws ResourceException {
		if ( currentMeasurementDeviceSuitable == null ) {
			currentMeasurementDeviceSuitable = determineCurrentMeasurementDeviceSuitable();
		}
		return currentMeasurementDeviceSuitable;
	}
	
	public final void setCurrentStep ( ReplacementMeasurementDeviceStep currentStep ) {
		this.currentStep = currentStep;
	}
	
	public final void setDetectionStep() {
		setCurrentStep ( ReplacementMeasurementDeviceStep.DETECT_DEVICE );
	}
	
	/**
	 * Appends the record to the result, then drops it so the next run starts a new one, and clears
	 * the cache so this device now reports that measurements exist; finally it returns to START
	 * and turns off device placement.
	 */
	public final void setMeasurementsFinished() throws ResourceException {
		getReplacementMeasurementDeviceJobData().addReplacementMeasurements ( getCurrentReplacementMeasurements() );
		currentReplacementMeasurements = null;
		resetBufferedValues();
		restartMeasurement();
		setStartStep();
		getPatternGenerator().setMeasurementDevicePlacementActive ( false );
	}
	
	/**
	 * Resets the controller and subjobs, then creates a new record bound to the current device's
	 * info, before the step switches and the pattern is shown.
	 */
	public final void setMeasurementStep() throws ResourceException {
		resetMeasurementController();
		resetSubJobs();
		initializeCurrentReplacementMeasurements();
		setCurrentStep ( ReplacementMeasurementDeviceStep.MEASURE );
		showTestpattern ( true );
		getPatternGenerator().setMeasurementDevicePlacementActive ( true );
	}
	
	public final void setStartStep() {
		setCurrentStep ( ReplacementMeasurementDeviceStep.START );
	}
	
	@Override
	protected final ConformanceTestJobData createResult() {
		return new ReplacementMeasurementDeviceJobData();
	}
	
	@Override
	protected final NavigatableList<MeasurementSubjobSetting> createSubjobs() {
		// Each subjob has a test pattern and a listener that writes its reading into the current
		// record; with a SequelLuminanceMeter the list holds three subjobs (measureWhite,
		// measureBlack, showResults), otherwise four with measureVeilLuminanceStep before
		// showResults.
		final NavigatableList <MeasurementSubjobSetting> subjobList = new NavigatableArrayList<MeasurementSubjobSetting>();
		
		// MAX AND MIN LUMINANCE SUBJOBS
		final ColorValue testcolor1 = ColorValue.WHITE;
		final ColorValue background1 = ColorValue.BLACK;
		TpSquare testpattern1 = new TpSquare ( testcolor1, background1, AbstractTpSquare.getDefaultSizePercentage(), MeasurementSquarePosition.CENTER );
		subjobList.add ( new MeasurementSubjobSetting ( "measureWhite", testpattern1, new ResultListener<LuminanceValue>() {
			
			@Override
			public void applyResult ( final LuminanceValue luminanceValue ) throws ResourceException {
				// The white reading is used twice: as maximum luminance for contrast and for veil
				// luminance; an event then announces it.
				getCurrentReplacementMeasurements().getMaxContrastJobData().setLuminanceMax ( luminanceValue );
				getCurrentReplacementMeasurements().getVeilLuminanceJobData().setLuminanceMax ( luminanceValue );
				EventManagerBean.instance().raiseEvent ( new MaxLuminanceMeasuredEvent ( luminanceValue ) );
			}
		} ));
		final ColorValue testcolor2 = ColorValue.BLACK;
		final ColorValue background2 = ColorValue.BLACK;
		TpSquare testpattern2 = new TpSquare ( testcolor2, background2, AbstractTpSquare.getDefaultSizePercentage(), MeasurementSquarePosition.CENTER );
		subjobList.add ( new MeasurementSubjobSetting ( "measureBlack", testpattern2, new ResultListener<LuminanceValue>() {
			
			@Override
			public void applyResult ( final LuminanceValue luminanceValue ) throws ResourceException {
				getCurrentReplacementMeasurements().getMaxContrastJobData().setLuminanceMin ( luminanceValue );
			}
		} ));
		
		// VEIL LUMINANCE SUBJOBS
		if ( ! ( getMeasurementDevice() instanceof SequelLuminanceMeter )) {
			final ColorValue testcolor3 = ColorValue.BLACK;
			final ColorValue background3 = ColorValue.BLACK;
			final TpSquare testpattern3 = new TpSquare ( testcolor3, background3, AbstractTpSquare.getDefaultSizePercentage(), MeasurementSquarePosition.CENTER );
			subjobList.add ( new MeasurementSubjobSetting ( "measureVeilLuminanceStep", testpattern3, DistanceMode.DISTANCE, new ResultListener<LuminanceValue>() {
				
				@Override
				public void applyResult ( final LuminanceValue luminanceValue ) throws ResourceException {
					getCurrentReplacementMeasurements().getVeilLuminanceJobData().setVeilLuminance ( luminanceValue );
				}
			} ));
		}
		
		// RESULT SUBJOB
		subjobList.add ( new MeasurementSubjobSetting ( "showResults", new TpLuminanceUniformityCheck(), null ) );
		
		return subjobList;
	}
	
	@Override
	protected final boolean isDefaultInstructionEnabled() {
		return ! isVeilLuminanceStep();
	}
	
	@Override
	protected boolean isPositionCheckNeeded() {
		// A position check is requested only outside the veil step, and only while the base class
		// reports the position as not yet checked.
		if ( ! isVeilLuminanceStep() &&
				! isPositionChecked() ) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected final boolean isTriggeredMeasurementSuitable() {
		return true;
	}
	
	/**
	 * Does nothing here; readings are kept in the current record instead of being cleared.
	 */
	@Override
	protected void resetMeasuredValues() {
		// do nothing
	}
	
	/**
	 * The record is tied to the current device's info, which
	 * determineMeasurementsExistForCurrentDevice later compares against; for DIN_B the veil
	 * luminance starts as an invalid value.
	 */
	private ReplacementMeasurements createReplacementMeasurements() throws ResourceException {
		final ReplacementMeasurements replacementMeasurements = new ReplacementMeasurements( getMeasurementDeviceInfo() );
		if ( getEvaluationContext().getMonitorApplicationClass() == MonitorApplicationClass.DIN_B ) {
		replacementMeasurements.getVeilLuminanceJobData().setVeilLuminance( LuminanceValue.createInvalidValue() );
		}
		return replacementMeasurements;
	}
	
	/**
	 * Each check stops at the first failure; the result is true only for a present, connected
	 * device that supports the monitor, differs from the initial device, has no stored record, and
	 * is not a SequelLuminanceMeter unless the class is DIN_B.
	 */
	private boolean determineCurrentMeasurementDeviceSuitable () throws ResourceException {
		if ( getMeasurementDevice() == null ) {
			return false;
		}
		
		if ( ! isMeasurementDeviceConnected() ) {
			return false;
		}
		
		if ( ! isMonitorSupported() ) {
			return false;
		}
		
		if ( isInitialDeviceConnected() ) {
			return false;
		}
			
		if ( doMeasurementsExistForCurrentDevice() ) {
			return false;
		}
			
		if ( getMeasurementDevice() instanceof SequelLuminanceMeter && ! getEvaluationContext().getMonitorApplicationClass().equals( MonitorApplicationClass.DIN_B ) ) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Compares the device's info with each stored record by equals; if reading the info fails, the
	 * error is logged and the method answers false.
	 */
	private boolean determineMeasurementsExistForCurrentDevice() {
		if ( getMeasurementDevice() == null ) {
			return false;
		}
		
		MeasurementDeviceInfo deviceInfo;
		try {
			deviceInfo = getMeasurementDeviceInfo();
		} catch ( final ResourceException e ) {
			LogHelper.error ( this, "could not read deviceInfo from measurment device" );
			return false;
		}
		
		for ( ReplacementMeasurements replacementMeasurements : getReplacementMeasurementDeviceJobData().getReplacementMeasurementsList() ) {
			if ( deviceInfo.equals ( replacementMeasurements.getMeasurementDeviceInfo() ) ) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean doMeasurementsExistForCurrentDevice() {
		if ( measurementsExistForCurrentDevice == null ) {
			measurementsExistForCurrentDevice = determineMeasurementsExistForCurrentDevice();
		}
		return measurementsExistForCurrentDevice;
	}
	
	/**
	 * Created on demand when null, for example when a listener fires after setMeasurementsFinished
	 * has cleared the field.
	 */
	private ReplacementMeasurements getCurrentReplacementMeasurements() throws ResourceException {
		if ( currentReplacementMeasurements == null ) {
			currentReplacementMeasurements = createReplacementMeasurements();
		}
		return currentReplacementMeasurements;
	}
	
	private MeasurementDeviceInfo getInitialMeasurementDeviceInfo() {
		return initialMeasurementDeviceInfo;
	}
	
	private ReplacementMeasurementDeviceJobData getReplacementMeasurementDeviceJobData() {
		return (ReplacementMeasurementDeviceJobData) getResult();
	}
	
	private void initializeCurrentReplacementMeasurements() throws ResourceException {
		currentReplacementMeasurements = createReplacementMeasurements();
	}
	
	/**
	 * If initialize has not run, the initial info is null and equals returns false, so no device
	 * counts as the initial one.
	 */
	private boolean isInitialDeviceConnected() throws ResourceException {
		if ( getMeasurementDevice() == null ) {
			return false;
		}
		return getMeasurementDeviceInfo().equals ( getInitialMeasurementDeviceInfo() );
	}
	
	/**
	 * Caches checkConnection; requires a non-null device, which callers check first.
	 */
	private boolean isMeasurementDeviceConnected() {
		if ( measurementDeviceConnected == null ) {
			measurementDeviceConnected = getMeasurementDevice().checkConnection();
		}
		return measurementDeviceConnected;
	}
	
	private boolean isMonitorSupported() throws ResourceException {
		return getMeasurementDevice().isMonitorSupported ( getMonitor().getMonitorInfo() );
	}
	
	/**
	 * Clears only the three cached flags; the current record and the initial device info are kept.
	 */
	private void resetBufferedValues() {
		measurementsExistForCurrentDevice = null;
		measurementDeviceConnected = null;
		currentMeasurementDeviceSuitable = null;
	}
	
	private void setInitialMeasurementDeviceInfo ( MeasurementDeviceInfo initialMeasurementDeviceInfo ) {
		this.initialMeasurementDeviceInfo = initialMeasurementDeviceInfo;
	}

}
