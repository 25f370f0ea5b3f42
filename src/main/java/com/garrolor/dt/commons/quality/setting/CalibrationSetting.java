/*
 * Holds the options for one monitor calibration run as a persisted entity built on QualitySetting.
 * It covers per-LUT settings, the LUT number and variant to activate afterwards, sensor and
 * converter options, a replacement panel type and serial number, EDID blobs per configuration,
 * output gamuts and measurement counts. Several getters create a default on first read (empty LUT
 * list, empty serial number, backlight sensor setting, surround flag true), so reading can change
 * state. clone deep-copies the LUT settings and EDID arrays. equalize pulls measurement options
 * and matching LUT settings from another instance, and valueEquals compares the fields one by one.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.lang.Compatibility;
import com.garrolor.dt.commons.monitor.EdidConfiguration;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LutMetaInformationData;
import com.garrolor.dt.commons.quality.data.calibration.AmbientLightSensorCalibrationSetting;
import com.garrolor.dt.commons.quality.data.calibration.AssetData;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.IndexColumn;

/**
 * Mapping annotations sit on the getters. Getters marked Transient are left out of the mapping,
 * and their values reach storage, if at all, through the other accessors.
 */
@Entity
public class CalibrationSetting extends QualitySetting {

	private static final long serialVersionUID = 1L;

	/**
	 * The getter for this field is Transient, so the value is stored as a plain integer through
	 * the protected getter and setter pair mapped to the "lutnumber" column.
	 */
	private LutNumber activeLutNumberAfterCalibration;

	/**
	 * Defaults to 0. It is copied by clone and compared in valueEquals, but equalize does not copy
	 * it.
	 */
	private int activeLutVariantAfterCalibration;

	/**
	 * Set only by the four-argument constructor, and no accessor is declared for it here.
	 */
	private boolean analogDigitalConverterCalibrationPossible;

	/** 環境光センサーのキャリブレーション設定 */
	private AmbientLightSensorCalibrationSetting ambientLightSensorCalibrationSetting;

	private AssetData assetData;

	private boolean analogDigitalConverterCalibrationEnabled;

	private boolean backlightResponseFunctionMeasurementEnabled;

	private boolean backlightSensorCalibrationPossible;

	/** バックライトセンサのキャリブレーション設定 */
	private BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting;

	/** LCDパネル変更指定に使用する */
	private boolean changeLcdTypeEnabled;

	/** シリアルナンバーの変更指定に使用する */
	private boolean changeSerialNumberEnabled;

	/**
	 * Defaults to a single NATIVE entry in a fixed-size list from Arrays.asList, so adding to or
	 * removing from the collection returned by the getter throws until setColorGamuts replaces it
	 * with a resizable copy.
	 */
	private Collection<ColorGamut> colorGamuts = Arrays.asList(ColorGamut.NATIVE);

	/**
	 * Holds one raw EDID array per configuration, and a value may be null. clone rebuilds the map
	 * as an EnumMap and copies each array.
	 */
	private Map<EdidConfiguration, byte[]> edids;

	/**
	 * Set only by the four-argument constructor.
	 */
	private boolean extraction;

	/**
	 * Final, so it is fixed at construction. It stays null when the protected no-argument
	 * constructor is used.
	 */
	private final String monitorDeviceId;

	/**
	 * Created lazily by getLutCalibrationSettings. The list is persisted as a one-to-many relation
	 * that cascades every operation and loads eagerly, and an index column keeps the list order.
	 */
	private List<LutCalibrationSetting> lutCalibrationSettings;

	/**
	 * May be null. clone and equalize copy the list but keep sharing its elements.
	 */
	private List<LutMetaInformationData> lutMetaInformationData;

	private boolean naturalDisplayResponseFunctionMeasurementEnabled;

	private String newLcdType;

	private SerialNumberHx newSerialNumber;

	/**
	 * The defaults are 18 measurements for the response function check and 52 for the natural
	 * response function. Only the setters or equalize change them.
	 */
	private int numberOfMeasurementsForDisplayResponseFunctionCheck = 18;

	private int numberOfMeasurementsForNaturalDisplayResponseFunction = 52;

	private boolean resetWorkingHoursEnabled;

	private boolean saveAsFactoryDefaultsEnabled;

	/**
	 * A Boolean so that null can mean "not set". The getter turns null into true.
	 */
	@Deprecated
	@Compatibility(revisions = { "1.0", "1.0.1" })
	private Boolean surroundColorAdjustmentEnabled;

	/**
	 * Assigns only the device id. Every flag stays false, the counts stay at 18 and 52, and the
	 * gamuts stay NATIVE.
	 */
	public CalibrationSetting(final String monitorDeviceId) {
		this.monitorDeviceId = monitorDeviceId;
	}

	/**
	 * Also passes the device id to QualitySetting and fixes the two "possible" flags and the
	 * extraction flag. The backlight sensor flag later decides whether
	 * getBacklightSensor4CalibrationSetting creates a default.
	 */
	public CalibrationSetting(
			final String monitorDeviceId,
			final boolean backlightSensorCalibrationPossible,
			final boolean analogDigitalConverterCalibrationPossible,
			final boolean extraction) {

		super(monitorDeviceId);

		this.monitorDeviceId = monitorDeviceId;
		this.backlightSensorCalibrationPossible = backlightSensorCalibrationPossible;
		this.analogDigitalConverterCalibrationPossible = analogDigitalConverterCalibrationPossible;
		this.extraction = extraction;
	}

	/**
	 * Protected no-argument constructor, as JPA entities require. It leaves the final device id
	 * null.
	 */
	@Deprecated
	protected CalibrationSetting() {
		monitorDeviceId = null;
	}

	@Override
	public final CalibrationSetting clone() {
		// Starts from the superclass copy. The lines below then replace the collection and array
		// fields so that the copy and this instance no longer share them.
		final CalibrationSetting clonedSetting = (CalibrationSetting) super.clone();
		final List<LutCalibrationSetting> clonedLutSettings = new ArrayList<LutCalibrationSetting>();
		// Going through the getter means a null LUT list here gives the copy an empty list. Each
		// LUT setting is cloned, so editing the copy's LUTs does not touch this instance.
		for (final LutCalibrationSetting setting : getLutCalibrationSettings()) {
			clonedLutSettings.add(setting.clone());
		}
		clonedSetting.setLutCalibrationSettings(clonedLutSettings);
		// A new list is built, but the meta-information elements themselves are shared between
		// both instances.
		if (lutMetaInformationData != null) {
			clonedSetting.setLutMetaInformationData(new ArrayList<LutMetaInformationData>(lutMetaInformationData));
		}
		if (edids != null) {
			final Map<EdidConfiguration, byte[]> clonedEdids = new EnumMap<EdidConfiguration, byte[]>(EdidConfiguration.class);
			for (final Map.Entry<EdidConfiguration, byte[]> e : edids.entrySet()) {
				final EdidConfiguration key = e.getKey();
				final byte[] data = e.getValue();
				// Null EDID entries stay null in the copy. Every other array is copied at full
				// length, so writing into the copy's bytes leaves this instance unchanged.
				if (data == null) {
					clonedEdids.put(key, null);
				} else {
					clonedEdids.put(key, Arrays.copyOf(data, data.length));
				}
			}
			clonedSetting.setEdids(clonedEdids);
		}
		return clonedSetting;
	}

	public final void equalize(final CalibrationSetting sourceSetting) {
		// The source is checked with Verify.notNull before any field is read.
		Verify.notNull("sourceSetting", sourceSetting);
		// Only LUTs already present here are updated, matched by LutNumber. For example, with LUTs
		// 1 and 2 here and LUTs 2 and 3 in the source, only LUT 2 is equalized, LUT 1 is unchanged
		// and LUT 3 is not added.
		for (final LutCalibrationSetting lutSetting : getLutCalibrationSettings()) {
			final LutNumber lutNumber = lutSetting.getLutNumber();
			if (sourceSetting.getLutCalibrationSetting(lutNumber) == null) {
				continue;
			}
			lutSetting.equalize(sourceSetting.getLutCalibrationSetting(lutSetting.getLutNumber()));
		}
		// Copies the active LUT number but not the active variant, followed by the two measurement
		// flags and both measurement counts.
		setActiveLutNumberAfterCalibration(sourceSetting.getActiveLutNumberAfterCalibration());
		setBacklightResponseFunctionMeasurementEnabled(sourceSetting.isBacklightResponseFunctionMeasurementEnabled());
		setNaturalDisplayResponseFunctionMeasurementEnabled(sourceSetting.isNaturalDisplayResponseFunctionMeasurementEnabled());
		setNumberOfMeasurementsForDisplayResponseFunctionCheck(sourceSetting.getNumberOfMeasurementsForDisplayResponseFunctionCheck());
		setNumberOfMeasurementsForNaturalDisplayResponseFunction(sourceSetting.getNumberOfMeasurementsForNaturalDisplayResponseFunction());

		final List<LutMetaInformationData> sourceMetaInformationData = sourceSetting.getLutMetaInformationData();
		// A null source list stays null. Otherwise a new list that shares the source's elements is
		// stored.
		setLutMetaInformationData(sourceMetaInformationData == null ? null : new ArrayList<LutMetaInformationData>(sourceMetaInformationData));
	}

	@Transient
	public LutNumber getActiveLutNumberAfterCalibration() {
		return activeLutNumberAfterCalibration;
	}

	public final int getActiveLutVariantAfterCalibration() {
		return activeLutVariantAfterCalibration;
	}

	/**
	 * 環境光センサーキャリブレーション設定を取得します
	 * @return 環境光センサーのキャリブレーション設定オブジェクト
	 */
	@javax.persistence.Transient
	public AmbientLightSensorCalibrationSetting getAmbientLightSensorCalibrationSetting() {
		return ambientLightSensorCalibrationSetting;
	}

	public final AssetData getAssetData() {
		return assetData;
	}

	public BacklightSensor4CalibrationSetting getBacklightSensor4CalibrationSetting() {
		// A default with a luminance of 400.0 is created only while backlight sensor calibration
		// is possible. If it is not possible and nothing was set, the getter returns null. Once
		// created, the setting stays even if the flag is cleared later.
		if (backlightSensor4CalibrationSetting == null && isBacklightSensorCalibrationPossible()) {
			backlightSensor4CalibrationSetting = new BacklightSensor4CalibrationSetting(new LuminanceValue(400.0));
		}
		return backlightSensor4CalibrationSetting;
	}

	@Transient
	public final List<LutCalibrationSetting> getEnabledLutCalibrationSettings() {
		// Builds a new list on each call, in stored order. Changing the returned list does not
		// change the stored one, but the elements are the same objects.
		final List<LutCalibrationSetting> enabledLutCalibrationSettings = new ArrayList<LutCalibrationSetting>();
		for (final LutCalibrationSetting lutCalibrationSetting : getLutCalibrationSettings()) {
			if (lutCalibrationSetting.isEnabled()) {
				enabledLutCalibrationSettings.add(lutCalibrationSetting);
			}
		}
		return enabledLutCalibrationSettings;
	}

	/**
	 * 出力色域の設定情報
	 */
	@javax.persistence.Transient
	public final Collection<ColorGamut> getColorGamuts() {
		return colorGamuts;
	}

	@javax.persistence.Transient
	public final Map<EdidConfiguration, byte[]> getEdids() {
		return edids;
	}

	@Transient
	public final LutCalibrationSetting getLutCalibrationSetting(final LutNumber lutNumber) {
		// Linear search that returns the first setting whose LutNumber equals the argument, or
		// null if none matches. If two settings share a number, only the first is ever found.
		for (final LutCalibrationSetting lutCalibrationSetting : getLutCalibrationSettings()) {
			if (lutCalibrationSetting.getLutNumber().equals(lutNumber)) {
				return lutCalibrationSetting;
			}
		}
		return null;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@IndexColumn(name = "index")
	public List<LutCalibrationSetting> getLutCalibrationSettings() {
		// Never returns null. The list returned is the stored one, so adding to or removing from
		// it changes the entity directly.
		if (lutCalibrationSettings == null) {
			lutCalibrationSettings = new ArrayList<LutCalibrationSetting>();
		}
		return lutCalibrationSettings;
	}

	/**
	 * LUTのメタデータを返す。
	 */
	@javax.persistence.Transient
	public final List<LutMetaInformationData> getLutMetaInformationData() {
		return lutMetaInformationData;
	}

	/**
	 * Persisted as a large-object column rather than a plain string column.
	 */
	@Lob
	public String getNewLcdType() {
		return newLcdType;
	}

	@Embedded
	public SerialNumberHx getNewSerialNumber() {
		// Never returns null. An empty embedded SerialNumberHx is created on first read, even when
		// the serial number change is disabled.
		if (newSerialNumber == null) {
			newSerialNumber = new SerialNumberHx();
		}
		return newSerialNumber;
	}

	public int getNumberOfMeasurementsForDisplayResponseFunctionCheck() {
		return numberOfMeasurementsForDisplayResponseFunctionCheck;
	}

	public int getNumberOfMeasurementsForNaturalDisplayResponseFunction() {
		return numberOfMeasurementsForNaturalDisplayResponseFunction;
	}

	public boolean isAnalogDigitalConverterCalibrationEnabled() {
		return analogDigitalConverterCalibrationEnabled;
	}

	public final boolean isBacklightSensorCalibrationPossible() {
		return backlightSensorCalibrationPossible;
	}

	public boolean isBacklightResponseFunctionMeasurementEnabled() {
		return backlightResponseFunctionMeasurementEnabled;
	}

	public boolean isChangeLcdTypeEnabled() {
		return changeLcdTypeEnabled;
	}

	/**
	 * シリアルナンバーの変更可否を返します。
	 */
	public boolean isChangeSerialNumberEnabled() {
		return changeSerialNumberEnabled;
	}

	@Transient
	public final boolean isNaturalDisplayResponseFunctionInColorRequired() {
		// 有効なLUTのいずれかでカラーキャリブレーションが有効なら true
		for (final LutCalibrationSetting lutCalibrationSetting : getLutCalibrationSettings()) {
			// Returns false for an empty LUT list. Because of the short-circuit, the gamma model
			// is read only from enabled LUTs.
			if (lutCalibrationSetting.isEnabled() && lutCalibrationSetting.getGammaModelSetting().isColorCalibrationEnabled()) {
				return true;
			}
		}
		return false;
	}

	public boolean isNaturalDisplayResponseFunctionMeasurementEnabled() {
		return naturalDisplayResponseFunctionMeasurementEnabled;
	}

	/**
	 * 作業時間をリセットするかどうかを返す。
	 * @return 指定した場合true
	 */
	public final boolean isResetWorkingHoursEnabled() {
		return resetWorkingHoursEnabled;
	}

	public final boolean isSaveAsFactoryDefaultsEnabled() {
		return saveAsFactoryDefaultsEnabled;
	}

	/** 周囲色調整が有効かを返します。未設定の場合は true に初期化します。 */
	@Deprecated
	@Compatibility(revisions = { "1.0", "1.0.1" })
	public Boolean isSurroundColorAdjustmentEnabled() {
		// Since this writes the field, valueEquals and toString see null until this getter has
		// been called once, and true afterwards.
		if (surroundColorAdjustmentEnabled == null) {
			surroundColorAdjustmentEnabled = true;
		}
		return surroundColorAdjustmentEnabled;
	}

	public void setActiveLutNumberAfterCalibration(final LutNumber activeLutNumberAfterCalibration) {
		this.activeLutNumberAfterCalibration = activeLutNumberAfterCalibration;
	}

	@Deprecated
	public void setActiveLutNumberAfterCalibrationValue(final Integer lutNumberValue) {
		// Rebuilds the LutNumber from the stored integer: 3 becomes new LutNumber(3), and null
		// clears the active LUT number.
		if (lutNumberValue == null) {
			activeLutNumberAfterCalibration = null;
		} else {
			activeLutNumberAfterCalibration = new LutNumber(lutNumberValue);
		}
	}

	public final void setActiveLutVariantAfterCalibration(final int activeLutVariantAfterCalibration) {
		this.activeLutVariantAfterCalibration = activeLutVariantAfterCalibration;
	}

	/**
	 * 環境光センサーキャリブレーションの情報を設定します
	 * @param ambientLightSensorCalibrationSetting 環境光センサーキャリブレーションの情報
	 */
	public void setAmbientLightSensorCalibrationSetting(final AmbientLightSensorCalibrationSetting ambientLightSensorCalibrationSetting) {
		this.ambientLightSensorCalibrationSetting = ambientLightSensorCalibrationSetting;
	}

	public void setAnalogDigitalConverterCalibrationEnabled(final boolean analogDigitalConverterCalibrationEnabled) {
		this.analogDigitalConverterCalibrationEnabled = analogDigitalConverterCalibrationEnabled;
	}

	public final void setAssetData(final AssetData assetData) {
		this.assetData = assetData;
	}

	public void setBacklightResponseFunctionMeasurementEnabled(final boolean backlightResponseFunctionMeasurementActive) {
		this.backlightResponseFunctionMeasurementEnabled = backlightResponseFunctionMeasurementActive;
	}

	/**
	 * Stores the value as given. A null here is replaced by the 400.0 default on the next read
	 * only if backlight sensor calibration is possible.
	 */
	public void setBacklightSensor4CalibrationSetting(final BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting) {
		this.backlightSensor4CalibrationSetting = backlightSensor4CalibrationSetting;
	}

	public final void setBacklightSensorCalibrationPossible(final boolean backlightSensorCalibrationPossible) {
		this.backlightSensorCalibrationPossible = backlightSensorCalibrationPossible;
	}

	/**
	 * LCDパネルの変更を指定します。
	 */
	public void setChangeLcdTypeEnabled(final boolean changeLcdType) {
		changeLcdTypeEnabled = changeLcdType;
	}

	/**
	 * シリアルナンバーの変更を指定します。
	 */
	public void setChangeSerialNumberEnabled(final boolean changeSerialNumber) {
		changeSerialNumberEnabled = changeSerialNumber;
	}

	/**
	 * Stores the caller's map itself without copying, so later changes the caller makes to it show
	 * up here.
	 */
	public final void setEdids(final Map<EdidConfiguration, byte[]> edids) {
		this.edids = edids;
	}

	/**
	 * 出力色域の設定情報
	 * @param colorGamuts 出力色域、 null または空の場合は NATIVE のみとなる。
	 */
	public final void setColorGamuts(final Collection<ColorGamut> colorGamuts) {
		// A non-empty argument is copied into a new ArrayList, so later changes to the caller's
		// collection do not show here.
		this.colorGamuts = colorGamuts == null || colorGamuts.isEmpty() ? Arrays.asList(ColorGamut.NATIVE) : new ArrayList<ColorGamut>(colorGamuts);
	}

	public void setLutCalibrationSettings(final List<LutCalibrationSetting> lutCalibrationSettings) {
		// Stores the caller's list itself. Null is allowed, and the next getLutCalibrationSettings
		// call replaces it with an empty list.
		this.lutCalibrationSettings = lutCalibrationSettings;
	}

	public final void setLutMetaInformationData(final List<LutMetaInformationData> lutMetaInformationData) {
		this.lutMetaInformationData = lutMetaInformationData;
	}

	public void setNaturalDisplayResponseFunctionMeasurementEnabled(final boolean naturalDisplayResponseFunctionMeasurementActive) {
		this.naturalDisplayResponseFunctionMeasurementEnabled = naturalDisplayResponseFunctionMeasurementActive;
	}

	public void setNewLcdType(final String newLcdType) {
		this.newLcdType = newLcdType;
	}

	public void setNewSerialNumber(final SerialNumberHx newSerialNumber) {
		this.newSerialNumber = newSerialNumber;
	}

	public void setNumberOfMeasurementsForDisplayResponseFunctionCheck(final int numberOfMeasurementsForDisplayResponseFunctionCheck) {
		this.numberOfMeasurementsForDisplayResponseFunctionCheck = numberOfMeasurementsForDisplayResponseFunctionCheck;
	}

	/**
	 * ナチュラルディスプレイ応答関数の測定階調数を設定します。
	 * @param numberOfMeasurementsForNaturalDisplayResponseFunction 測定階調数
	 */
	public void setNumberOfMeasurementsForNaturalDisplayResponseFunction(final int numberOfMeasurementsForNaturalDisplayResponseFunction) {
		this.numberOfMeasurementsForNaturalDisplayResponseFunction = numberOfMeasurementsForNaturalDisplayResponseFunction;
	}

	/**
	 * 作業時間をリセットするかどうかを設定する。
	 * @param resetWorkingHours 指定した場合true
	 */
	public final void setResetWorkingHoursEnabled(final boolean resetWorkingHours) {
		resetWorkingHoursEnabled = resetWorkingHours;
	}

	public final void setSaveAsFactoryDefaultsEnabled(final boolean saveAsFactoryDefaults) {
		saveAsFactoryDefaultsEnabled = saveAsFactoryDefaults;
	}

	@Deprecated
	@Compatibility(revisions = { "1.0", "1.0.1" })
	public void setSurroundColorAdjustmentEnabled(final Boolean surroundColorAdjustmentEnabled) {
		this.surroundColorAdjustmentEnabled = surroundColorAdjustmentEnabled;
	}

	@Override
	public String toString() {
		// Prints only the measurement flags and counts, the LUT list, the raw surround flag (which
		// may be null) and the superclass text.
		return String.format(
				"CalibrationSetting[backlightResponseFunctionMeasurementEnabled=%s, "
				+ "lutCalibrationSettings=%s, surroundColorAdjustmentEnabled=%s, "
				+ "naturalDisplayResponseFunctionMeasurementEnabled=%s, numberOfMeasurementsForDisplayResponseFunctionCheck=%s, "
				+ "numberOfMeasurementsForNaturalDisplayResponseFunction=%s, super=%s",
				backlightResponseFunctionMeasurementEnabled,
				lutCalibrationSettings,
				surroundColorAdjustmentEnabled,
				naturalDisplayResponseFunctionMeasurementEnabled,
				numberOfMeasurementsForDisplayResponseFunctionCheck,
				numberOfMeasurementsForNaturalDisplayResponseFunction,
				super.toString());
	}

	@Override
	public boolean valueEquals(final Object obj) {
		// Reads fields directly, not through the lazy getters. So an instance whose LUT list was
		// never read (null) differs from one holding an empty list, and an unset surround flag
		// differs from true.
		if (this == obj) {
			return true;
		}
		// Comparing exact classes means an instance of a subclass never equals an instance of this
		// class.
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		final CalibrationSetting other = (CalibrationSetting) obj;
		if (activeLutNumberAfterCalibration == null) {
			if (other.activeLutNumberAfterCalibration != null) {
				return false;
			}
		} else if (!activeLutNumberAfterCalibration.equals(other.activeLutNumberAfterCalibration)) {
			return false;
		}

		if (activeLutVariantAfterCalibration != other.activeLutVariantAfterCalibration) {
			return false;
		}

		if (ambientLightSensorCalibrationSetting == null) {
			if (other.ambientLightSensorCalibrationSetting != null) {
				return false;
			}
		} else if (!ambientLightSensorCalibrationSetting.equals(other.ambientLightSensorCalibrationSetting)) {
			return false;
		}
		if (assetData == null) {
			if (other.assetData != null) {
				return false;
			}
		} else if (!assetData.equals(other.assetData)) {
			return false;
		}

		if (analogDigitalConverterCalibrationEnabled != other.analogDigitalConverterCalibrationEnabled) {
			return false;
		}

		if (backlightResponseFunctionMeasurementEnabled != other.backlightResponseFunctionMeasurementEnabled) {
			return false;
		}

		if (backlightSensor4CalibrationSetting == null) {
			if (other.backlightSensor4CalibrationSetting != null) {
				return false;
			}
		} else if (!backlightSensor4CalibrationSetting.equals(other.backlightSensor4CalibrationSetting)) {
			return false;
		}

		if (backlightSensorCalibrationPossible != other.backlightSensorCalibrationPossible) {
			return false;
		}

		if (changeSerialNumberEnabled != other.changeSerialNumberEnabled) {
			return false;
		}

		if (changeLcdTypeEnabled != other.changeLcdTypeEnabled) {
			return false;
		}

		if (edids == null) {
			if (other.edids != null) {
				return false;
			}
		} else if (!edids.equals(other.edids)) {
			return false;
		}

		if (lutCalibrationSettings == null) {
			if (other.lutCalibrationSettings != null) {
				return false;
			}
		} else if (!lutCalibrationSettings.equals(other.lutCalibrationSettings)) {
			return false;
		}

		if (lutMetaInformationData == null) {
			if (other.lutMetaInformationData != null) {
				return false;
			}
		} else if (!lutMetaInformationData.equals(other.lutMetaInformationData)) {
			return false;
		}

		if (naturalDisplayResponseFunctionMeasurementEnabled != other.naturalDisplayResponseFunctionMeasurementEnabled) {
			return false;
		}

		if (newSerialNumber == null) {
			if (other.newSerialNumber != null) {
				return false;
			}
		} else if (!newSerialNumber.equals(other.newSerialNumber)) {
			return false;
		}

		if (newLcdType == null) {
			if (other.newLcdType != null) {
				return false;
			}
		} else if (!newLcdType.equals(other.newLcdType)) {
			return false;
		}

		if (numberOfMeasurementsForDisplayResponseFunctionCheck != other.numberOfMeasurementsForDisplayResponseFunctionCheck) {
			return false;
		}

		if (numberOfMeasurementsForNaturalDisplayResponseFunction != other.numberOfMeasurementsForNaturalDisplayResponseFunction) {
			return false;
		}

		if (surroundColorAdjustmentEnabled == null) {
			if (other.surroundColorAdjustmentEnabled != null) {
				return false;
			}
		} else if (!surroundColorAdjustmentEnabled.equals(other.surroundColorAdjustmentEnabled)) {
			return false;
		}

		if (resetWorkingHoursEnabled != other.resetWorkingHoursEnabled) {
			return false;
		}

		if (saveAsFactoryDefaultsEnabled != other.saveAsFactoryDefaultsEnabled) {
			return false;
		}

		return true;
	}

	@Deprecated
	@Column(name = "lutnumber")
	protected Integer getActiveLutNumberAfterCalibrationValue() {
		// Maps the active LUT number to its integer for the "lutnumber" column, returning null
		// when no LUT number is set.
		if (activeLutNumberAfterCalibration == null) {
			return null;
		}
		return activeLutNumberAfterCalibration.getValue();
	}
}
