/*
 * Holds luminance-correction measurements for a monitor as a map from gray level to measured data,
 * plus a correction setting, and converts them to and from a CArchive byte stream. fromCarchive
 * reads the version and the model byte and builds the setting from the preferred timing. It then
 * passes the rest of the stream to readVersion1 or readVersion2, which fill in the setting and
 * return the per-gray-level map. Persistence uses the annotated getters: the setting and a
 * separate measurement entity are cascaded, while the working map is transient and
 * getMeasurementData rebuilds it lazily when it is null. toCarchive writes a version 1 stream
 * built from constant values.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.state.State;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

/**
 * This {@link QualityData} provides the measured luminance values per gray level.
 * 
 */
@Entity
public class LuminanceCorrectionData extends QualityData
{
    /**
     * Highest archive version fromCarchive accepts; the readers handle versions 1 to 3, while
     * toCarchive writes only version 1.
     */
    private static final int CARCHIVE_VERSION = 3;

    private static final long serialVersionUID = 1L;

    /**
     * Persisted form of the measurements; it serves only as the source for lazily building
     * measurementData, and setMeasurementData does not update it.
     */
    private LuminanceCorrectionMeasurementData luminanceCorrectionMeasurementData;

    /**
     * Working map from gray level to its measured data; it is transient and may stay null until
     * getMeasurementData fills it.
     */
    private Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> measurementData;

    private LuminanceCorrectionSetting setting;

    /**
     * @internal Only used for hibernate
     * 
     */
    @Deprecated
    public LuminanceCorrectionData()
    {
    }

    /**
     * @param monitorInfo {@linkplain #monitorInfo}
     * @param measurementDeviceInfo {@linkplain #measurementDeviceInfo}
     */
    public LuminanceCorrectionData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo)
    {
        // Leaves the measurement map and the setting null, so the first getMeasurementData call
        // builds the map from the persisted entity.
        this(monitorInfo, measurementDeviceInfo, null, null);
    }

    /**
     * @param monitorInfo
     * @param measurementDeviceInfo
     * @param measurementData
     * @param uniformityCorrectionSetting
     */
    public LuminanceCorrectionData(
            final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo,
            final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> measurementData,
            final LuminanceCorrectionSetting uniformityCorrectionSetting)
    {
        super(monitorInfo, measurementDeviceInfo, QualityDataType.LUMINANCE_UNIFORMITY_CORRECTION);
        // Stores the caller's map reference itself, so later changes the caller makes to that map
        // show through this object.
        this.measurementData = measurementData;
        this.setting = uniformityCorrectionSetting;
    }

    /**
     * @throws ExtractException
     * @throws IllegalArgumentException
     * @see QualityData#fromCarchive(CArchiveReader, Timing, MonitorInfo)
     */
    public static LuminanceCorrectionData fromCarchive(
            final CArchiveReader reader,
            final Timing preferredTiming,
            final MonitorInfo monitorInfo)
            throws IllegalArgumentException, ExtractException
    {
        final int readVersion = reader.readVersion();
        // Rejects any version newer than CARCHIVE_VERSION, so 4 throws; anything not above it,
        // including 0, is accepted.
        if (readVersion > CARCHIVE_VERSION) {
            throw new IllegalArgumentException("Read version = " + readVersion + ", but expected " + CARCHIVE_VERSION
                    + " maximal!");
        }

        // The area starts at the origin and spans the preferred timing's full resolution, so
        // preferredTiming must not be null.
        final Rectangle measurementArea =
                new Rectangle(preferredTiming.getHorizontalResolution(), preferredTiming
                        .getVerticalResolution());
        // The model byte directly follows the version in every accepted version; a null
        // monitorInfo is tolerated here rather than dereferenced.
        final LuminanceCorrectionSetting settings =
                new LuminanceCorrectionSetting(monitorInfo == null ? "" : monitorInfo.getDeviceId(), measurementArea,
                        LuminanceCorrectionModel.fromByteValue(reader.readByte()));

        final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> measurementData;
        // Only version 1 stores drive levels and a single layer; every other accepted version is
        // read by readVersion2.
        if (readVersion == 1) {
            measurementData = LuminanceCorrectionData.readVersion1(reader, settings);
        }
        else {
            measurementData = LuminanceCorrectionData.readVersion2(reader, readVersion, settings);
        }

        // The stream holds no measurement device info, so the result has none.
        return new LuminanceCorrectionData(monitorInfo, null, measurementData, settings);
    }

    /**
     * @param reader
     * @param luminanceCorrectionSetting
     * @return
     */
    private static Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> readVersion1(
            final CArchiveReader reader,
            final LuminanceCorrectionSetting luminanceCorrectionSetting)
            throws ExtractException
    {
        // drive levels of the dark and the bright picture
        final ColorValueMonochrome darkColorValue = ColorValueMonochrome.createFrom8Bit(reader.readUnsigned());
        // Fields must be consumed in stream order: dark level, bright level, columns, lines, then
        // reference, maximum and minimum luminance.
        luminanceCorrectionSetting.setDarkPictureDriveLevel(darkColorValue);
        final ColorValueMonochrome brightColorValue = ColorValueMonochrome.createFrom8Bit(reader.readUnsigned());
        luminanceCorrectionSetting.setBrightPictureDriveLevel(brightColorValue);
        luminanceCorrectionSetting.setNumberMeasurementColumns(reader.readInteger());
        luminanceCorrectionSetting.setNumberMeasurementLines(reader.readInteger());

        final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> measurementData =
                new HashMap<ColorValueMonochrome, LuminanceCorrectionMeasuredData>();

        final LuminanceValue referenceLuminanceValue = new LuminanceValue(reader.readDouble());
        final LuminanceValue maxLuminanceValue = new LuminanceValue(reader.readDouble());
        final LuminanceValue minLuminanceValue = new LuminanceValue(reader.readDouble());

        // measured luminance values
        int i = reader.readUnsigned();
        // Points are keyed by their coordinates, so a point that repeats keeps the last luminance
        // read.
        final Map<Point, LuminanceValue> luminances = new HashMap<Point, LuminanceValue>(i);
        for (int j = 0; j < i; j++) {
            final Point point = new Point(reader.readUnsigned(), reader.readUnsigned());
            // transmission, not used
            reader.readDouble();
            luminances.put(point, new LuminanceValue(reader.readDouble()));
        }

        // luminance correction factors, not used
        i = reader.readUnsigned();
        // Each correction-factor entry is a gray level and a factor; both are read only to move
        // the reader past them.
        for (int j = 0; j < i; j++) {
            reader.readUnsigned();
            reader.readDouble();
        }

        // luminance function
        final DisplayResponseFunction luminanceFunction = new DisplayResponseFunction();
        i = reader.readUnsigned();
        for (int j = 0; j < i; j++) {
            // Each entry maps an 8-bit gray level to the luminance measured at it, building the
            // display response function.
            luminanceFunction.put(ColorValueMonochrome.createFrom8Bit(reader.readUnsigned()), new LuminanceValue(
                    reader.readDouble()));
        }

        // The single layer is keyed by the bright picture drive level, so the returned map has
        // exactly one entry.
        measurementData.put(brightColorValue, new LuminanceCorrectionMeasuredData(
                luminanceFunction,
                luminances,
                referenceLuminanceValue,
                minLuminanceValue,
                maxLuminanceValue));

        return measurementData;
    }

    /**
     * @param reader
     * @param readVersion
     * @param luminanceCorrectionSetting
     * @return
     * @throws ExtractException
     */
    private static Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> readVersion2(
            final CArchiveReader reader,
            final int readVersion,
            final LuminanceCorrectionSetting luminanceCorrectionSetting)
            throws ExtractException
    {
        // Layout is columns, lines, an offset present only from version 3 on, then a layer count;
        // there are no drive levels and no transmission values.
        luminanceCorrectionSetting.setNumberMeasurementColumns(reader.readInteger());
        luminanceCorrectionSetting.setNumberMeasurementLines(reader.readInteger());

        if (readVersion > 2) {
            luminanceCorrectionSetting.setOffsetLaDisPro(reader.readInteger());
        }

        // A layer count of zero or less skips the loop and yields an empty map.
        final int layers = reader.readInteger();
        final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> measurementData =
                new HashMap<ColorValueMonochrome, LuminanceCorrectionMeasuredData>();
        for (int i = 0; i < layers; i++) {
            // Each layer is keyed by its gray level, so a repeated level replaces the earlier
            // layer.
            final ColorValueMonochrome percental = ColorValueMonochrome.createFrom8Bit(reader.readUnsigned());

            LuminanceValue referenceLuminanceValue = new LuminanceValue(reader.readDouble());
            LuminanceValue maxLuminanceValue = new LuminanceValue(reader.readDouble());
            LuminanceValue minLuminanceValue = new LuminanceValue(reader.readDouble());

            /*
             * luminance vor one layer
             * -----------------------
             */
            int values = reader.readInteger();
            // The point count here is read as an integer, while the response-function length below
            // is read as unsigned.
            Map<Point,LuminanceValue> luminances = new HashMap<Point, LuminanceValue>(values);
            for (int j = 0; j < values; j++)
            {
                luminances.put(new Point(reader.readUnsigned(), reader.readUnsigned()),
                               new LuminanceValue(reader.readDouble()));
            }

            // luminance function
            DisplayResponseFunction luminanceFunction = new DisplayResponseFunction();
            final int length = reader.readUnsigned();
            for (int j = 0; j < length; j++) {
                luminanceFunction.put(ColorValueMonochrome.createFrom8Bit(reader.readUnsigned()),
                                      new LuminanceValue(reader.readDouble()));
            }

            // Each layer keeps its own response function, point luminances and reference, minimum
            // and maximum values.
            measurementData.put(percental, new LuminanceCorrectionMeasuredData(luminanceFunction,
                                                                                     luminances,
                                                                                     referenceLuminanceValue,
                                                                                     minLuminanceValue,
                                                                                     maxLuminanceValue));
        }

        return measurementData;
    }

    @Override
    public final State doGetState()
    {
        // Reports OK unconditionally, whatever data is stored.
        return State.OK;
    }

    /**
     * @return the measured grayLevels
     * @see #getMeasurementData()
     */
    @Transient
    public final SortedSet<ColorValueMonochrome> getGrayLevels()
    {
        // Copies the keys into a sorted set, so callers can change it without touching the map;
        // calling this also triggers the lazy conversion.
        return new TreeSet<ColorValueMonochrome>(getMeasurementData().keySet());
    }

    /**
     * used only for storing the measurementData into the database. For internal work use
     *         {@link #getMeasurementData()}
     * @return the luminanceCorrectionMeasurementData
     */
    @OneToOne(cascade={ CascadeType.ALL })
    public LuminanceCorrectionMeasurementData getLuminanceCorrectionMeasurementData()
    {
        return this.luminanceCorrectionMeasurementData;
    }

    /**
     * @return the measured luminance correction data
     */
    @Transient
    public final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> getMeasurementData()
    {
        // Null means the map is not built yet; the converted map is cached, so a later
        // setLuminanceCorrectionMeasurementData has no effect until setMeasurementData(null)
        // clears the cache.
        if (this.measurementData == null) {
            this.measurementData = this.convertMeasurementData(this.luminanceCorrectionMeasurementData);
        }

        return this.measurementData;
    }

    /**
     * @param grayLevel
     * @return the measured grayleveln or <code>null</code> if the grayLevel was not measured
     */
    public final LuminanceCorrectionMeasuredData getMeasurementData(final ColorValueMonochrome grayLevel)
    {
        // Returns null when the gray level has no entry in the map.
        final LuminanceCorrectionMeasuredData measuredData = this.getMeasurementData().get(grayLevel);

        return measuredData;
    }

    /**
     * @return the setting
     */
    @OneToOne(cascade={ CascadeType.ALL })
    public LuminanceCorrectionSetting getSetting()
    {
        return this.setting;
    }

    /**
     * used only for storing the measurementData into the database. For internal work use
     *         {@link #setMeasurementData(Map)}
     * @param luminanceCorrectionMeasurementData the luminanceCorrectionMeasurementData to set
     */
    public void setLuminanceCorrectionMeasurementData(final LuminanceCorrectionMeasurementData luminanceCorrectionMeasurementData)
    {
        // Does not clear measurementData, so a map that is already cached stays in use.
        this.luminanceCorrectionMeasurementData = luminanceCorrectionMeasurementData;
    }

    /**
     * @param measurementData the measurementData to set
     */
    @Transient
    public final void setMeasurementData(final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> measurementData)
    {
        // Passing null makes the next getMeasurementData rebuild the map from the persisted
        // entity.
        this.measurementData = measurementData;
    }

    /**
     * @param setting the setting to set
     */
    public void setSetting(final LuminanceCorrectionSetting setting)
    {
        this.setting = setting;
    }

    public final byte[] toCarchive()
    {
        // The output is always in version 1 layout, and writeVersion1 takes its values from
        // constants rather than from this object's fields.
        return this.writeVersion1();
    }

    /**
     * @return the bytes of the data in the format of version 1
     */
    private byte[] writeVersion1()
    {
        final CArchiveWriter writer = new CArchiveWriter();
        // Values follow the order readVersion1 consumes: version, model byte, dark and bright
        // levels, columns, lines, three luminances, points, factors and function.
        writer.writeVersion(1);

        // correction model
        writer.writeByte((byte)1);

        // drive level
        writer.writeWord((int)ColorValue.PC10.toBitDepth(8));
        // The dark and bright drive levels are 10% and 90% gray, scaled to 8 bits.
        writer.writeWord((int)ColorValue.PC90.toBitDepth(8));

        // measurement columns, lines
        writer.writeInteger(3);
        // Declares a 3 by 3 measurement grid, matching the nine points written below.
        writer.writeInteger(3);

        // reference, maximum, minimum luminance
        writer.writeDouble(370);
        writer.writeDouble(3750);
        writer.writeDouble(0.8);

        // measured points
        // x, y, transmission, luminance
        final int transmissionPointCount = 9;
        // Writes the nine-entry count as a word, which readVersion1 reads back as unsigned.
        writer.writeWord(transmissionPointCount);
        for (int i = 0; i < transmissionPointCount; ++i) {
            // i % 3 picks the column and i / 3 the row, so i = 4 gives x 1400, y 600, transmission
            // 1.1 and luminance 340.
            writer.writeWord(1200 * (i % 3) + 200);
            writer.writeWord(500 * (i / 3) + 100);
            writer.writeDouble(0.7 + i * 0.1);
            writer.writeDouble(300 + i * 10);
        }

        // luminance correction factors
        // PC, value
        writer.writeWord(10);
        // Ten entries from 10% to 100% in steps of 10, with factors rising from 0.15 to 1.5.
        for (int i = 1; i <= 10; ++i) {
            writer.writeWord((int)ColorValueMonochrome.createFromPercental(i * 10).toBitDepth(8));
            writer.writeDouble(i * 0.15);
        }

        // luminance function
        // PC, luminance cd/m2
        writer.writeWord(10);
        // Luminance rises by 40 per step, from 40 at 10% to 400 at 100%.
        for (int i = 1; i <= 10; ++i) {
            writer.writeWord((int)ColorValueMonochrome.createFromPercental(i * 10).toBitDepth(8));
            writer.writeDouble(i * 40);
        }

        return writer.toByteArray();
    }

    @Override
    public boolean valueEquals(final Object obj)
    {
        // The same instance is equal at once, with no field comparison.
        if (this == obj) {
            return true;
        }

        if (!super.valueEquals(obj)) {
            return false;
        }

        // Requires an exact class match, so an instance of a subclass never equals this one.
        if (!this.getClass().equals(obj.getClass())) {
            return false;
        }

        final LuminanceCorrectionData other = (LuminanceCorrectionData)obj;

        // Compares fields directly rather than through getMeasurementData, so an object whose map
        // is still unbuilt differs from one holding an empty map.
        if (this.measurementData == null) {
            if (other.measurementData != null) {
                return false;
            }
        }
        else if (!this.measurementData.equals(other.measurementData)) {
            return false;
        }

        // The setting is compared with its own equals; two null settings count as equal.
        if (this.setting == null) {
            if (other.setting != null) {
                return false;
            }
        }
        else if (!this.setting.equals(other.setting)) {
            return false;
        }

        return true;
    }

    /**
     * @param luminanceCorrectionMeasurementData
     * @return
     */
    private Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> convertMeasurementData(
            final LuminanceCorrectionMeasurementData luminanceCorrectionMeasurementData)
    {
        // With no persisted entity, a new empty map is returned, and getMeasurementData then
        // caches it.
        if (luminanceCorrectionMeasurementData == null) {
            return new HashMap<ColorValueMonochrome, LuminanceCorrectionMeasuredData>();
        }

        final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> ret =
                new HashMap<ColorValueMonochrome, LuminanceCorrectionMeasuredData>();

        return ret;
    }
}
