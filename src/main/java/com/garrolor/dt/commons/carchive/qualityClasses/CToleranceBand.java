package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

/**
 * Klasse für Tolleranzbänder.
 */
public class CToleranceBand implements CArchiveSerializable {

    /**
     * Format version 2, passed to the reader before any field of a band is read.
     */
    private static final int VERSION = 2;

    private int pixelValue;
    private double factor;
    private double minValue;
    private double maxValue;
    private double tolerance;

    /**
     * @return Liefert den Wert für {@link CToleranceBand#factor factor}.
     */
    public final double getFactor() {
        return factor;
    }

    /**
     * @return Liefert den Wert für {@link CToleranceBand#maxValue maxValue}.
     */
    public final double getMaxValue() {
        return maxValue;
    }

    /**
     * @return Liefert den Wert für {@link CToleranceBand#minValue minValue}.
     */
    public final double getMinValue() {
        return minValue;
    }

    /**
     * @return Liefert den Wert für {@link CToleranceBand#pixelValue pixelValue}.
     */
    public final int getPixelValue() {
        return pixelValue;
    }

    /**
     * @return Liefert den Wert für {@link CToleranceBand#tolerance tolerance}.
     */
    public final double getTolerance() {
        return tolerance;
    }

    @Override
    public final void read(CArchiveReader reader) throws ExtractException {
        // The version check runs first, so no field is changed when the check throws.
        reader.readAndVerifyVersion(VERSION);

        // The archive layout fixes this read order: pixel value, factor, min, max, tolerance.
        // Moving one read shifts every later value.
        pixelValue = reader.readUnsigned();
        factor = reader.readDouble();
        minValue = reader.readDouble();
        maxValue = reader.readDouble();
        tolerance = reader.readDouble();
    }
}
