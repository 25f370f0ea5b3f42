package com.garrolor.dt.quality.monitor;

import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.environment.VideoSource;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.quality.data.QualityDataDAO;
import com.garrolor.dt.commons.quality.data.QualityDataDAOBean;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Für Eingeschränkt Kalibriert.
 * Hier kann kontrolliert werden ob seit der letzten Kalibrierung Änderungen am Monitor vorgenommen wurden.
 * Auffäliligste fällt hier der Format-Change auf und dass Farbabstimmungen im Monitor vorgenommen wurden.
 */
public class ChangedMonitorSetupHelper {
	/**
	 * Cached results: null means not yet computed. resetCachedValues() clears these, except
	 * videoSourceChange.
	 */
	private List<ChangedSetupItem> changedRegisterValues;
	private LutNumber[] lutNumbers;
	private final Monitor monitor;
	private Map<CalibrationData, List<LutNumber>> newestCalibrationDataMap;
	private VideoSourceChange videoSourceChange;

	/**
	 * Pairs a register value stored at calibration with the value read from the monitor now.
	 */
	public static final class ChangedRegisterValues {
		private final RegisterValue<?> currentValue;
		private final RegisterValue<?> originalValue;

		private ChangedRegisterValues(final RegisterValue<?> originalValue, final RegisterValue<?> currentValue) {
			this.originalValue = originalValue;
			this.currentValue = currentValue;
		}

		/**
		 * @return the current register value
		 */
		public RegisterValue<?> getCurrentValue() {
			return this.currentValue;
		}

		/**
		 * @return the original register value
		 */
		public RegisterValue<?> getOriginalValue() {
			return this.originalValue;
		}
	}

	/**
	 * One item per calibration record, holding every LUT number that shares that record.
	 */
	public static final class ChangedSetupItem {
		private final List<LutNumber> lutNumberList;
		private final List<ChangedRegisterValues> values;

		private ChangedSetupItem(final List<LutNumber> lutNumbers, final List<ChangedRegisterValues> values) {
			this.lutNumberList = lutNumbers;
			this.values = values;
		}

		/**
		 * @return the lut numbers for which the values have been changed
		 */
		public List<LutNumber> getLutNumberList() {
			return this.lutNumberList;
		}

		/**
		 * @return the values
		 */
		public List<ChangedRegisterValues> getValues() {
			return this.values;
		}
	}

	/**
	 * @param monitor the monitor
	 */
	public ChangedMonitorSetupHelper(final Monitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * @return the changed register values since the last calibration
	 * @throws ResourceException
	 */
	public List<ChangedSetupItem> getChangedRegisterValues() throws ResourceException {
		// Computed once. A record without differing registers adds no item, so an empty list means
		// nothing changed.
		if (this.changedRegisterValues == null) {
			this.changedRegisterValues = new ArrayList<ChangedMonitorSetupHelper.ChangedSetupItem>();

			for (final CalibrationData calibrationData : getNewestCalibrationDataMap().keySet()) {
				final List<ChangedRegisterValues> changedRegisterValueList = new ArrayList<ChangedMonitorSetupHelper.ChangedRegisterValues>();
				for (final RegisterValue<?> originalValue : calibrationData.getRegisterValueMap().values()) {
					// Each stored register is read live from the monitor, so each call does one
					// device read per register.
					final RegisterValue<?> currentValue = getMonitor().getRegister(originalValue.getRegisterIdent()).getRegisterValue();
					if (!originalValue.equals(currentValue)) {
						changedRegisterValueList.add(new ChangedRegisterValues(originalValue, currentValue));
					}
				}
				if (!changedRegisterValueList.isEmpty()) {
					this.changedRegisterValues.add(new ChangedSetupItem(getNewestCalibrationDataMap().get(calibrationData), changedRegisterValueList));
				}
			}
		}
		return this.changedRegisterValues;
	}

	/**
	 * @param lutNumber the used lutNumber
	 * @return the current register values for this lutNumber
	 * @throws ResourceException on errors in the resource manager
	 */
	public final List<RegisterValue<?>> getCurrentRegisterValuesForLutNumber(final LutNumber lutNumber) throws ResourceException {
		final List<RegisterValue<?>> registerValues = new ArrayList<RegisterValue<?>>();
		// If the LUT belongs to no changed item, the result is an empty list.
		for (final ChangedRegisterValues values : getChangedRegisterValuesForLutNumber(lutNumber)) {
			registerValues.add(values.getCurrentValue());
		}
		return registerValues;
	}

	/**
	 * @return the lutNumbers that must be calibrated later
	 */
	public LutNumber[] getLutNumbers() {
		// Uses only the active LUT when one is reported, otherwise all LUTs. On ResourceException
		// the numbers gathered so far, possibly none, are cached and not looked up again until
		// reset.
		if (this.lutNumbers == null) {
			final List<LutNumber> lutNumberList = new ArrayList<LutNumber>();
			try {
				final LutIdentifier activeLutIdentifier = LutAccessHelper.getActiveLutIdentifier(getMonitor());
				if (activeLutIdentifier == null) {
					for (final LutIdentifier lutIdentifier : LutAccessHelper.getLutIdentifiers(getMonitor())) {
						lutNumberList.add(lutIdentifier.getLutNumber());
					}
				} else {
					lutNumberList.add(activeLutIdentifier.getLutNumber());
				}
			} catch (final ResourceException e) {
				LogHelper.warn(this, e, "error getting lutNumbers");
			}
			this.lutNumbers = lutNumberList.toArray(new LutNumber[lutNumberList.size()]);
		}
		return this.lutNumbers;
	}

	/**
	 * @return true if the current videoSource differs from the old videoSource
	 * @throws ResourceException on errors in the resource manager
	 */
	public boolean isVideoSourceChanged() throws ResourceException {
		// Both sides are UNKNOWN when nothing is known, which counts as unchanged.
		return !getVideoSourceChange().getOldSource().equals(getVideoSourceChange().getNewSource());
	}

	/**
	 * @return the newest videoSource change
	 * @throws ResourceException on errors in the resource manager
	 */
	public final VideoSourceChange getVideoSourceChange() throws ResourceException {
		// Stays UNKNOWN/UNKNOWN if the current source is unknown or no record has a known source.
		// With several records, the last one in HashMap iteration order wins.
		if (this.videoSourceChange == null) {
			final VideoSource currentSource = getMonitor().getTiming().getVideoSource();
			this.videoSourceChange = new VideoSourceChange(VideoSource.UNKNOWN, VideoSource.UNKNOWN);

			if (!currentSource.equals(VideoSource.UNKNOWN)) {
				for (final CalibrationData data : getNewestCalibrationDataMap().keySet()) {
					final VideoSource calibrationSource = data.getMonitorInfo().getTiming().getVideoSource();
					if ((calibrationSource != null) && !calibrationSource.equals(VideoSource.UNKNOWN)) {
						this.videoSourceChange = new VideoSourceChange(calibrationSource, currentSource);
					}
				}
			}
		}
		return this.videoSourceChange;
	}

	/**
	 * @return true if the monitor setup was changed since the last calibration
	 * @throws ResourceException on errors in the resource manager
	 */
	public boolean isMonitorSetupChangedSinceCalibration() throws ResourceException {
		return !getChangedRegisterValues().isEmpty();
	}

	/**
	 * resets the cached helper values to allow recalculation
	 */
	public void resetCachedValues() {
		// videoSourceChange is not cleared here.
		this.changedRegisterValues = null;
		this.lutNumbers = null;
		this.newestCalibrationDataMap = null;
	}

	/**
	 * resets all changed register values
	 * @throws ResourceException on errors in the resource manager
	 */
	public void resetCurrentLutToCalibrationValues() throws ResourceException {
		// Only the active LUT is restored. Each register is set and then programmed on its own.
		final LutNumber lutNumber = LutAccessHelper.getActiveLutNumber(getMonitor());
		for (final ChangedRegisterValues values : getChangedRegisterValuesForLutNumber(lutNumber)) {
			final RegisterValue<?> originalValue = values.getOriginalValue();
			final RegisterIdent ident = originalValue.getRegisterIdent();
			final Register register = getMonitor().getRegister(ident);
			register.setValue(originalValue.getValue());
			register.prog();
		}
		// Forces the next query to reread the monitor. The LUT numbers and calibration map stay
		// cached.
		this.changedRegisterValues = null;
	}

	/**
	 * setzt die lutNumbers direkt für den Fall, dass Lookup wegfällt
	 * @param lutNumbers
	 */
	public void setLutNumbers(final LutNumber... lutNumbers) {
		// Must be set before the calibration map is first built, because that map is cached.
		// resetCachedValues() discards numbers set here.
		this.lutNumbers = lutNumbers;
	}

	protected final QualityDataDAO getQualityDataDAO() {
		return QualityDataDAOBean.instance();
	}

	private List<ChangedRegisterValues> getChangedRegisterValuesForLutNumber(final LutNumber lutNumber) throws ResourceException {
		for (final ChangedSetupItem item : getChangedRegisterValues()) {
			// The first item that lists the LUT wins.
			if (item.getLutNumberList().contains(lutNumber)) {
				return item.getValues();
			}
		}
		return new ArrayList<ChangedRegisterValues>();
	}

	private Monitor getMonitor() {
		return this.monitor;
	}

	private Map<CalibrationData, List<LutNumber>> getNewestCalibrationDataMap() throws ResourceException {
		if (this.newestCalibrationDataMap == null) {
			// Fetches the newest calibration data per LUT for this host and device.
			final Map<LutNumber, CalibrationData> map = getQualityDataDAO().findNewestLutDistinctiveQualityData(CalibrationData.class, Env.getHostname(), getMonitor().getDeviceId(), null,
					getLutNumbers());
			// Inverted so that LUTs sharing one record are compared against the monitor only once.
			// LUTs without data are left out.
			this.newestCalibrationDataMap = new HashMap<CalibrationData, List<LutNumber>>();
			for (final LutNumber lutNumber : getLutNumbers()) {
				final CalibrationData data = map.get(lutNumber);
				if (data != null) {
					if (!this.newestCalibrationDataMap.containsKey(data)) {
						this.newestCalibrationDataMap.put(data, new ArrayList<LutNumber>());
					}
					this.newestCalibrationDataMap.get(data).add(lutNumber);
				}
			}
		}
		return this.newestCalibrationDataMap;
	}
}
