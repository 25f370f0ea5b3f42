/*
 * Holds one LUT's calibration record and converts it between three forms: a variable-length
 * CArchive stream (fromArchive/toArchive), a fixed-size byte block with user-defined curve pairs
 * appended (fromFixedSizeArchive, toFixedSizeArchive, readFixedSizeUserDefinedData), and the
 * in-memory CalibrationData/LutQualityData model (fromCalibrationData, createLutQualityData). Each
 * reader consumes fields in exactly the order its matching writer emits them, so paired methods
 * must be changed together. The backlight control value and backlight stable time live as decimal
 * strings in a small StringArrayArchive, which travels inside the CArchive as a single string.
 * Several getters fill in a default on first call and store it, so equals and hashCode see that
 * default afterwards.
 */
package com.garrolor.dt.monitor.eizodt.lcd.api;

import com.garrolor.dt.commons.carchive.ArchiveReader;
import com.garrolor.dt.commons.carchive.ArchiveWriter;
import com.garrolor.dt.commons.carchive.CArchiveAdapter;
import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.FixedSizeArchiveReader;
import com.garrolor.dt.commons.carchive.FixedSizeArchiveWriter;
import com.garrolor.dt.commons.carchive.StringArrayArchive;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.environment.VideoSource;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.InputRdlToOutputRdlValue;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.stabilitySensor.InternalCalibrationSensorItem;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelTypeConverter;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;

import java.nio.ByteOrder;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/**
 * Data class for the calibration data archive. Wraps all properties of a gamma model as well as the actual calibration
 * data.
 */
public class CalibrationDataArchive {

	/**
	 * Capacity handed to FixedSizeArchiveWriter for the main block in toFixedSizeArchive; the
	 * returned array is the main block plus 8 bytes per appended user-defined pair, e.g. a
	 * 148-byte block with ten pairs gives 228 bytes.
	 */
	public static final int FIXED_SIZE_ARCHIVE_LENGTH = 148;

	/**
	 * Both writers choose version 1 for every gamma model other than USERDEFINED; both readers
	 * accept only versions 1 and 2 and throw ExtractException for anything else.
	 */
	private static final int ARCHIVE_VERSION_1 = 1;
	/**
	 * Marks a user-defined model; in the CArchive form it also switches curve pairs from an
	 * unsigned input plus a double output to two floats.
	 */
	private static final int ARCHIVE_VERSION_2 = 2;

	private double ambientLightSensorValue;
	private Integer backlightControlValue;
	/**
	 * Primitive, so setBacklightRegisterValue unboxes its argument and getBacklightRegisterValue
	 * boxes it again; a null argument to the setter throws NullPointerException.
	 */
	private long backlightRegisterValue;
	private boolean backlightRegulationEnabled;
	/**
	 * Boxed; fromCalibrationData stores -1 when its source has none, while equals, hashCode,
	 * createLutQualityData and both writers unbox it, so it must be set before any of them runs.
	 */
	private Double backlightSensorValue;
	private Date calibrationDate;
	private boolean externalAmbientLightSensorAvailable;
	private ColorGamut colorGamut;
	private GammaModelData gammaModelData;
	private InternalCalibrationSensorData internalCalibrationSensorData;
	private String location;
	/**
	 * Starts DISABLED; both binary readers overwrite it from a one-byte flag.
	 */
	private LuminanceCorrectionState luminanceCorrectionState = LuminanceCorrectionState.DISABLED;
	private final LutNumber lutNumber;
	private String mdevSerialNumber;
	private MeasurementDeviceType mdevType;
	private OSType operatingSystem;
	/**
	 * Stays null until fromFixedSizeArchive stores the word it read, or
	 * getSizeOfUserDefinedDataArchive caches a computed byte count.
	 */
	private Integer sizeOfUserDefinedDataArchive;
	/**
	 * Kept when fromCalibrationData builds the archive, since that path never sets it; fromArchive
	 * replaces it with the string read from the stream.
	 */
	private String serialNumberALS = "XXX";
	private int temperature;
	private Timing timing;
	private String user;
	private int workingHours;
	/**
	 * Created on demand by getAdditionalStringArchive; slot 0 holds the backlight control value
	 * and slot 1 the backlight stable time, both as decimal strings, with an empty string standing
	 * for null.
	 */
	private StringArrayArchive additionalStringArchive;
	/**
	 * Its setter mirrors it into slot 1 of the string archive; fromArchive fills only the slot, so
	 * getBacklightStableTimeInMillis falls back to the slot when this field is null.
	 */
	private Long backlightStableTimeInMillis;

	/**
	 * Creates an empty CalibrationDataArchive for a given LutNumber.
	 *
	 * @param lutNumber
	 *            A LutNumber from which the new CalibrationDataArchive should be created.
	 */
	public CalibrationDataArchive(final LutNumber lutNumber) {
		// Every other field keeps its declared default until a setter or reader assigns it; the
		// LUT number cannot change afterwards.
		this.lutNumber = lutNumber;
	}

	/**
	 * Extracts the calibration data archive from its binary representation.
	 *
	 * @param archive
	 *            The binary representation of the archive.
	 * @param lutNumber
	 *            The current LutNumber to which the archive belongs to.
	 * @param gammaModelTypeConverter
	 *            The current GammaModelTypeConverter is needed to convert the Number of the GammaModelType.
	 * @return The new CalibrationDataArchive, created from the given binary data.
	 * @throws ExtractException
	 *             If an archive cannot be created from the binary data, e.g. because of an unsupported version.
	 * @throws OutOfRangeException
	 *             If any element is out of its valid range.
	 */
	public static final CalibrationDataArchive fromArchive(final CArchiveReader archive, final LutNumber lutNumber,
			final GammaModelTypeConverter gammaModelTypeConverter) throws ExtractException, OutOfRangeException {

		// The version comes first in the stream and decides how user-defined curve pairs are
		// encoded further down.
		final int archiveVersion = archive.readVersion();

		if (archiveVersion != ARCHIVE_VERSION_1 && archiveVersion != ARCHIVE_VERSION_2) {
			throw new ExtractException("Wrong data version!");
		}

		// From here on fields are taken in stream order; reading one out of place shifts every
		// later read.
		final CalibrationDataArchive dataArchive = new CalibrationDataArchive(lutNumber);

		// The model type is stored as a number and mapped through the caller's converter, so
		// writer and reader must use converters with the same numbering.
		final int modelTypeNumber = archive.readUnsigned();
		final GammaModelSetting gammaModelSetting = new GammaModelSetting();
		gammaModelSetting.setGammaModelType(gammaModelTypeConverter.fromInt(modelTypeNumber));
		gammaModelSetting.setModelTag(archive.readString());

		// A count of zero means no curve pairs follow; toArchive writes zero for every model other
		// than USERDEFINED.
		final int dataCount = archive.readUnsigned();
		if (dataCount > 0) {
			// Pairs found under another model type are still read, which keeps the stream aligned,
			// and only reported as a warning.
			if (!gammaModelSetting.getGammaModelType().equals(GammaModelType.USERDEFINED)) {
				LogHelper.warn(CalibrationDataArchive.class,
						"Found UserDefined data for GammaModel type " + gammaModelSetting.getGammaModelType());
			}
			// The TreeSet keeps pairs in their natural order; a pair comparing equal to one
			// already present is dropped, so the set can end up smaller than dataCount.
			final SortedSet<InputRdlToOutputRdlValue> data = new TreeSet<>();
			for (int i = 0; i < dataCount; ++i) {
				float input;
				double output;
				switch (archiveVersion) {
				// Version 1 stores the input as an unsigned integer, widened to float here, and
				// the output as a double; e.g. 64 and 0.25 become input 64.0f and output 0.25.
				case ARCHIVE_VERSION_1:
					input = (float) archive.readUnsigned();
					output = archive.readDouble();
					break;

				// The only other accepted version is 2, which stores both values as floats, the
				// form toArchive writes.
				default:
					input = archive.readFloat();
					output = archive.readFloat();
					break;
				}
				data.add(new InputRdlToOutputRdlValue(new RelativeDrivingLevel(input),
						new RelativeDrivingLevel(output)));
			}
			gammaModelSetting.setInputToOutputValues(data);
		}

		// Only GAMMA_FUNCTION models have a gamma value read here; for other types the next double
		// is already the current minimum luminance.
		if (gammaModelSetting.getGammaModelType().equals(GammaModelType.GAMMA_FUNCTION)) {
			gammaModelSetting.setGammaValue(archive.readDouble());
		}

		// Order in the stream: current minimum luminance, current maximum luminance, then its x
		// and y, matching toArchive's write order.
		final LuminanceValue currentMinLuminance = new LuminanceValue(archive.readDouble());
		final double currentLMaxCandelas = archive.readDouble();
		final double currentColorX = archive.readDouble();
		final double currentColorY = archive.readDouble();
		final LuminanceValue currentMaxLuminance = new LuminanceValue(currentLMaxCandelas, currentColorX, currentColorY);
		final double lumValueMin = archive.readDouble();
		// A tolerance byte of zero means none was stored, so the setter is skipped and the setting
		// keeps its own default.
		final int toleranceMin = archive.readByte();
		gammaModelSetting.setTargetMinLuminance(new LuminanceValue(lumValueMin));
		if (toleranceMin != 0) {
			gammaModelSetting.setTargetMinLuminanceTolerance(toleranceMin);
		}
		final double lumValueMax = archive.readDouble();
		final int toleranceMax = archive.readByte();
		// One byte packs three values: bits 2 and up hold the color gamut code, bit 1 is set when
		// backlight regulation is disabled, bit 0 is set when the target Lmax carries x and y. For
		// example 7 (0b111) gives gamut code 1 (sRGB), regulation disabled and a color target.
		final byte colorByte = archive.readByte();
		dataArchive.colorGamut = toColorGamut((byte) (colorByte >> 2));
		dataArchive.backlightRegulationEnabled = ((colorByte & (1 << 1)) != 0b10);
		// When bit 0 is set two more doubles with the target x and y follow; without it the target
		// Lmax is a plain luminance and nothing extra is read.
		final boolean color = ((colorByte & (1 << 0)) == 1);
		final LuminanceValue lMax;
		if (color) {
			final double targetColorX = archive.readDouble();
			final double targetColorY = archive.readDouble();
			lMax = new LuminanceValue(lumValueMax, targetColorX, targetColorY);
		} else {
			lMax = new LuminanceValue(lumValueMax);
		}
		gammaModelSetting.setColorCalibrationEnabled(color);
		gammaModelSetting.setTargetMaxLuminance(lMax);
		if (toleranceMax != 0) {
			gammaModelSetting.setTargetMaxLuminanceTolerance(toleranceMax);
		}
		// Combines the target setting with the current luminances; the calls below set further
		// values on this object, so it must be in place first.
		dataArchive.setGammaModelData(new GammaModelData(gammaModelSetting, currentMinLuminance, currentMaxLuminance));

		// The stream stores the natural-Lmin flag, the inverse of the technical-Lmin flag the
		// model keeps.
		final boolean naturalLumMinEnabled = archive.readBooleanOneByte();
		dataArchive.getGammaModelData().setTechnicalLumMinEnabled(!naturalLumMinEnabled);
		dataArchive.getGammaModelData().setAmbientLightValue(new LuminanceValue(archive.readDouble()));
		dataArchive.setBacklightRegisterValue(Long.valueOf(archive.readUnsigned()));
		dataArchive.setBacklightSensorValue(Double.valueOf(archive.readDouble()));

		// Each sensor entry is three fields: a discarded double, the sensor reading and an 8-bit
		// driving level. The offset word follows the entries, or stands alone when the count is
		// zero, and is read in both cases to keep later fields aligned.
		final int count = archive.readUnsigned();
		if (count > 0) {
			dataArchive.internalCalibrationSensorData = new InternalCalibrationSensorData(0d);
			for (int i = 0; i < count; i++) {
				archive.readDouble(); // x: not needed
				final double sensorValue = archive.readDouble();
				final int ddl = archive.readUnsigned();
				// The level word is read as an 8-bit color value, matching toArchive's
				// toBitDepth(8).
				dataArchive.internalCalibrationSensorData.put(ColorValueMonochrome.createFrom8Bit(ddl), sensorValue);
			}
			dataArchive.internalCalibrationSensorData.setSensorOffset(archive.readUnsigned());
		} else {
			archive.readUnsigned(); // offset: not needed
		}

		dataArchive.setAmbientLightSensorValue(archive.readDouble());
		dataArchive.setExternalAmbientLightSensorAvailable(archive.readBooleanFourByte());
		dataArchive.setSerialNumberALS(archive.readString());
		dataArchive.setMdevType(MeasurementDeviceType.valueOfId((int) archive.readByte()));
		dataArchive.setMdevSerialNumber(archive.readString());
		dataArchive.setWorkingHours(archive.readUnsigned());
		dataArchive.setCalibrationDate(archive.readDate());
		dataArchive.setTemperature(archive.readByte());
		// An OS id that OSType.fromId rejects with IllegalArgumentException is logged and replaced
		// by WINDOWS instead of failing the whole read.
		try {
			dataArchive.setOperatingSystem(OSType.fromId(archive.readByte()));
		} catch (final IllegalArgumentException ex) {
			LogHelper.warn(CalibrationDataArchive.class, ex, "Assuming %s", OSType.WINDOWS);
			dataArchive.setOperatingSystem(OSType.WINDOWS);
		}
		final int hres = archive.readUnsigned();
		final int vres = archive.readUnsigned();
		// The horizontal frequency is stored times 100 as an unsigned integer, so 6750 decodes to
		// 67.5.
		final double hfreq = (double) archive.readUnsigned() / 100.0;
		final int vfreq = archive.readUnsigned();
		final int dotclock = archive.readUnsigned();
		// hfreq and dotclock are read to keep the stream aligned and are only logged; the Timing
		// below is built from hres, vres, vfreq, the video source DVI_DIGITAL and the constant 32.
		LogHelper.debug(CalibrationDataArchive.class, "hfreq = %s, dotClock = %s", Double.valueOf(hfreq),
				Integer.valueOf(dotclock));
		dataArchive.setTiming(new Timing(VideoSource.DVI_DIGITAL, Integer.valueOf(hres), Integer.valueOf(vres),
				Integer.valueOf(vfreq), Integer.valueOf(32)));
		if (archive.readBooleanOneByte()) {
			dataArchive.setLuminanceCorrectionState(LuminanceCorrectionState.ENABLED);
		} else {
			dataArchive.setLuminanceCorrectionState(LuminanceCorrectionState.DISABLED);
		}
		dataArchive.setLocation(archive.readString());
		dataArchive.setUser(archive.readString());
		// Holds the encoded string archive with the backlight control and stable-time values, or a
		// plain number; readFirstAdditionalString sorts out which.
		readFirstAdditionalString(archive.readString(), dataArchive);

		// The last string is consumed and ignored; toArchive writes it empty.
		archive.readString(); // trailing string: not needed
		return dataArchive;
	}

	/**
	 * Creates a CalibrationDataArchive from the internal representation of the CalibrationData.
	 *
	 * @param calibrationData
	 *            The internal representation of the CalibrationData, for which the archive should be created.
	 * @param lutNumber
	 *            The lutNumber for which the CalibrationDataArchive should be created.
	 * @return The created CalibrationDataArchive.
	 * @throws IllegalArgumentException
	 *             If 'calibrationData' or 'lutNumber' is null, or the lut calibration data is not provided into the
	 *             given 'calibrationData'
	 */
	public static CalibrationDataArchive fromCalibrationData(final CalibrationData calibrationData,
			final LutNumber lutNumber) throws IllegalArgumentException {

		// Both arguments are checked before any lookup is made.
		Verify.notNull("calibrationData", calibrationData);
		Verify.notNull("lutNumber", lutNumber);

		// The lookup result is checked on its own, so a CalibrationData without data for this LUT
		// is rejected instead of yielding a half-filled archive.
		final LutQualityData lutCalibrationData = calibrationData.getLutQualityData(lutNumber);
		Verify.notNull("lutCalibrationData", lutCalibrationData, IllegalArgumentException.class);
		final CalibrationDataArchive dataArchive = new CalibrationDataArchive(lutNumber);
		dataArchive.setBacklightRegisterValue(lutCalibrationData.getBacklightRegisterValue());
		dataArchive.setBacklightControlValue(lutCalibrationData.getBacklightControlValue());
		// Goes through the setter, so the value lands both in the field and in slot 1 of the
		// string archive.
		dataArchive.setBacklightStableTimeInMillis(lutCalibrationData.getBacklightStableTimeInMillis());
		dataArchive.setGammaModelData(lutCalibrationData.getGammaModelData());
		dataArchive.setColorGamut(lutCalibrationData.getColorGamut());
		dataArchive.setBacklightRegulationEnabled(lutCalibrationData.isBacklightRegulationEnabled());
		// A missing sensor value becomes -1, so the field is never null on this path and the
		// unboxing in the writers and in equals succeeds.
		dataArchive.setBacklightSensorValue(
				lutCalibrationData.getBacklightSensorValue() != null ? lutCalibrationData.getBacklightSensorValue()
						.doubleValue() : -1d);
		// The setter clones the date, so later changes to the CalibrationData's date do not reach
		// this archive; a null date throws NullPointerException.
		dataArchive.setCalibrationDate(calibrationData.getDate());
		dataArchive.setInternalCalibrationSensorData(lutCalibrationData.getInternalCalibrationSensorData());
		dataArchive.setLocation(calibrationData.getLocation());
		dataArchive.setLuminanceCorrectionState(lutCalibrationData.getLuminanceCorrectionState());
		// Monitor temperature and working hours are narrowed with intValue, so both must be
		// present in the monitor info.
		dataArchive.setTemperature(calibrationData.getMonitorInfo().getMonitorTemperature().intValue());

		// Without device info the serial becomes empty and the type NONE, which differ from the
		// getters' own fallbacks "n.a." and UNKNOWN used when the fields are null.
		if (calibrationData.isMeasurementDeviceInfoAvailable()) {
			dataArchive.setMdevSerialNumber(calibrationData.getMeasurementDeviceInfo().getSerialNumberString());
			dataArchive.setMdevType(calibrationData.getMeasurementDeviceInfo().getMeasurementDeviceType());
		} else {
			dataArchive.setMdevSerialNumber("");
			dataArchive.setMdevType(MeasurementDeviceType.NONE);
		}

		dataArchive.setOperatingSystem(calibrationData.getOsType());
		dataArchive.setTiming(calibrationData.getMonitorInfo().getTiming());
		dataArchive.setUser(calibrationData.getPerformedBy());
		// Ambient light sensor value, external sensor flag and ALS serial are not taken from the
		// calibration data and keep their defaults 0, false and "XXX".
		dataArchive.setWorkingHours(calibrationData.getMonitorInfo().getWorkingHours().intValue());
		return dataArchive;
	}

	/**
	 * Extracts the calibration data archive from its fixed-size binary representation.
	 *
	 * @param data
	 *            The binary representation of the archive.
	 * @param lutNumber
	 *            The current LutNumber to which the archive belongs to.
	 * @param gammaModelTypeConverter
	 *            The current GammaModelTypeConverter is needed to convert the Number of the GammaModelType.
	 * @param byteOrder
	 *            The byte order of the binary data.
	 * @param alignment
	 *            The alignment of the binary data.
	 * @return The new CalibrationDataArchive, created from the given binary data.
	 * @throws ExtractException
	 *             If an archive cannot be created from the binary data, e.g. because of an unsupported version.
	 */
	public static final CalibrationDataArchive fromFixedSizeArchive(final byte[] data,
			final LutNumber lutNumber,
			final IntFunction<GammaModelType> gammaModelTypeConverter, final ByteOrder byteOrder,
			int alignment) throws ExtractException {
		// The reader walks the array with the given byte order and alignment; its read order must
		// match toFixedSizeArchive field for field.
		final ArchiveReader archive = new FixedSizeArchiveReader(data, byteOrder, 16, alignment);

		final int archiveVersion = archive.readVersion();

		if (archiveVersion != ARCHIVE_VERSION_1 && archiveVersion != ARCHIVE_VERSION_2) {
			throw new ExtractException("Wrong data version!");
		}

		final CalibrationDataArchive dataArchive = new CalibrationDataArchive(lutNumber);

		// Reused scratch variables; each read below assigns them before they are used.
		int i1; // intermediate byte or word
		boolean b1; // intermediate boolean

		// The block opens with a type byte and two one-byte flags, natural Lmin and color target,
		// read before the model tag.
		i1 = archive.readByte(); // gammaModelType
		final int modelTypeNumber = i1;
		b1 = archive.readBooleanOneByte(); // naturalLumMinEnabled
		final boolean naturalLumMinEnabled = b1;
		b1 = archive.readBooleanOneByte(); // lMax is color value
		final boolean color = b1;

		final GammaModelSetting gammaModelSetting = new GammaModelSetting();
		gammaModelSetting.setGammaModelType(gammaModelTypeConverter.apply(modelTypeNumber));
		gammaModelSetting.setModelTag(archive.readString()); // modelTag
		// Unlike the CArchive form, this block always holds a gamma value, as a float, whatever
		// the model type, and holds no luminance tolerances.
		gammaModelSetting.setGammaValue(archive.readFloat()); // gammaValue

		// current luminances
		final LuminanceValue currentMinLuminance = new LuminanceValue(archive.readFloat()); // l0
		// Here x and y of the current Lmax come before its luminance, the reverse of the CArchive
		// order.
		final double currentColorX = archive.readFloat(); // xLmax
		final double currentColorY = archive.readFloat(); // yLmax
		final double currentLMaxCandelas = archive.readFloat(); // LMax
		final LuminanceValue currentMaxLuminance = new LuminanceValue(currentLMaxCandelas, currentColorX, currentColorY);

		// target luminances
		final double lumValueMin = archive.readFloat(); // target Lmin [cd/m²]
		gammaModelSetting.setTargetMinLuminance(new LuminanceValue(lumValueMin));

		// Target x and y are always present in the block; they take effect only when the color
		// flag from the header is set.
		final double targetColorX = archive.readFloat(); // target x of main color [1]
		final double targetColorY = archive.readFloat(); // target y of main color [1]
		final double lumValueMax = archive.readFloat(); // target Lmax [cd/m²]
		final LuminanceValue lMax;
		if (color) {
			lMax = new LuminanceValue(lumValueMax, targetColorX, targetColorY);
		} else {
			lMax = new LuminanceValue(lumValueMax);
		}

		// Floats are widened to double, so a written 0.1 comes back as the float nearest 0.1, not
		// the exact double.
		final float ambientLight = archive.readFloat(); // ambientLight [cd/m²]

		gammaModelSetting.setColorCalibrationEnabled(color);
		gammaModelSetting.setTargetMaxLuminance(lMax);

		// Technical-Lmin and ambient light go onto the setting here, whereas fromArchive sets them
		// on the GammaModelData.
		gammaModelSetting.setTechnicalLumMinEnabled(!naturalLumMinEnabled);
		gammaModelSetting.setAmbientLightValue(new LuminanceValue(ambientLight));
		dataArchive.setGammaModelData(new GammaModelData(gammaModelSetting, currentMinLuminance, currentMaxLuminance));

		// Both backlight values are whole words in this form; toFixedSizeArchive truncates the
		// sensor value to an int before writing it.
		dataArchive.setBacklightRegisterValue(Long.valueOf(archive.readWord())); // backlightRegisterValue
		dataArchive.setBacklightSensorValue(Double.valueOf(archive.readWord())); // backlightSensorValue
		i1 = archive.readWord(); // backlightControlValue
		// 65535 is the marker toFixedSizeArchive writes for an absent control value; any other
		// word is stored in string slot 0.
		if (i1 != 65535) {
			dataArchive.setBacklightControlValue((long) i1);
		}
		// The reserved word is read and discarded so the next field starts at the right offset.
		i1 = archive.readWord(); // unused word
		i1 = archive.readInteger(); // backlightStableTimeInMillis
		// -1 is the marker for an absent stable time; any other value is stored in both the field
		// and string slot 1.
		if (i1 != -1) {
			dataArchive.setBacklightStableTimeInMillis(Long.valueOf(i1));
		}

		dataArchive.setWorkingHours(archive.readWord()); // workingHours
		dataArchive.setCalibrationDate(archive.readDate()); // calibrationDate
		dataArchive.setTemperature(archive.readByte()); // temperature

		// Same fallback as fromArchive: an unknown OS id becomes WINDOWS with a warning.
		try {
			dataArchive.setOperatingSystem(OSType.fromId(archive.readByte())); // operatingSystem
		} catch (final IllegalArgumentException ex) {
			LogHelper.warn(CalibrationDataArchive.class, ex, "Assuming %s", OSType.WINDOWS);
			dataArchive.setOperatingSystem(OSType.WINDOWS);
		}

		final int hres = archive.readWord(); // hres
		final int vres = archive.readWord(); // vres
		// In this form hfreq is a plain float rather than the scaled integer of the CArchive form,
		// and again it is only logged.
		final double hfreq = archive.readFloat(); // hfreq
		final int vfreq = archive.readWord(); // vfreq
		final int dotclock = archive.readWord(); // dotclock
		LogHelper.debug(CalibrationDataArchive.class, "hfreq = %s, dotClock = %s", Double.valueOf(hfreq),
				Integer.valueOf(dotclock));
		dataArchive.setTiming(new Timing(VideoSource.DVI_DIGITAL, Integer.valueOf(hres), Integer.valueOf(vres),
				Integer.valueOf(vfreq), Integer.valueOf(32)));

		b1 = archive.readBooleanOneByte(); // luminance correction flag
		if (b1) {
			dataArchive.setLuminanceCorrectionState(LuminanceCorrectionState.ENABLED);
		} else {
			dataArchive.setLuminanceCorrectionState(LuminanceCorrectionState.DISABLED);
		}
		i1 = archive.readByte(); // mdevType
		dataArchive.setMdevType(MeasurementDeviceType.valueOfId(i1));
		dataArchive.setMdevSerialNumber(archive.readString()); // mdevSerialNumber

		dataArchive.setLocation(archive.readString()); // location
		dataArchive.setUser(archive.readString()); // user

		// The stored byte count of the appended user-defined pairs; the pairs themselves are
		// decoded by readFixedSizeUserDefinedData from a byte array it is given.
		i1 = archive.readWord(); // sizeOfUserDefinedDataArchive
		dataArchive.setSizeOfUserDefinedDataArchive(Integer.valueOf(i1));
		return dataArchive;
	}

	/**
	 * Maps a gamut to the code packed into bits 2 and up of the CArchive color byte: Native 0,
	 * sRGB 1, BT2020emulation 2. A null gamut or null type gives 0, and any other type is reported
	 * through assertFalse and also gives 0.
	 */
	private static byte fromColorGamut(final ColorGamut colorGamut) {
		final ColorGamut.Type type = colorGamut != null ? colorGamut.getType() : null;

		if (type == null) {
			return 0;
		}

		switch (type) {

		case BT2020emulation:
			return 2;
		case Native:
			return 0;
		case sRGB:
			return 1;
		default:
			LogHelper.assertFalse(CalibrationDataArchive.class, "Unsupported ColorGamut.Type '%s'", type);
			break;
		}

		return 0;
	}

	/**
	 * Inverse of fromColorGamut for codes 0 to 2; any other code, such as 3 from the byte 0b1100,
	 * is reported through assertFalse and read as NATIVE.
	 */
	private static ColorGamut toColorGamut(final byte value) {

		switch (value) {

		case 0:
			return ColorGamut.NATIVE;
		case 1:
			return ColorGamut.SRGB;
		case 2:
			return ColorGamut.BT2020_EMULATION;
		default:
			LogHelper.assertFalse(CalibrationDataArchive.class, "Unsupported value '0x%02X' for ColorGamut.Type",
					Byte.valueOf(value));
			break;
		}

		return ColorGamut.NATIVE;
	}

	/**
	 * Creates a fixed-size binary representation of the CalibrationDataArchive.
	 *
	 * @param gammaModelTypeConverter
	 *            The current GammaModelTypeConverter is needed to convert the GammaModelType into a Number.
	 * @return The created binary representation of the CalibrationDataArchive.
	 */
	public final byte[] toFixedSizeArchive(final ToIntFunction<GammaModelType> gammaModelTypeConverter,
			final ByteOrder byteOrder, int alignment) {
		// The main block is written first into a writer of fixed length; user-defined pairs are
		// then appended through a second writer sized for both.
		final FixedSizeArchiveWriter archive = new FixedSizeArchiveWriter(FIXED_SIZE_ARCHIVE_LENGTH, byteOrder, 16,
				alignment);
		final GammaModelData lGammaModelData = getGammaModelData();

		// A user-defined model selects version 2, every other model version 1.
		final boolean userdefinedModel = lGammaModelData.getGammaModelType() == GammaModelType.USERDEFINED;
		int appendLength = 0;
		SortedSet<InputRdlToOutputRdlValue> userData = null;

		archive.writeVersion(userdefinedModel ? ARCHIVE_VERSION_2 : ARCHIVE_VERSION_1);
		archive.writeByte((byte) gammaModelTypeConverter.applyAsInt(lGammaModelData.getGammaModelType()));
		// As in the CArchive form, the stored flag is natural Lmin, the inverse of technical Lmin.
		final boolean naturalLumMin = !lGammaModelData.isTechnicalLumMinEnabled();
		archive.writeBooleanOneByte(naturalLumMin);
		// Target x and y are written either way; this flag decides on read whether they are
		// applied.
		archive.writeBooleanOneByte(lGammaModelData.getTargetMaxLuminance().isColorValue());
		archive.writeString(lGammaModelData.getModelTag()); // modelTag
		// Doubles are narrowed to float here and below, so values keep only about seven
		// significant digits.
		archive.writeFloat((float) lGammaModelData.getGammaValue()); // gammaValue
		archive.writeFloat((float) lGammaModelData.getCurrentMinLuminance().getCandelas()); // l0
		archive.writeFloat((float) lGammaModelData.getCurrentMaxLuminance().getX()); // xLmax
		archive.writeFloat((float) lGammaModelData.getCurrentMaxLuminance().getY()); // yLmax
		archive.writeFloat((float) lGammaModelData.getCurrentMaxLuminance().getCandelas()); // LMax
		archive.writeFloat((float) lGammaModelData.getTargetMinLuminance().getCandelas()); // target Lmin [cd/m²]
		archive.writeFloat((float) lGammaModelData.getTargetMaxLuminance().getX()); // target x of main color [1]
		archive.writeFloat((float) lGammaModelData.getTargetMaxLuminance().getY()); // target y of main color [1]
		archive.writeFloat((float) lGammaModelData.getTargetMaxLuminance().getCandelas()); // target Lmax [cd/m²]
		archive.writeFloat((float) lGammaModelData.getAmbientLightValue().getCandelas());// ambientLight [cd/m²]
		// The register and sensor values are written as words, the sensor value truncated by
		// intValue, e.g. 812.7 becomes 812.
		archive.writeWord(getBacklightRegisterValue().intValue());// backlightRegisterValue
		archive.writeWord(getBacklightSensorValue().intValue()); // backlightSensorValue
		// An absent control value is written as 0xffff, the marker fromFixedSizeArchive skips.
		archive.writeWord(getBacklightControlValue() != null ? getBacklightControlValue().intValue() : 0xffff);// backlightControlValue
		archive.writeWord(0); // unused word
		final int backlightStableTime;
		if (backlightStableTimeInMillis != null) {
			// Longs beyond int range are clamped, so 3,000,000,000 ms is written as 2,147,483,647;
			// a null time is written as -1.
			backlightStableTime = (int) Math.min(backlightStableTimeInMillis.longValue(), Integer.MAX_VALUE);
		} else {
			backlightStableTime = -1;
		}
		archive.writeInteger(backlightStableTime);// backlightStableTimeInMillis
		archive.writeWord(getWorkingHours()); // workingHours
		archive.writeDate(getCalibrationDate()); // calibrationDate
		archive.writeByte((byte) getTemperature()); // temperature
		archive.writeByte((byte) getOperatingSystem().getId());// operatingSystem

		// getTiming supplies a default Timing when none is set; the dot clock is unboxed below, so
		// it must be non-null.
		archive.writeWord(getTiming().getHorizontalResolution());// hres
		archive.writeWord(getTiming().getVerticalResolution());// vres
		archive.writeFloat((float) getTiming().getHorizontalFrequency());// hfreq
		archive.writeWord(getTiming().getVerticalFrequency());// vfreq
		archive.writeWord(getTiming().getDotClock().intValue());// dotclock

		archive.writeBooleanOneByte(getLuminanceCorrectionState() == LuminanceCorrectionState.ENABLED);
		archive.writeByte(getMdevType().getId().byteValue()); // mdevType

		archive.writeString(getMdevSerialNumber());
		archive.writeString(getLocation()); // location
		archive.writeString(getUser()); // user

		// The pairs come from getInputToOutputValues(128), the same call toArchive uses; when it
		// returns null no size word is written and nothing is appended.
		userData = lGammaModelData.getInputToOutputValues(128);
		if (userData != null) {
			// Each pair takes two 4-byte floats, 8 bytes in all, so 20 pairs give a size word of
			// 160.
			appendLength = userData.size() * 8;
			archive.writeWord(appendLength); // sizeOfUserDefinedDataArchive
		}

		byte[] mainData = archive.toByteArray();

		// Sized for exactly the main block plus 8 bytes per pair.
		final ArchiveWriter appendArchive = new FixedSizeArchiveWriter(
				mainData.length + ((userData != null) ? userData.size() * 8 : 0), byteOrder, 16,
				alignment);

		// The whole main block is copied first so the pairs start directly after it.
		appendArchive.writeByte(mainData);

		// user-defined data follows the main data
		if (userData != null) {
			for (final InputRdlToOutputRdlValue value : userData) {
				appendArchive.writeFloat(value.getInputRdlValue().floatValue());
				appendArchive.writeFloat(value.getOutputRdlValue().floatValue());
			}
		}

		return appendArchive.toByteArray();
	}

	/**
	 * Decodes the string taken from the CArchive into the string archive. An empty string leaves
	 * the archive null, so it is created empty on first access.
	 */
	private static void readFirstAdditionalString(final String string, final CalibrationDataArchive dataArchive) {

		if (string.length() == 0) {
			return;
		}

		try {
			// getBytes uses the platform default charset, as does new String in toArchive, so
			// writer and reader need matching charsets for the bytes to survive.
			dataArchive.setAdditionalStringArchive(new StringArrayArchive(string.getBytes(), 1));
		} catch (final ExtractException e) {
			LogHelper.info(CalibrationDataArchive.class, e,
					"info the archive version doesn't match the expected one or if the specified data contains no CArchive");

			// the string may hold a plain backlight control value instead of an archive
			try {
				// A plain number such as "120" goes to slot 0 through setBacklightControlValue,
				// which creates the string archive on demand.
				dataArchive.setBacklightControlValue(Long.parseLong(string));
			} catch (final NumberFormatException e1) {
				LogHelper.info(CalibrationDataArchive.class, e1,
						"info the string backlightControlValue does not contain a parsable long.");
			}
		}
	}

	/**
	 * @return The new LutQualityData, created from this CalibrationDataArchive.
	 */
	public final LutQualityData createLutQualityData() {
		// Copies this archive's values into a new LutQualityData for the same LUT;
		// backlightSensorValue must be non-null because it is unboxed below.
		final LutQualityData lutCalibrationData = new LutQualityData(getLutNumber());
		lutCalibrationData.setBacklightRegisterValue(getBacklightRegisterValue());
		// The sensor value is truncated to long, e.g. 812.7 becomes 812; the control value comes
		// from string slot 0 and the stable time from the field, else slot 1.
		lutCalibrationData.setBacklightData(getBacklightSensorValue().longValue(), getBacklightStableTimeInMillis(),
				getBacklightControlValue());
		lutCalibrationData.setGammaModelData(getGammaModelData());
		lutCalibrationData.setLuminanceCorrectionState(getLuminanceCorrectionState());
		lutCalibrationData.setInternalCalibrationSensorData(getInternalCalibrationSensorData());
		lutCalibrationData.setColorGamut(getColorGamut());
		lutCalibrationData.setBacklightRegulationEnabled(isBacklightRegulationEnabled());
		return lutCalibrationData;
	}

	/**
	 * Compares the fields directly, not through the defaulting getters, and leaves out lutNumber
	 * and sizeOfUserDefinedDataArchive, so archives for different LUTs can be equal.
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CalibrationDataArchive other = (CalibrationDataArchive) obj;
		// doubleToLongBits makes NaN equal to NaN and tells 0.0 from -0.0.
		if (Double.doubleToLongBits(this.ambientLightSensorValue) != Double.doubleToLongBits(
				other.ambientLightSensorValue)) {
			return false;
		}
		if (this.backlightRegisterValue != other.backlightRegisterValue) {
			return false;
		}
		if (this.backlightControlValue == null) {
			if (other.backlightControlValue != null) {
				return false;
			}
		} else if (!this.backlightControlValue.equals(other.backlightControlValue)) {
			return false;
		}
		if (this.backlightStableTimeInMillis == null) {
			if (other.backlightStableTimeInMillis != null) {
				return false;
			}
		} else if (!this.backlightStableTimeInMillis.equals(other.backlightStableTimeInMillis)) {
			return false;
		}
		if (this.backlightRegulationEnabled != other.backlightRegulationEnabled) {
			return false;
		}
		// Both sensor values are unboxed here, so both must be non-null.
		if (Double.doubleToLongBits(this.backlightSensorValue.doubleValue()) != Double.doubleToLongBits(
				other.backlightSensorValue.doubleValue())) {
			return false;
		}
		if (this.calibrationDate == null) {
			if (other.calibrationDate != null) {
				return false;
			}
		} else if (!this.calibrationDate.equals(other.calibrationDate)) {
			return false;
		}
		if (this.externalAmbientLightSensorAvailable != other.externalAmbientLightSensorAvailable) {
			return false;
		}
		if (this.colorGamut == null) {
			if (other.colorGamut != null) {
				return false;
			}
		} else if (!this.colorGamut.equals(other.colorGamut)) {
			return false;
		}
		if (this.gammaModelData == null) {
			if (other.gammaModelData != null) {
				return false;
			}
		} else if (!this.gammaModelData.valueEquals(other.gammaModelData)) {
			return false;
		}
		if (this.internalCalibrationSensorData == null) {
			if (other.internalCalibrationSensorData != null) {
				return false;
			}
		} else if (!this.internalCalibrationSensorData.valueEquals(other.internalCalibrationSensorData)) {
			return false;
		}
		if (this.location == null) {
			if (other.location != null) {
				return false;
			}
		} else if (!this.location.equals(other.location)) {
			return false;
		}
		if (this.luminanceCorrectionState == null) {
			if (other.luminanceCorrectionState != null) {
				return false;
			}
		} else if (!this.luminanceCorrectionState.equals(other.luminanceCorrectionState)) {
			return false;
		}
		if (this.mdevSerialNumber == null) {
			if (other.mdevSerialNumber != null) {
				return false;
			}
		} else if (!this.mdevSerialNumber.equals(other.mdevSerialNumber)) {
			return false;
		}
		if (this.mdevType == null) {
			if (other.mdevType != null) {
				return false;
			}
		} else if (!this.mdevType.equals(other.mdevType)) {
			return false;
		}
		if (this.operatingSystem == null) {
			if (other.operatingSystem != null) {
				return false;
			}
		} else if (!this.operatingSystem.equals(other.operatingSystem)) {
			return false;
		}
		if (this.serialNumberALS == null) {
			if (other.serialNumberALS != null) {
				return false;
			}
		} else if (!this.serialNumberALS.equals(other.serialNumberALS)) {
			return false;
		}
		if (this.temperature != other.temperature) {
			return false;
		}
		if (this.timing == null) {
			if (other.timing != null) {
				return false;
			}
		} else if (!this.timing.equals(other.timing)) {
			return false;
		}
		if (this.user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!this.user.equals(other.user)) {
			return false;
		}
		if (this.workingHours != other.workingHours) {
			return false;
		}
		if (this.additionalStringArchive == null) {
			if (other.additionalStringArchive != null) {
				return false;
			}
		} else if (!this.additionalStringArchive.equals(other.additionalStringArchive)) {
			return false;
		}
		return true;
	}

	/**
	 * @return The ambientLightSensorValue of this CalibrationDataArchive.
	 */
	public final double getAmbientLightSensorValue() {
		return this.ambientLightSensorValue;
	}

	/**
	 * @return The backlightControlValue of this CalibrationDataArchive.
	 */
	public final Long getBacklightControlValue() {
		// Reads string slot 0, not a field; an empty slot, which setValue writes for null, fails
		// to parse and yields null.
		return getValue(StringIndex.BACKLIGHT_CONTROL_VALUE);
	}

	/**
	 * @return The backlightRegisterValue of this CalibrationDataArchive.
	 */
	public final Long getBacklightRegisterValue() {
		return this.backlightRegisterValue;
	}

	/**
	 * @return The backlightSensorValue of this CalibrationDataArchive.
	 */
	public final Double getBacklightSensorValue() {
		return this.backlightSensorValue;
	}

	/**
	 * @return The calibrationDate of this CalibrationDataArchive.
	 */
	public final Date getCalibrationDate() {
		return this.calibrationDate;
	}

	/**
	 * @return The color gamut of this CalibrationDataArchive.
	 */
	public final ColorGamut getColorGamut() {
		return this.colorGamut;
	}

	/**
	 * @return The gammaModelData of this CalibrationDataArchive.
	 */
	public final GammaModelData getGammaModelData() {
		return this.gammaModelData;
	}

	/**
	 * @return The internalCalibrationSensorData of this CalibrationDataArchive.
	 */
	public final InternalCalibrationSensorData getInternalCalibrationSensorData() {
		return this.internalCalibrationSensorData;
	}

	/**
	 * @return The location of this CalibrationDataArchive.
	 */
	public final String getLocation() {
		// Stores "" on first call, so the field stops being null and equals then treats it as set.
		if (this.location == null) {
			this.location = "";
		}
		return this.location;
	}

	public final LuminanceCorrectionState getLuminanceCorrectionState() {
		return this.luminanceCorrectionState;
	}

	/**
	 * @return The lutNumber of this CalibrationDataArchive.
	 */
	public final LutNumber getLutNumber() {
		return this.lutNumber;
	}

	/**
	 * @return The MdevSerialNumber of this CalibrationDataArchive.
	 */
	public final String getMdevSerialNumber() {
		if (this.mdevSerialNumber == null) {
			// Stores "n.a." on first call; fromCalibrationData writes "" instead when no device
			// info exists.
			this.mdevSerialNumber = "n.a.";
		}
		return this.mdevSerialNumber;
	}

	/**
	 * @return The MdevType of this CalibrationDataArchive.
	 */
	public final MeasurementDeviceType getMdevType() {
		if (this.mdevType == null) {
			// Stores UNKNOWN on first call, so the writers always have an id to write.
			this.mdevType = MeasurementDeviceType.UNKNOWN;
		}
		return this.mdevType;
	}

	public final OSType getOperatingSystem() {
		if (this.operatingSystem == null) {
			// Fills a missing value from OSType.detect() once and keeps that result.
			this.operatingSystem = OSType.detect();
		}
		return this.operatingSystem;
	}

	/**
	 * @return The size in bytes of the user-defined input/output values of the GammaModelData.
	 */
	public final Integer getSizeOfUserDefinedDataArchive() {

		// Computed only when nothing was stored: no model or no pairs return 0 without caching,
		// otherwise min(128, count) × 8 is cached, e.g. 200 pairs give 1024.
		if (this.sizeOfUserDefinedDataArchive == null) {
			if (this.gammaModelData == null) {
				return 0;
			}

			final SortedSet<InputRdlToOutputRdlValue> inputToOutputValues = this.gammaModelData.getInputToOutputValues();
			if (inputToOutputValues == null || inputToOutputValues.isEmpty()) {
				return 0;
			} else {
				this.sizeOfUserDefinedDataArchive = Integer.valueOf(Math.min(128, this.gammaModelData
						.getInputToOutputValues().size()) * 8);
			}
		}
		return this.sizeOfUserDefinedDataArchive;
	}

	/**
	 * @return The serialNumberALS of this CalibrationDataArchive.
	 */
	public final String getSerialNumberALS() {
		return this.serialNumberALS;
	}

	/**
	 * @return The temperature of this CalibrationDataArchive.
	 */
	public final int getTemperature() {
		return this.temperature;
	}

	/**
	 * @return The timing of this CalibrationDataArchive.
	 */
	public final Timing getTiming() {
		if (this.timing == null) {
			// Stores a default Timing on first call, so the writers can read timing values without
			// a null check.
			this.timing = new Timing();
		}
		return this.timing;
	}

	/**
	 * @return The user of this CalibrationDataArchive.
	 */
	public final String getUser() {
		if (this.user == null) {
			this.user = "";
		}
		return this.user;
	}

	/**
	 * @return The workingHours of this CalibrationDataArchive.
	 */
	public final int getWorkingHours() {
		return this.workingHours;
	}

	/**
	 * Combines the fields with the usual multiply-by-31 scheme; booleans add 1231 or 1237 as
	 * Boolean.hashCode does, and long bits fold their high and low halves with XOR.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(this.ambientLightSensorValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (this.backlightRegisterValue ^ (this.backlightRegisterValue >>> 32));
		result = prime * result + (this.backlightRegulationEnabled ? 1231 : 1237);
		// Unboxes the sensor value, so it must be non-null here as in equals.
		temp = Double.doubleToLongBits(this.backlightSensorValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (this.calibrationDate == null ? 0 : this.calibrationDate.hashCode());
		result = prime * result + (this.externalAmbientLightSensorAvailable ? 1231 : 1237);
		result = prime * result + (this.colorGamut == null ? 0 : this.colorGamut.hashCode());
		result = prime * result + (this.gammaModelData == null ? 0 : this.gammaModelData.hashCode());
		result = prime * result + (this.internalCalibrationSensorData == null ? 0
				: this.internalCalibrationSensorData.hashCode());
		result = prime * result + (this.location == null ? 0 : this.location.hashCode());
		result = prime * result + (this.luminanceCorrectionState == null ? 0 : this.luminanceCorrectionState.hashCode());
		result = prime * result + (this.mdevSerialNumber == null ? 0 : this.mdevSerialNumber.hashCode());
		result = prime * result + (this.mdevType == null ? 0 : this.mdevType.hashCode());
		result = prime * result + (this.operatingSystem == null ? 0 : this.operatingSystem.hashCode());
		result = prime * result + (this.serialNumberALS == null ? 0 : this.serialNumberALS.hashCode());
		result = prime * result + this.temperature;
		result = prime * result + (this.timing == null ? 0 : this.timing.hashCode());
		result = prime * result + (this.user == null ? 0 : this.user.hashCode());
		result = prime * result + this.workingHours;
		result = prime * result + (this.additionalStringArchive == null ? 0 : this.additionalStringArchive.hashCode());
		result = prime * result + (this.backlightStableTimeInMillis == null ? 0 : this.backlightStableTimeInMillis
				.hashCode());
		return result;
	}

	public final boolean isBacklightRegulationEnabled() {
		return this.backlightRegulationEnabled;
	}

	/**
	 * @return True if a external ambient light sensor is available and initialized.
	 */
	public final boolean isExternalAmbientLightSensorAvailable() {
		return this.externalAmbientLightSensorAvailable;
	}

	/**
	 * @param ambientLightSensorValue
	 *            The new ambientLightSensorValue of this CalibrationDataArchive.
	 */
	public final void setAmbientLightSensorValue(final double ambientLightSensorValue) {
		this.ambientLightSensorValue = ambientLightSensorValue;
	}

	/**
	 * Decodes 8-byte float pairs from the given bytes into the gamma model's input-to-output
	 * values; gammaModelData must already be set. Bytes short of a full pair are ignored, e.g. 20
	 * bytes give 2 pairs, and fewer than 8 bytes leave the model unchanged.
	 */
	public final void readFixedSizeUserDefinedData(final byte[] data, final ByteOrder byteOrder,
			int alignment) throws ExtractException {
		final int dataCount = data.length / 8;
		if (dataCount > 0) {
			final FixedSizeArchiveReader archive = new FixedSizeArchiveReader(data, byteOrder, 16, alignment);
			if (getGammaModelData().getGammaModelType() != GammaModelType.USERDEFINED) {
				LogHelper.warn(CalibrationDataArchive.class,
						"Found UserDefined data for GammaModel type " + getGammaModelData().getGammaModelType());
			}
			// Ordered by compareTo, so pairs comparing equal are kept only once.
			final SortedSet<InputRdlToOutputRdlValue> set = new TreeSet<>(InputRdlToOutputRdlValue::compareTo);
			for (int i = 0; i < dataCount; ++i) {
				final float input = archive.readFloat();
				final double output = archive.readFloat();
				set.add(new InputRdlToOutputRdlValue(new RelativeDrivingLevel(input), new RelativeDrivingLevel(output)));
			}
			getGammaModelData().setInputToOutputValues(set);
		}
	}

	/**
	 * @param backlightControlValue
	 *            The new backlightControlValue of this CalibrationDataArchive.
	 */
	public final void setBacklightControlValue(final Long backlightControlValue) {
		// Writes only to the additional string archive. The backlightControlValue field is not
		// changed here.
		setValue(StringIndex.BACKLIGHT_CONTROL_VALUE, backlightControlValue);
	}

	/**
	 * @param backlightRegValue
	 *            The new backlightRegisterValue of this CalibrationDataArchive.
	 */
	public final void setBacklightRegisterValue(final Long backlightRegValue) {
		// Unboxes the argument; a null value throws NullPointerException.
		this.backlightRegisterValue = backlightRegValue.longValue();
	}

	/**
	 * @param backlightSensorValue
	 *            - The new backlightSensorValue of this CalibrationDataArchive.
	 */
	public final void setBacklightSensorValue(final Double backlightSensorValue) {
		this.backlightSensorValue = backlightSensorValue;
	}

	public final void setBacklightRegulationEnabled(final boolean backlightRegulationEnabled) {
		this.backlightRegulationEnabled = backlightRegulationEnabled;
	}

	/**
	 * @param backlightStableTimeInMillis
	 *            - A time in milliseconds when the backlight has stable values.
	 */
	public final void setBacklightStableTimeInMillis(final Long backlightStableTimeInMillis) {
		// Kept in both the field and string slot 1, so it survives toArchive, which carries it
		// only through the string archive.
		this.backlightStableTimeInMillis = backlightStableTimeInMillis;
		setValue(StringIndex.BACKLIGHT_STABLE_TIME, backlightStableTimeInMillis);
	}

	/**
	 * @param calibrationDate
	 *            - The new calibrationDate of this CalibrationDataArchive.
	 */
	public final void setCalibrationDate(final Date calibrationDate) {
		// store a copy of the given date
		this.calibrationDate = (Date) calibrationDate.clone();
	}

	/**
	 * @param finalExternalAmbientLightSensorAvailable
	 *            - 'True' if a external ambient light sensor is available and initialized at the time of the
	 *            calibration data.
	 */
	public final void setExternalAmbientLightSensorAvailable(
			final boolean finalExternalAmbientLightSensorAvailable) {
		this.externalAmbientLightSensorAvailable = finalExternalAmbientLightSensorAvailable;
	}

	/**
	 * @param colorGamut
	 *            The new color gamut of this CalibrationDataArchive.
	 */
	public final void setColorGamut(final ColorGamut colorGamut) {
		this.colorGamut = colorGamut;
	}

	/**
	 * @param gammaModelData
	 *            The new gammaModelData of this CalibrationDataArchive.
	 */
	public final void setGammaModelData(final GammaModelData gammaModelData) {
		this.gammaModelData = gammaModelData;
	}

	/**
	 * @param internalCalibrationSensorData
	 *            - The new internalCalibrationSensorData of this CalibrationDataArchive.
	 */
	public final void setInternalCalibrationSensorData(
			final InternalCalibrationSensorData internalCalibrationSensorData) {
		this.internalCalibrationSensorData = internalCalibrationSensorData;
	}

	/**
	 * @param location
	 *            - The new location of this CalibrationDataArchive.
	 */
	public final void setLocation(final String location) {
		this.location = location;
	}

	public final void setLuminanceCorrectionState(final LuminanceCorrectionState state) {
		this.luminanceCorrectionState = state;
	}

	/**
	 * @param mdevSerialNumber
	 *            The new MdevSerialNumber of this CalibrationDataArchive.
	 */
	public final void setMdevSerialNumber(final String mdevSerialNumber) {
		this.mdevSerialNumber = mdevSerialNumber;
	}

	/**
	 * @param mdevType
	 *            The new MdevType of this CalibrationDataArchive.
	 */
	public final void setMdevType(final MeasurementDeviceType mdevType) {
		this.mdevType = mdevType;
	}

	public final void setOperatingSystem(final OSType os) {
		this.operatingSystem = os;
	}

	/**
	 * @param numberOfUserDefinedData
	 *            - The new size of the user-defined data archive.
	 */
	private final void setSizeOfUserDefinedDataArchive(final Integer numberOfUserDefinedData) {
		// Used by fromFixedSizeArchive; once set, getSizeOfUserDefinedDataArchive returns it
		// without recomputing.
		this.sizeOfUserDefinedDataArchive = numberOfUserDefinedData;
	}

	/**
	 * @param serialNumberALS
	 *            The new serialNumberALS of this CalibrationDataArchive.
	 */
	public final void setSerialNumberALS(final String serialNumberALS) {
		this.serialNumberALS = serialNumberALS;
	}

	/**
	 * @param temperature
	 *            - The new temperature of this CalibrationDataArchive.
	 */
	public final void setTemperature(final int temperature) {
		this.temperature = temperature;
	}

	/**
	 * @param timing
	 *            The new timing of this CalibrationDataArchive.
	 */
	public final void setTiming(final Timing timing) {
		this.timing = timing;
	}

	/**
	 * @param user
	 *            The new user of this CalibrationDataArchive.
	 */
	public final void setUser(final String user) {
		this.user = user;
	}

	/**
	 * @param workingHours
	 *            The new workingHours of this CalibrationDataArchive.
	 */
	public final void setWorkingHours(final int workingHours) {
		this.workingHours = workingHours;
	}

	/**
	 * @param gammaModelTypeConverter
	 *            The current GammaModelTypeConverter is needed to convert the GammaModelType into a Number.
	 * @return The new binary representation of the CalibrationDataArchive.
	 */
	public final CArchiveAdapter toArchive(final GammaModelTypeConverter gammaModelTypeConverter) {
		// Writes the CArchive stream field for field in fromArchive's read order; the two methods
		// define the format together.
		final CArchiveWriter archive = new CArchiveWriter();
		final GammaModelData lGammaModelData = getGammaModelData();
		final boolean userdefinedModel = lGammaModelData.getGammaModelType().equals(GammaModelType.USERDEFINED);
		archive.writeVersion(userdefinedModel ? ARCHIVE_VERSION_2 : ARCHIVE_VERSION_1);
		archive.writeWord(gammaModelTypeConverter.toInt(lGammaModelData.getGammaModelType()));
		archive.writeString(lGammaModelData.getModelTag());
		// Only user-defined models write pairs, two floats each, matching the version 2 read path;
		// every other model writes a zero count.
		if (userdefinedModel) {
			final SortedSet<InputRdlToOutputRdlValue> data = lGammaModelData.getInputToOutputValues(128);
			archive.writeWord(data.size());
			for (final InputRdlToOutputRdlValue value : data) {
				archive.writeFloat(value.getInputRdlValue().floatValue());
				archive.writeFloat(value.getOutputRdlValue().floatValue());
			}
		} else {
			archive.writeWord(0);
		}
		if (GammaModelType.isGamma(lGammaModelData.getGammaModelType())) {
			archive.writeDouble(lGammaModelData.getGammaValue());
		}
		archive.writeDouble(lGammaModelData.getCurrentMinLuminance().getCandelas());
		archive.writeDouble(lGammaModelData.getCurrentMaxLuminance().getCandelas());
		archive.writeDouble(lGammaModelData.getCurrentMaxLuminance().getX());
		archive.writeDouble(lGammaModelData.getCurrentMaxLuminance().getY());
		archive.writeDouble(lGammaModelData.getTargetMinLuminance().getCandelas());
		// The tolerance bytes hold the allowed positive percentage; a zero makes fromArchive skip
		// the tolerance setter.
		archive.writeByte(lGammaModelData.getTargetMinLuminanceTolerance().getAllowedPositivePercentage()
				.byteValue());
		archive.writeDouble(lGammaModelData.getTargetMaxLuminance().getCandelas());
		archive.writeByte(lGammaModelData.getTargetMaxLuminanceTolerance().getAllowedPositivePercentage()
				.byteValue());
		final boolean color = lGammaModelData.getTargetMaxLuminance().isColorValue();
		// bits 2+: color gamut, bit 1: backlight regulation disabled, bit 0: color value
		final byte colorByte = (byte) ((fromColorGamut(this.colorGamut) << 2) | (this.backlightRegulationEnabled ?
				0b00 :
				0b10)
				| (color ? 0b01 : 0b00));
		// For sRGB with regulation enabled and a color target the byte is (1 << 2) | 0b00 | 0b01 =
		// 5.
		archive.writeByte(colorByte);
		if (color) {
			archive.writeDouble(lGammaModelData.getTargetMaxLuminance().getX());
			archive.writeDouble(lGammaModelData.getTargetMaxLuminance().getY());
		}
		final boolean naturalLumMin = !lGammaModelData.isTechnicalLumMinEnabled();
		archive.writeBooleanOneByte(naturalLumMin);
		archive.writeDouble(lGammaModelData.getAmbientLightValue().getCandelas());

		// This word carries the register value when regulation is enabled or no control value is
		// set, and the control value otherwise. fromArchive always stores it as the register value.
		archive.writeWord(this.backlightRegulationEnabled || getBacklightControlValue() == null ?
				getBacklightRegisterValue().longValue() :
				getBacklightControlValue().longValue());
		archive.writeDouble(getBacklightSensorValue());

		// Each entry writes a zero into the first double slot, which fromArchive discards; without
		// sensor data a zero count and a zero offset are written, matching the reader's offset
		// read for an empty list.
		if (getInternalCalibrationSensorData() != null) {
			archive.writeWord(getInternalCalibrationSensorData().getSensorValueCount());
			for (final InternalCalibrationSensorItem value : getInternalCalibrationSensorData()
					.getInternalCalibrationSensorItems()) {
				archive.writeDouble(0);
				archive.writeDouble(value.getSensorValue());
				archive.writeWord(value.getColorValue().toBitDepth(8));
			}
			archive.writeWord((int) getInternalCalibrationSensorData().getSensorOffset());
		} else {
			archive.writeWord(0);
			archive.writeWord(0);
		}
		// Fixed 0, false and empty string fill the slots fromArchive reads as ambient light sensor
		// value, external sensor flag and ALS serial number, so those fields do not pass through
		// this form.
		archive.writeDouble(0);
		archive.writeBooleanFourByte(false);
		archive.writeString("");
		archive.writeByte(getMdevType().getId().byteValue());
		archive.writeString(getMdevSerialNumber());
		archive.writeWord(getWorkingHours());
		archive.writeDate(getCalibrationDate());
		archive.writeByte((byte) getTemperature());
		archive.writeByte((byte) getOperatingSystem().getId());
		archive.writeWord(getTiming().getHorizontalResolution());
		archive.writeWord(getTiming().getVerticalResolution());
		// The frequency is scaled by 100 and truncated, e.g. 67.456 becomes 6745 and reads back as
		// 67.45.
		archive.writeWord((int) (getTiming().getHorizontalFrequency() * 100.0));
		archive.writeWord(getTiming().getVerticalFrequency());
		archive.writeWord(getTiming().getDotClock().intValue());
		archive.writeBooleanOneByte(getLuminanceCorrectionState().equals(LuminanceCorrectionState.ENABLED));
		archive.writeString(getLocation());
		archive.writeString(getUser());
		// Both backlight string slots travel as one string built from the string archive bytes
		// using the platform default charset.
		archive.writeString(new String(getAdditionalStringArchive().toArchiveBytes()));
		// Empty trailing string, read and ignored by fromArchive.
		archive.writeString("");
		return archive;
	}

	/**
	 * Created on demand, so the value getters and setters never see a null archive.
	 */
	private StringArrayArchive getAdditionalStringArchive() {

		if (this.additionalStringArchive == null) {
			this.additionalStringArchive = new StringArrayArchive(1);
		}
		return this.additionalStringArchive;
	}

	/**
	 * Prefers the field and falls back to string slot 1, which is where fromArchive puts the
	 * stable time.
	 */
	private Long getBacklightStableTimeInMillis() {
		return this.backlightStableTimeInMillis != null ? this.backlightStableTimeInMillis
				: getValue(StringIndex.BACKLIGHT_STABLE_TIME);
	}

	/**
	 * A NumberFormatException from an empty or non-numeric slot is logged and turned into null.
	 */
	private Long getValue(final StringIndex stringIndex) {
		try {
			final String string = getAdditionalStringArchive().get(Integer.valueOf(stringIndex.value));
			return Long.valueOf(string);
		} catch (final NumberFormatException e) {
			LogHelper.info(this, e, "info the string stringIndex cannot be parsed as a long.");
			return null;
		}
	}

	private void setAdditionalStringArchive(final StringArrayArchive additionalStringArchive) {
		this.additionalStringArchive = additionalStringArchive;
	}

	/**
	 * Null is stored as an empty string, which getValue maps back to null.
	 */
	private void setValue(final StringIndex index, final Long value) {

		final String stringValue;
		if (value == null) {
			stringValue = "";
		} else {
			stringValue = value.toString();
		}
		getAdditionalStringArchive().set(index.value, stringValue);
	}

	/**
	 * Slot positions inside the string archive; changing a number moves that value for every
	 * archive already written.
	 */
	private enum StringIndex {

		BACKLIGHT_CONTROL_VALUE(0), BACKLIGHT_STABLE_TIME(1);

		private final int value;

		StringIndex(final int value) {
			this.value = value;
		}
	}
}
