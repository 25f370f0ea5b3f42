/*
 * Loads one display response record from the archive: scalar settings, two 3x3 matrices, a counted
 * block of set-point and luminance pairs, and then three nested lists in a fixed order. The nested
 * lists are created once with this object and filled in place by read, while the matrices are
 * allocated anew on every read.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CDisplayResponseFunction implements CArchiveSerializable {

    private static final int VERSION = 4;
    /**
     * Row and column count of both mRGB and mXYZ.
     */
    private static final int SIZE_MATRIX = 3;

    private boolean jndsEvaluated;
    private double alv;
    private double lMin;
    private int gammaModelType;
    private String parameter01;
    private String serialNumber;
    private boolean adjustColor;
    private double colorX;
    private double colorY;

    private double[][] mRGB;
    private double[][] mXYZ;
    private int blCount;
    private int blSetPoint;
    private double lum;
    private final CDisplayResponseValues displayResponseValues = new CDisplayResponseValues();
    private final CJNDDataArray jdaMeas = new CJNDDataArray();
    private final CJNDDataArray jdaExp;


    public CDisplayResponseFunction(){
        this.jdaExp = new CJNDDataArray();
    }

    public final double getAlv() {
        return alv;
    }

    public final int getBlCount() {
        return blCount;
    }

    public final int getBlSetPoint() {
        return blSetPoint;
    }

    public final double getColorX() {
        return colorX;
    }

    public final double getColorY() {
        return colorY;
    }

    public final CDisplayResponseValues getDisplayResponseValues() {
        return displayResponseValues;
    }

    public final int getGammaModelType() {
        return gammaModelType;
    }

    public final CJNDDataArray getJdaExp() {
        return jdaExp;
    }

    public final CJNDDataArray getJdaMeas() {
        return jdaMeas;
    }

    public final double getLMin() {
        return lMin;
    }

    public final double getLum() {
        return lum;
    }

    /**
     * Only valid after read, since mRGB is null until then; clone copies just the outer array, so
     * the returned rows are the same arrays this object holds.
     */
    public final double[][] getMRGB() {
        return mRGB.clone();
    }

    /**
     * Same as getMRGB: null before read, and the rows are shared with this object.
     */
    public final double[][] getMXYZ() {
        return mXYZ.clone();
    }

    public final String getParameter01() {
        return parameter01;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final boolean isAdjustColor() {
        return adjustColor;
    }

    public final boolean isJndsEvaluated() {
        return jndsEvaluated;
    }

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        this.jndsEvaluated = input.readBooleanFourByte();
        this.alv = input.readDouble();
        this.lMin = input.readDouble();
        this.gammaModelType = input.readInteger();
        this.parameter01 = input.readString();
        this.serialNumber = input.readString();
        this.adjustColor = input.readBooleanFourByte();
        this.colorX = input.readDouble();
        this.colorY = input.readDouble();
        this.mRGB = new double[SIZE_MATRIX][SIZE_MATRIX];
        this.mXYZ = new double[SIZE_MATRIX][SIZE_MATRIX];
        // The two matrices are interleaved cell by cell in row-major order: mRGB[0][0],
        // mXYZ[0][0], mRGB[0][1], mXYZ[0][1] and so on, 18 doubles in all.
        for (int r = 0; r < SIZE_MATRIX; r++) {
            for (int c = 0; c < SIZE_MATRIX; c++) {
                this.mRGB[r][c] = input.readDouble();
                this.mXYZ[r][c] = input.readDouble();
            }
        }
        this.blCount = input.readInteger();
        // The stream holds blCount pairs of an unsigned value and a double; each pass reads one
        // pair into blSetPoint and lum, and a count of zero or less reads none.
        for (int i = 0; i < this.blCount; i++) {
            this.blSetPoint = input.readUnsigned();
            this.lum = input.readDouble();
        }
        // The three nested lists follow the pair block directly, and each reads its own version
        // tag first.
        this.displayResponseValues.read(input);
        this.jdaMeas.read(input);
        this.jdaExp.read(input);
    }

}
