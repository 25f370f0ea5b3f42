package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.commons.concurrent.ExecutorServiceBean;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.ScreenParameters;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.monitor.api.ManuallyMappableMonitor;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorMapperBrightnessAccess;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitorSetting;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;
import com.garrolor.dt.patgen.swing.components.FrameGenerator;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * This class handles the manual mapping process of one or more planned monitors
 * that have not been assigned to one or more screen regions.<br>
 * <br>
 * If there are more screen region left than planned monitors, the remaining screen regions are not used any further.<br>
 */
public class ManualMapper {

	/**
	 * This class configures a monitor by showing a certain image on it
	 * sequentially
	 */
	private final class FlasherCallable implements Callable<Void> {

		/** The currently used ManuallyMappableMonitor */
		private final ManuallyMappableMonitor manuallyMappableMonitor;

		/**
		 * The currently used ScreenParameters
		 */
		private final ScreenParameters screenParameters;

		/** Is the flasher cancelled? */
		private boolean stopped;

		/** Exception occured? */
		private boolean exceptionOccurred;

		/**
		 * Null until drawFrame() runs, so disposeFrame() can be called even if drawing never
		 * started.
		 */
		private FrameGenerator frameGenerator;

		/**
		 * Creates a new FlasherCallable for the given manuallyMappableMonitor
		 * 
		 * @param monitor
		 *            The ManuallyMappableMonitor to flash
		 * @param screenParameters
		 *            The {@link ScreenParameters} where to show the image
		 */
		public FlasherCallable(final ManuallyMappableMonitor monitor,
				final ScreenParameters screenParameters) {
			this.manuallyMappableMonitor = monitor;
			this.screenParameters = screenParameters;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Void call() {
			// Only the exception flag is reset per call, so a stop() issued before this callable
			// starts is kept.
			this.exceptionOccurred = false;
			try {
				MonitorMapperBrightnessAccess brightnessAccess = this.manuallyMappableMonitor
						.getMonitorMapperBrightnessAccess();
				Verify.notNull("brightnessAccess", brightnessAccess);

				try {
					// Saved before anything changes so that the finally block can restore it.
					brightnessAccess.saveBrightnessValue();
					drawFrame();
					// do-while switches brightness at least once, even if stop() arrives
					// immediately.
					do {
						brightnessAccess.switchBrightness();
						brightnessAccess.sleepBetweenBrightnessSwitch();
					} while (!isStopped());
				} finally {
					// Set here as well, so a failure also leaves the flasher stopped. setResult()
					// then refuses it and isFlashing() reports false.
					this.stopped = true;
					// The frame is disposed before brightness is restored.
					disposeFrame();
					brightnessAccess.restoreBrightnessValue();
				}
			} catch (ResourceException e) {
				this.exceptionOccurred = true;
				ManualMapper.this.exceptionListener.exceptionOccured(e);
			}
			return null;
		}

		/**
		 * Checks if the flasher is stopped
		 * 
		 * @return True if the flasher is stopped
		 */
		public boolean isStopped() {
			return this.stopped;
		}

		/**
		 * Stops the flasher
		 */
		public synchronized void stop() {
			this.stopped = true;
		}

		private void disposeFrame() {
			if (this.frameGenerator != null)
				this.frameGenerator.dispose();
		}

		private void drawFrame() {
			this.frameGenerator = new FrameGenerator(this.screenParameters
					.getScreenIndex());
			frameGenerator.setVisible(true);
		}

	}

	/** The AutodetectionResult used for mapping */
	private final AutodetectionResult autodetectionResult;

	/**
	 * Instance of ExceptionListener which will be notified about exceptions
	 * occuring in this class
	 */
	private final ExceptionListener exceptionListener;

	/** Future of the submitted flasher */
	private Future<?> flasherFuture;

	/** FlasherCallable */
	private FlasherCallable flasherCallable;

	/**
	 * Offline monitor settings generated for monitors that cannot be mapped
	 * manually.
	 */
	private List<MonitorSetting> generatedOfflineMonitorSettings;

	/** ManuallyMappableMonitor which is currently being mapped */
	private ManuallyMappableMonitor currentManuallyMappableMonitor;

	/** ScreenParameters which is currently being mapped */
	private ScreenParameters currentScreenParameters;

	/** Iterator for available MonitorSettings */
	private Iterator<MonitorSetting> monitorSettingIterator;

	/** Iterator for available ScreenParameters */
	private Iterator<ScreenParameters> screenParametersIterator;

	/** Internal backup of screen parameters */
	private List<ScreenParameters> storedScreenParameters;

	/** Internal backup of monitor settings */
	private List<MonitorSetting> storedMonitorSettings;

	/**
	 * Creates and initializes a new ManualMapper instance for the given
	 * monitorSettings and screenParameters
	 * 
	 * @param autodetectionResults
	 *            The {@link AutodetectionResult} instance
	 * @param exceptionListener
	 *            The {@link ExceptionListener} which will be notified about
	 *            exceptions that might occur in this class. The listener is
	 *            also used by this instance's {@link FlasherCallable}.
	 */
	public ManualMapper(final AutodetectionResult autodetectionResults,
			final ExceptionListener exceptionListener) {
		backupSettings(autodetectionResults.getMappingInfo());
		this.autodetectionResult = autodetectionResults;
		this.exceptionListener = exceptionListener;
		setToNextMappableMonitor();
	}

	/**
	 * Flashes on the to be mapped monitor according to the screen index of the
	 * managed {@link ScreenParameters} instance.
	 * <ul>
	 * <li>First, this {@link ManuallyMappableMonitor}'s
	 * {@link MonitorMapperBrightnessAccess} instance saves the current
	 * brightness value.</li>
	 * <li>Afterwards the desired flash image gets drawn on the area described by
	 * the {@link ScreenParameters#getScreenIndex()}.</li>
	 * <li>Finally, the brightness of that monitor is switched repeatedly until
	 * the flasher is stopped.</li>
	 * </ul>
	 */
	public final synchronized void flash() {
		// A new callable is created on every call. A flasher started by an earlier flash() is not
		// stopped here. Call this only while hasMappableMonitor() is true, because it uses the
		// current monitor and screen parameters.
		this.flasherCallable = new FlasherCallable(
				getCurrentManuallyMappableMonitor(),
				getCurrentScreenParameters());
		this.flasherFuture = ExecutorServiceBean.getInstance().submit(
				this.flasherCallable);
	}

	/**
	 * Checks if there are still free monitors left that are mappable.
	 * 
	 * @return True if there are still free monitors left, otherwise false.
	 */
	public final boolean hasMappableMonitor() {
		return (getCurrentManuallyMappableMonitor() != null);
	}

	/**
	 * Checks if an exception occured while trying to flash a monitor
	 * 
	 * @return True if an exception occured while trying to flash a monitor
	 */
	public final boolean isFlashExceptionOccured() {
		// flasherFuture and flasherCallable are set together in flash(), so the future check also
		// guards the callable.
		return (this.flasherFuture != null && this.flasherCallable.exceptionOccurred);
	}

	/**
	 * Checks if this mapper is flashing
	 * 
	 * @return True if the mapper is currently flashing monitors
	 */
	public final boolean isFlashing() {
		if (isFlashExceptionOccured())
			return false;
		// Requires flash() to have been called, because flasherCallable is null before that.
		return !this.flasherCallable.stopped;
	}

	/**
	 * Indicates a matching result and triggers the next mapping attempt.<br>
	 * <br>
	 * If this sets a monitor to a new screen region that is already assigned to
	 * that monitor, it is not possible to restore the previous assignment.
	 * However, the resetMapping() method can be called to set the initially
	 * found assignment.
	 */
	public final void match() {
		setResult(true);
	}

	/**
	 * Indicates a NON matching result and triggers the next mapping attempt.
	 */
	public final void noMatch() {
		setResult(false);
	}

	/**
	 * Resets this mapper to its initial state where all monitors and screen
	 * regions were free and unused.<br>
	 * <br>
	 * After this call, mapping can be continued again as if this ManualMapper
	 * is a fresh instance.
	 */
	public void resetMapping() {
		// restore MonitorSetting information
		for (final MonitorSetting monitorSetting : this.storedMonitorSettings) {
			// The backups hold the same objects, not copies, so the assignments made on them are
			// cleared here.
			monitorSetting.setScreenIndex(null);
			monitorSetting.setScreenBounds(null);
		}
		// remove auto-generated MonitorSettings
		for (final MonitorSetting autoGeneratedMonitorSetting : getGeneratedOfflineMonitorSettings()) {
			// Offline settings generated by handleUnmappableMonitors() are taken out of the
			// result again.
			getAutodetectionResult().getFoundMonitors().remove(
					autoGeneratedMonitorSetting);
		}
		// restore MappingInfo parameter free monitor settings and screen
		// parameters
		final MappingInfo mappingInfo = getAutodetectionResult()
				.getMappingInfo();
		// Fresh copies are used because later iterator removals alter these lists, and the backups
		// must stay complete for the next reset.
		mappingInfo.setAvailableScreenParameters(new ArrayList<>(
				this.storedScreenParameters));
		mappingInfo.setMonitorSettingsToMap(new ArrayList<>(
				this.storedMonitorSettings));
		// start at the beginning
		this.monitorSettingIterator = null;
		this.screenParametersIterator = null;
		setToNextMappableMonitor();// for the case the mapping was already
									// finished before resetMapping() was called.
	}

	/**
	 * Interprets a received mapping result and triggers the next mapping
	 * attempt.
	 * 
	 * @param match
	 *            <code>true</code>, if the selection must be taken as a match.
	 */
	public final void setResult(boolean match) {
		// Results are accepted only while a flasher is running, which ties each result to exactly
		// one flash().
		if (this.flasherCallable == null) {
			LogHelper.error(this,
					"flash() has not been called yet!");
			return;
		} else if (this.flasherCallable.isStopped()) {
			LogHelper.error(this,
					"flashing has already been stopped (propably because of a previous comm error)!");
			return;
		}
		// Stop and then wait, so the frame is disposed and the brightness restored before the next
		// monitor or screen is tried.
		this.flasherCallable.stop();
		try {
			this.flasherFuture.get();
		} catch (InterruptedException e) {
			LogHelper.debug(this,
					"flasherThread was interrupted");
			// An interrupt while waiting is turned into an unchecked CancellationException. The
			// result is not applied.
			throw new CancellationException(
					"flasherThread was interrupted when trying to get the result.");
		} catch (ExecutionException e) {
			// A failed flasher is only logged, and the result is still applied.
			LogHelper.warn(this, e, e.getMessage());
		}
		if (match) {
			// A match consumes both the monitor and the screen. A non-match keeps the monitor and
			// tries its next free screen.
			assignCurrentValues();
			setToNextMappableMonitor();
		} else
			setNextValues();
	}

	/**
	 * Adapts the names of all measurement devices that are dependant on the
	 * given monitorSetting with regard to their COM port
	 * 
	 * @param monitorSetting
	 *            The MonitorSetting to check the dependent MeasurementDevices
	 *            for
	 */
	private void
			adaptDependantMeasurementDeviceNames(
					final MonitorSetting monitorSetting) {
		for (MeasurementDeviceSetting measurementDeviceSettingCandidate : getAutodetectionResult()
				.getFoundMDevs()) {
			final CommSetting staticCommSettingCandidate = measurementDeviceSettingCandidate
					.getCommSetting();
			if (staticCommSettingCandidate instanceof ProvidedSerialPortSetting) {
				final ProvidedSerialPortSetting mDevCommSetting = (ProvidedSerialPortSetting) staticCommSettingCandidate;
				// Compared by identity: only measurement devices whose port provider is this very
				// setting object are renamed.
				if (mDevCommSetting.getPortProviderSetting() == monitorSetting) {
					measurementDeviceSettingCandidate.resetDeviceName();
				}
			}
		}
	}

	/**
	 * Assigns the current {@link ManuallyMappableMonitor} and
	 * {@link ScreenParameters} objects to the {@link MonitorSetting}. The
	 * assigned objects are also removed from the list of free and unassigned
	 * {@link MonitorSetting} or {@link ScreenParameters} objects afterwards.
	 */
	private void assignCurrentValues() {

		// Both removals below rely on the monitor and screen iterators having last returned
		// exactly the current monitor and the current screen parameters.
		MonitorSetting monitorSetting = getCurrentManuallyMappableMonitor()
				.getDeviceSetting();

		monitorSetting.setScreenIndex(getCurrentScreenParameters()
				.getScreenIndex(), true);
		monitorSetting.setScreenBounds(getCurrentScreenParameters()
				.getScreenRectangle());

		adaptDependantMeasurementDeviceNames(monitorSetting);

		// remove from lists
		getMonitorSettingIterator(false).remove();
		getScreenParametersIterator(false).remove();
	}

	/**
	 * Backups the settings of this ManualMapper
	 * 
	 * @param mappingInfo
	 *            The MappingInfo containing the planned monitors to backup
	 */
	private void backupSettings(final MappingInfo mappingInfo) {
		// These are shallow copies of the two lists, so later removals from MappingInfo do not
		// shrink them.
		this.storedScreenParameters = new ArrayList<>();
		for (ScreenParameters screenParameters : mappingInfo
				.getAvailableScreenParameters()) {
			this.storedScreenParameters.add(screenParameters);
		}
		this.storedMonitorSettings = new ArrayList<>();
		for (MonitorSetting mappableMonitorSetting : mappingInfo
				.getMonitorSettingsToMap()) {
			this.storedMonitorSettings.add(mappableMonitorSetting);
		}
	}

	/**
	 * Get the {@link AutodetectionResult} instance
	 * 
	 * @return The {@link AutodetectionResult} instance
	 */
	private AutodetectionResult getAutodetectionResult() {
		return this.autodetectionResult;
	}

	/**
	 * Get the {@link ManuallyMappableMonitor} instance currently managed by
	 * this {@link ManualMapper} instance.
	 * 
	 * @return See brief description.
	 */
	private ManuallyMappableMonitor getCurrentManuallyMappableMonitor() {
		return this.currentManuallyMappableMonitor;
	}

	/**
	 * Get the {@link ScreenParameters} instance currently managed by this
	 * {@link ManualMapper} instance.
	 * 
	 * @return See brief description.
	 */
	private ScreenParameters getCurrentScreenParameters() {
		return this.currentScreenParameters;
	}

	/**
	 * Get the list of {@link MonitorSetting} objects that are generated
	 * dynamically.
	 * 
	 * @return See brief description.
	 */
	private List<MonitorSetting> getGeneratedOfflineMonitorSettings() {
		if (this.generatedOfflineMonitorSettings == null)
			this.generatedOfflineMonitorSettings = new ArrayList<>();
		return this.generatedOfflineMonitorSettings;
	}

	/**
	 * Get the {@link MappingInfo} instance
	 * 
	 * @return The {@link MappingInfo} instance
	 */
	private MappingInfo getMappingInfo() {
		return getAutodetectionResult().getMappingInfo();
	}

	/**
	 * Get or create a new {@link Iterator} for the {@link MonitorSetting}
	 * instances stored in the {@link MappingInfo}.
	 * 
	 * @param reset
	 *            Set to <code>true</code> to enforce a new {@link Iterator}
	 *            being returned
	 * @return The {@link Iterator} for the monitor settings to map
	 */
	private Iterator<MonitorSetting> getMonitorSettingIterator(
			final boolean reset) {

		// The iterator is kept across calls, and that keeps the walk position between mapping
		// attempts. It is invalid once the list is replaced or changed other than through it.
		if (reset || (this.monitorSettingIterator == null)) {

			this.monitorSettingIterator = getMappingInfo()
					.getMonitorSettingsToMap().iterator();
		}
		return this.monitorSettingIterator;
	}

	/**
	 * Get or create a new {@link Iterator} for the {@link ScreenParameters}
	 * instances stored in the {@link MappingInfo}.
	 * 
	 * @param reset
	 *            Set to <code>true</code> to enforce a new {@link Iterator}
	 *            being returned
	 * @return The {@link Iterator} for the screen parameters to map
	 */
	private Iterator<ScreenParameters> getScreenParametersIterator(
			final boolean reset) {

		if (reset || (this.screenParametersIterator == null)) {

			this.screenParametersIterator = getMappingInfo()
					.getAvailableScreenParameters().iterator();
		}
		return this.screenParametersIterator;
	}

	/**
	 * Searches for MonitorSettings to map that are of the type
	 * {@link EizoDtMonitorSetting}, sets their screen index to null and removes
	 * them from the monitors to map. Based on the remaining available screen
	 * parameters, additional OfflineMonitorSettings are generated.
	 */
	private void handleUnmappableMonitors() {

		int externalMonitorCount = 0;

		// A fresh iterator, because this pass must see every remaining monitor.
		Iterator<MonitorSetting> tmpMonitorSettingIterator = getMonitorSettingIterator(true);

		while (tmpMonitorSettingIterator.hasNext()) {
			MonitorSetting monitorSetting = tmpMonitorSettingIterator.next();
			// EizoDtMonitorSetting entries lose their screen index and are taken out of manual
			// mapping.
			if (monitorSetting instanceof EizoDtMonitorSetting) {
				monitorSetting.setScreenIndex(null, true);
				tmpMonitorSettingIterator.remove();
				externalMonitorCount++;
			}
		}

		int availableScreenParameterCount = getMappingInfo()
				.getAvailableScreenParameters().size();

		// One offline setting per removed monitor, capped by the free screens. For example, 3
		// removed and 2 free screens gives 2 generated settings.
		for (int i = 0; i < externalMonitorCount; i++) {

			if (availableScreenParameterCount > 0) {

				MonitorSetting monitorSetting = new OfflineMonitorSetting();
				getAutodetectionResult().add(monitorSetting);
				getGeneratedOfflineMonitorSettings().add(monitorSetting);
				// Adding after the loop leaves the cached iterator stale. mapRemainingMonitors()
				// requests new iterators right after this.
				getMappingInfo().addMonitorSettingToMap(monitorSetting);
				availableScreenParameterCount--;
			}
		}
	}

	/**
	 * Assigns the remaining screen parameters to all monitors that have not
	 * been mapped yet, in list order.<br>
	 * <br>
	 * If there are more monitors than screen parameters, an error is logged
	 * and the remaining monitors get screen index 0 without screen bounds.
	 */
	private void mapRemainingMonitors() {
		// Must run first: it changes the monitor list that the new iterators below walk.
		handleUnmappableMonitors();
		Iterator<MonitorSetting> tmpMonitorSettingIterator = getMonitorSettingIterator(true);
		Iterator<ScreenParameters> tmpScreenParametersIterator = getScreenParametersIterator(true);

		while (tmpMonitorSettingIterator.hasNext()) {

			Rectangle screenRectangle = null;
			ScreenIndex screenIndex;
			// Screens are paired with monitors in list order.
			if (tmpScreenParametersIterator.hasNext()) {
				ScreenParameters tmpScreenParameters = tmpScreenParametersIterator
						.next();
				screenIndex = tmpScreenParameters.getScreenIndex();
				screenRectangle = tmpScreenParameters.getScreenRectangle();
				tmpScreenParametersIterator.remove();
			} else {
				LogHelper
						.error(this,
								"more monitors than screen parameters left for mapping. this is probably an error.");
				// Fallback when screens run out: index 0 and null bounds.
				screenIndex = new ScreenIndex(Integer.valueOf(0));
			}

			MonitorSetting monitorSetting = tmpMonitorSettingIterator
					.next();
			monitorSetting.setScreenIndex(screenIndex, true);
			monitorSetting.setScreenBounds(screenRectangle);
			tmpMonitorSettingIterator.remove();
		}
	}

	/**
	 * Set the {@link ScreenParameters} instance managed by this
	 * {@link ManualMapper}
	 * 
	 * @param screenParameters
	 *            The {@link ScreenParameters} instance to manage
	 */
	private void setCurrentScreenParameters(
			final ScreenParameters screenParameters) {
		this.currentScreenParameters = screenParameters;
	}

	/**
	 * Fetches the next {@link ScreenParameters} instance to get mapped. If
	 * there are no further {@link ScreenParameters} instances left to map, a
	 * new {@link ManuallyMappableMonitor} instance will get fetched.
	 * 
	 * @return <code>true</code> if there is another {@link ManuallyMappableMonitor}
	 *         object to map afterwards, otherwise <code>false</code>.
	 */
	private boolean setNextValues() {

		// Next screen for the same monitor. Once its screens are exhausted, this moves on to the
		// next monitor. The unmatched monitor stays in the list and is later mapped automatically.
		if (getScreenParametersIterator(false).hasNext()) {

			setCurrentScreenParameters(getScreenParametersIterator(false)
					.next());
			return true;
		}

		if (setToNextMappableMonitor()) {

			return true;
		}
		return false;
	}

	/**
	 * Fetches the first {@link ScreenParameters} object from a complete list of
	 * free {@link ScreenParameters} objects to assign to the current
	 * {@link ManuallyMappableMonitor}
	 * 
	 * @return <code>true</code> if there was at least one {@link ScreenParameters}
	 *         object left to assign to the current {@link ManuallyMappableMonitor}.
	 */
	private boolean setToFirstScreenIndex() {

		// Restarts from the first free screen for each new monitor, so screens rejected for
		// earlier monitors are offered again.
		if (getScreenParametersIterator(true).hasNext()) {

			setCurrentScreenParameters(getScreenParametersIterator(false)
					.next());
			return true;
		}
		return false;
	}

	/**
	 * This method fetches the next mappable monitor that is still free. Mappable monitors have to implement the {@link ManuallyMappableMonitor}.
	 * If none is left, the remaining monitors are mapped automatically.
	 * 
	 * @return <code>true</code> if there was another {@link ManuallyMappableMonitor}
	 *         left to map afterwards, otherwise <code>false</code>.
	 */
	private boolean setToNextMappableMonitor() {
		Monitor monitor;
		do {
			if (!getMonitorSettingIterator(false).hasNext()) {
				// Reached when no monitor is left, including an empty list at construction. All
				// remaining monitors are then assigned automatically.
				this.currentManuallyMappableMonitor = null;
				setCurrentScreenParameters(null);
				mapRemainingMonitors();
				return false;
			}
			MonitorSetting monitorSetting = getMonitorSettingIterator(
					false).next();
			monitor = monitorSetting.getMonitor();

		} while (!(monitor instanceof ManuallyMappableMonitor));

		// The current monitor is set only when a free screen exists for it. Otherwise the
		// remaining monitors are assigned automatically.
		if (setToFirstScreenIndex()) {
			this.currentManuallyMappableMonitor = (ManuallyMappableMonitor) monitor;
			return true;
		}
		this.currentManuallyMappableMonitor = null;
		setCurrentScreenParameters(null);
		mapRemainingMonitors();
		return false;
	}
}
