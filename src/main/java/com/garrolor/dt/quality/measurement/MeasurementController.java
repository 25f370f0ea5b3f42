package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.testpattern.AdaptableMeasurementPattern;

import java.util.concurrent.ExecutionException;

/**
 * Controller von Seiten, die Messungen durchführen.
 */
public interface MeasurementController {
	/** @see MeasurementProgressUpdater#isMeasurementFinished() */
	boolean isMeasurementFinished();

	/**
	 * Liefer die Anzeige für "Beim Messen ist ein Fehler aufgetreten"
	 * @return Anzeige "Beim Messen ist ein Fehler aufgetreten"
	 * @see MeasurementWrongPositionDetector#isWrongPositionDetected()
	 */
	boolean isWrongPositionDetected();

	/**
	 * Sets the flag that isWrongPositionDetected() returns, which drives the "Beim Messen ist ein
	 * Fehler aufgetreten" display. It is passed in from outside, so it stays as set until it is
	 * set again.
	 */
	void setWrongPositionDetected(boolean wrongPositionDetected);

	/**
	 * @see MeasurementController#getMeasurementInstruction()
	 * @see MeasurementInstructionProvider#getMeasurementInstruction()
	 * @return the measurementInstruction that is either a freetext or an id for a language property
	 */
	String getMeasurementInstruction();

	/**
	 * @see MeasurementController#isDefaultInstructionEnabled()
	 * @see MeasurementInstructionProvider#isDefaultInstructionEnabled()
	 * @return true if the default instruction should be shown
	 */
	boolean isDefaultInstructionEnabled();

	/**
	 * @see MeasurementStrategyProvider#isStationaryMeasurementDevice()
	 * @return true if the measurement device position is stationary
	 */
	public boolean isStationaryMeasurementDevice();

	/**
	 * @param lv
	 * @param measurementPattern
	 * @throws ResourceException if there is a ResourceException
	 * @return true if the CorrectPositionMeasurementDevice reports the right position
	 */
	public boolean checkCorrectPosition(final LuminanceValue lv, final AdaptableMeasurementPattern measurementPattern) throws ResourceException;

	/**
	 * Starts the measurement or cancels it when enabled.
	 * @see MeasurementProgressUpdater#isCancelMeasurementEnabled()
	 */
	String measure() throws ResourceException;

	/**
	 * Cancels the measurement, stops the measurement for one pattern and reinitializes the lut for further measurements.
	 * @see MeasurementProgressUpdater#isCancelMeasurementEnabled()
	 */
	String cancelMeasurement() throws ResourceException;

	/**
	 * Wechsel zur vorherigen Seite
	 * @see MeasurementProgressUpdater#isBackEnabled()
	 */
	String backAction() throws ResourceException;

	/**
	 * Startet die aktuelle Messutng neu
	 * @see MeasurementProgressUpdater#isRestartMeasurementEnabled()
	 */
	String restartMeasurement() throws ResourceException;

	/** @see MeasurementProgressUpdater#isCancelMeasurementRendered() */
	boolean isCancelButtonRendered();

	/** @see MeasurementProgressUpdater#isBackRendered() */
	boolean isBackButtonRendered();

	/** @see MeasurementProgressUpdater#isRestartMeasurementRendered() */
	boolean isRestartButtonRendered();

	/** @see MeasurementUITrigger#getMeasureButtonId() */
	String getMeasureButtonId();

	/** @see MeasurementUITrigger#getMeasureButtonLabelId() */
	String getMeasureButtonLabelId();

	/**
	 * Indicates whether a triggered measurement should be started or not
	 * @return a value indicating the active status
	 * @see #startTriggeredMeasurement()
	 * @see #triggeredMeasurementPollAction()
	 */
	boolean isTriggeredMeasurementActive();

	/**
	 * Indicates if the triggered measurement is currently available
	 * @return a value indicating the availability
	 * @see #startTriggeredMeasurement()
	 * @see #triggeredMeasurementPollAction()
	 */
	boolean isTriggeredMeasurementAvailable();

	/**
	 * Starts a triggered measurement
	 * @see #isTriggeredMeasurementActive()
	 * @see #isTriggeredMeasurementAvailable()
	 * @see #triggeredMeasurementPollAction()
	 */
	void startTriggeredMeasurement();

	/**
	 * Tries to finish the triggered measurement.
	 * @return the HTML page selector to jump to after this poll was performed
	 * @throws ExecutionException if the triggered measurement failed with an execution exception.
	 * @see #isTriggeredMeasurementActive()
	 * @see #isTriggeredMeasurementAvailable()
	 * @see #startTriggeredMeasurement()
	 */
	String triggeredMeasurementPollAction() throws ExecutionException;

	/**
	 * Cancels the triggered measurement.
	 * A canceled measurement will not be stopped and its stop call will not be invoked.
	 * @see TriggeredMeasurement#isCanceled()
	 */
	void cancelTriggerThread();

	/**
	 * @see MeasurementController#isTriggerCallableCanceled()
	 * @see TriggeredMeasurement#isCanceled()
	 * @return true if the TriggerCallable has been cancled
	 */
	boolean isTriggerCallableCanceled();
}
