package com.garrolor.dt.commons.carchive.qualityClasses.structs;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

import java.util.Date;

/**
 * {@link Uniformity9Struct}.
 */
public class Uniformity9Struct implements CArchiveSerializable {

    /**
     * Filled only by read(), since there are no setters. Before that, objects are null and numbers
     * are 0.
     */
    private Date date;
    private UniformityType type;
    /**
     * Null when the stored code is outside MaxPosition.
     */
    private MaxPosition position;

    private double lumCenter;
    private double lumTopLeft;
    private double lumTopCenter;
    private double lumTopRight;
    private double lumBottomLeft;
    private double lumBottomCenter;
    private double lumBottomRight;
    private double lumCenterLeft;
    private double lumCenterRight;

    private double deviationTopLeft;
    private double deviationTopCenter;
    private double deviationTopRight;
    private double deviationBottomLeft;
    private double deviationBottomRight;
    private double deviationBottomCenter;
    private double deviationCenterLeft;
    private double deviationCenterRight;
    private double minDevLmax;

    private String computerName;
    private String device;
    private String monitorType;
    private String serialNumber;

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#computerName computerName}.
     */
    public final String getComputerName() {
        return computerName;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#date date}.
     */
    public final Date getDate() {
        // Returns a copy. Call only after read(), because the date is null before that.
        return (Date) date.clone();
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#deviationBottomCenter deviationBottomCenter}.
     */
    public final double getDeviationBottomCenter() {
        return deviationBottomCenter;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#deviationBottomLeft deviationBottomLeft}.
     */
    public final double getDeviationBottomLeft() {
        return deviationBottomLeft;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#deviationBottomRight deviationBottomRight}.
     */
    public final double getDeviationBottomRight() {
        return deviationBottomRight;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#deviationCenterLeft deviationCenterLeft}.
     */
    public final double getDeviationCenterLeft() {
        return deviationCenterLeft;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#deviationCenterRight deviationCenterRight}.
     */
    public final double getDeviationCenterRight() {
        return deviationCenterRight;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#deviationTopCenter deviationTopCenter}.
     */
    public final double getDeviationTopCenter() {
        return deviationTopCenter;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#deviationTopLeft deviationTopLeft}.
     */
    public final double getDeviationTopLeft() {
        return deviationTopLeft;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#deviationTopRight deviationTopRight}.
     */
    public final double getDeviationTopRight() {
        return deviationTopRight;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#device device}.
     */
    public final String getDevice() {
        return device;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumBottomCenter lumBottomCenter}.
     */
    public final double getLumBottomCenter() {
        return lumBottomCenter;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumBottomLeft lumBottomLeft}.
     */
    public final double getLumBottomLeft() {
        return lumBottomLeft;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumBottomRight lumBottomRight}.
     */
    public final double getLumBottomRight() {
        return lumBottomRight;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumCenter lumCenter}.
     */
    public final double getLumCenter() {
        return lumCenter;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumCenterLeft lumCenterLeft}.
     */
    public final double getLumCenterLeft() {
        return lumCenterLeft;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumCenterRight lumCenterRight}.
     */
    public final double getLumCenterRight() {
        return lumCenterRight;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumTopCenter lumTopCenter}.
     */
    public final double getLumTopCenter() {
        return lumTopCenter;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumTopLeft lumTopLeft}.
     */
    public final double getLumTopLeft() {
        return lumTopLeft;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#lumTopRight lumTopRight}.
     */
    public final double getLumTopRight() {
        return lumTopRight;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#minDevLmax minDevLmax}.
     */
    public final double getMinDevLmax() {
        return minDevLmax;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#monitorType monitorType}.
     */
    public final String getMonitorType() {
        return monitorType;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#position position}.
     */
    public final MaxPosition getPosition() {
        return position;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#serialNumber serialNumber}.
     */
    public final String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return Liefert den Wert für {@link Uniformity9Struct#type type}.
     */
    public final UniformityType getType() {
        return type;
    }

    @Override
    public final void read(CArchiveReader reader) throws ExtractException {
        // The archive layout fixes the order of every read below. Moving one read shifts all later
        // values.
        date = reader.readDate();
        // The stored integer indexes UniformityType.values(), so 3 gives GRAY9. A negative code or
        // one above 6 throws ArrayIndexOutOfBoundsException out of read().
        type = UniformityType.values()[reader.readInteger()];

        try {
            // The integer is read before indexing, so a bad code still advances the reader. The
            // later fields stay aligned, and position becomes null. Codes 0 to 3 map to a corner,
            // and 4 gives null.
            position = MaxPosition.values()[reader.readInteger()];
        } catch (ArrayIndexOutOfBoundsException e) {
            position = null;
        }

        // Nine luminance values: center first, then the top row, the bottom row and the two
        // middle-row sides.
        lumCenter = reader.readDouble();

        lumTopLeft = reader.readDouble();
        lumTopCenter = reader.readDouble();
        lumTopRight = reader.readDouble();

        lumBottomLeft = reader.readDouble();
        lumBottomCenter = reader.readDouble();
        lumBottomRight = reader.readDouble();

        lumCenterLeft = reader.readDouble();
        lumCenterRight = reader.readDouble();

        // Eight deviations, with no center value.
        deviationTopLeft = reader.readDouble();
        deviationTopCenter = reader.readDouble();
        deviationTopRight = reader.readDouble();

        deviationBottomLeft = reader.readDouble();
        // In the bottom row, Right is read before Center, which differs from the luminance order.
        // Keep this order.
        deviationBottomRight = reader.readDouble();
        deviationBottomCenter = reader.readDouble();

        deviationCenterLeft = reader.readDouble();
        deviationCenterRight = reader.readDouble();

        // minDevLmax follows the deviations and comes before the strings.
        minDevLmax = reader.readDouble();

        // The four strings come last, in this order.
        computerName = reader.readString();
        device = reader.readString();
        monitorType = reader.readString();
        serialNumber = reader.readString();
    }
}
