package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * It contains the value for the sensitivity to be programmed and a range of sensor values for which this setting
 * applies.
 * 
 */
@Embeddable
public class FrontSensorSensitivityRange implements Serializable, Comparable<FrontSensorSensitivityRange> {

    /**
     * Bump this if the fields below change, or older serialized data will fail to load.
     */
    private static final long serialVersionUID = 1L;
    private double conversionFactor;
    private double lowerBorder;
    private long sensorSensitivity;
    private double upperBorder;

    /**
     * Creates a new object of this class
     * 
     * @param sensorSensitivity
     *            The sensor Sensitivity value which is used
     * @param lowerBorder
     *            The lower border of the range, when this entry should be used
     * @param upperBorder
     *            The upper border of the range, when this entry should be used
     * @param conversionFactor
     *            The conversion factor used for this sensitivity setting
     */
    public FrontSensorSensitivityRange(long sensorSensitivity, double lowerBorder, double upperBorder, double conversionFactor) {
        this.sensorSensitivity = sensorSensitivity;
        this.lowerBorder = lowerBorder;
        this.upperBorder = upperBorder;
        this.conversionFactor = conversionFactor;
    }

    /**
     * No-argument constructor for persistence
     */
    protected FrontSensorSensitivityRange() {
    }

    /**
     * @param reader
     *            The reader, the data is read from
     * @return a new instance read from the reader
     * 
     */
    public static FrontSensorSensitivityRange fromArchiveReader(CArchiveReader reader) throws ExtractException {
        // The format version must stay in step with the 1 written by addtoArchiveWriter.
        long versionId = reader.readLong();
        if (versionId != 1) {
            throw new ExtractException("Invalid versionId (" + versionId + ")");
        }
        // The read order must match the write order exactly: version, lower, upper, sensitivity,
        // factor. Changing one side without the other shifts every later field.
        double lowerBorder = reader.readDouble();
        double upperBorder = reader.readDouble();
        long sensorSensitivity = reader.readLong();
        double conversionFactor = reader.readDouble();
        return new FrontSensorSensitivityRange(sensorSensitivity, lowerBorder, upperBorder, conversionFactor);
    }

    /**
     * Adds this object into a report archive
     * 
     * @param writer
     *            The writer, this object should be added to
     * 
     * @return The parameter of writer
     */
    public final CArchiveWriter addtoArchiveWriter(final CArchiveWriter writer) {
        // Version marker checked by fromArchiveReader; raise both together if the layout changes.
        writer.writeLong(1);
        writer.writeDouble(getLowerBorder());
        writer.writeDouble(getUpperBorder());
        writer.writeLong(getSensorSensitivity());
        writer.writeDouble(getConversionFactor());
        return writer;
    }

    @Override
    public final int compareTo(FrontSensorSensitivityRange o) {
        // Orders by sensitivity only; the borders and conversion factor do not take part. The long
        // values are compared as doubles here.
        return Double.compare(getSensorSensitivity(), o.getSensorSensitivity());
    }

    /**
     * @return The conversion factor used for this sensitivity setting
     * 
     */
    public double getConversionFactor() {
        return conversionFactor;
    }

    /**
     * @return the lower border of this range
     * 
     */
    public double getLowerBorder() {
        return lowerBorder;
    }

    /**
     * @return The sensor sensitivity value
     * 
     */
    public long getSensorSensitivity() {
        return sensorSensitivity;
    }

    /**
     * @return the upper border of this range
     * 
     */
    public double getUpperBorder() {
        return upperBorder;
    }

    /**
     * Checks if the given sensor value lies within this range
     * 
     * @param sensorValueA1
     *            The sensor value to use for the test
     * 
     * @return true if its matching
     * 
     */
    @Transient
    public final boolean isMatching(double sensorValueA1) {
        // Both borders are inclusive. If two ranges share a border, a value equal to it matches
        // both, and the caller decides which one to use.
        return sensorValueA1 >= getLowerBorder() && sensorValueA1 <= getUpperBorder();
    }

    @Override
    public final String toString() {
        // The two borders use different format patterns, so they print with different precision.
        return String.format("range: %1.2f - %1.4g  conversion factor: %1.4f  sensitivity: %d", lowerBorder, upperBorder, conversionFactor,
                sensorSensitivity);
    }

    /**
     * @param conversionFactor
     *            Set the conversion factor used for this sensitivity setting
     */
    protected void setConversionFactor(double conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    /**
     * @param lowerBorder
     *            Set the lower border of this range
     */
    protected void setLowerBorder(double lowerBorder) {
        this.lowerBorder = lowerBorder;
    }

    /**
     * @param sensorSensitivity
     *            Set the sensor sensitivity value
     */
    protected void setSensorSensitivity(long sensorSensitivity) {
        this.sensorSensitivity = sensorSensitivity;
    }

    /**
     * @param upperBorder
     *            Set the upper border of this range
     */
    protected void setUpperBorder(double upperBorder) {
        this.upperBorder = upperBorder;
    }

}
