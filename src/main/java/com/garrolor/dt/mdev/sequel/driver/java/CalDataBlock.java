/*
 * Holds a driver's calibration and measurement state in plain package-private data holders with no
 * logic beyond construction and text dumps. EepromStruct mirrors stored device data such as
 * matrices, dark-current values, dates and identifiers, and CalibratorHeader keeps working
 * per-measurement values, scale factors and status enums. CalDataBlock ties one of each to timeout
 * settings. Nested constructors only fix array lengths, so every array starts zeroed. Each
 * toString renders its fields as "name: value" lines, and the outer one chains both nested dumps.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;

import java.util.Arrays;

/**
 * Owns one CalibratorHeader and one EepromStruct through gCalHeader and gEEPROM plus three timeout
 * fields; the holders are shared mutable state, since every field is package-private and writable
 * from anywhere in this package.
 */
class CalDataBlock {
    /**
     * Every scalar starts at the Java default (0, 0L, 0.0f), and every array field is allocated
     * with a fixed length by the constructor below, so a new instance is an all-zero record rather
     * than one with null arrays.
     */
    static class EepromStruct {
        int eeCalBlueCount;
        /**
         * Each of the four numbered matrices is a nine-element float array paired with a
         * four-element int Desc array; eeMatrix itself is also nine elements long.
         */
        float[] eeMatrix1;
        int[] eeMatrix1Desc;
        float[] eeMatrix2;
        int[] eeMatrix2Desc;
        float[] eeMatrix3;
        int[] eeMatrix3Desc;
        float[] eeMatrix4;
        int[] eeMatrix4Desc;
        /**
         * Fixed at four bytes by the constructor; Arrays.toString prints them as signed values, so
         * a stored byte 0xFF shows as -1.
         */
        byte[] eePassword;
        /**
         * eeSatVals and eeTimeoutMeasValues are long arrays of length three; long gives headroom
         * for unsigned 32-bit values that would go negative in an int.
         */
        long[] eeSatVals;
        int eeDarkTimeoutTime;
        int eeDarkTimeoutControl;
        long[] eeTimeoutMeasValues;
        int eeIntTimeResolution;
        float[] eeDarkCurrent;
        long eeCalDate;
        long eeMatrix3CalDate;
        long eeMatrix4CalDate;
        float[] eeMatrix;
        float[] eeDarkCurrentFactory;
        float[] eeAmbientFactors;
        long eeStationCalibrationDate;
        long eeCalDate2;
        int eeCalMonFreq;
        int usEEPROMsize;

        /**
         * Allocates every array field so readers can index immediately without null checks; code
         * that swaps in its own array must keep these lengths, because nothing here enforces them.
         */
        EepromStruct() {
            super();
            this.eePassword = new byte[4];
            this.eeSatVals = new long[3];
            this.eeTimeoutMeasValues = new long[3];
            this.eeDarkCurrent = new float[3];
            this.eeMatrix = new float[9];
            this.eeMatrix1 = new float[9];
            this.eeMatrix1Desc = new int[4];
            this.eeMatrix2 = new float[9];
            this.eeMatrix2Desc = new int[4];
            this.eeMatrix3 = new float[9];
            this.eeMatrix3Desc = new int[4];
            this.eeMatrix4 = new float[9];
            this.eeMatrix4Desc = new int[4];
            this.eeDarkCurrentFactory = new float[3];
            this.eeAmbientFactors = new float[3];
        }

        @Override
        public String toString() {
            // Builds the dump by repeated concatenation, one line per field, with arrays rendered
            // through Arrays.toString, which yields "null" for a null reference rather than
            // throwing.
            String ret = "EepromStruct\n";
            ret += ("eeAmbientFactors: " + Arrays.toString(this.eeAmbientFactors) + "\n");
            ret += ("eeCalBlueCount: " + this.eeCalBlueCount + "\n");
            ret += ("eeCalDate: " + this.eeCalDate + "\n");
            ret += ("eeCalDate2: " + this.eeCalDate2 + "\n");
            ret += ("eeCalGreenCount: " + this.eeCalGreenCount + "\n");
            ret += ("eeCalMonFreq: " + this.eeCalMonFreq + "\n");
            ret += ("eeCalRedCount: " + this.eeCalRedCount + "\n");
            ret += ("eeDarkCurrent: " + Arrays.toString(this.eeDarkCurrent) + "\n");
            ret += ("eeDarkCurrentFactory: " + Arrays.toString(this.eeDarkCurrentFactory) + "\n");
            ret += ("eeDarkTimeoutControl: " + this.eeDarkTimeoutControl + "\n");
            ret += ("eeDarkTimeoutTime: " + this.eeDarkTimeoutTime + "\n");
            ret += ("eeDarkTimeoutTime: " + this.eeDarkTimeoutTime + "\n");
            ret += ("eeEEPROMVersion: " + this.eeEEPROMVersion + "\n");
            ret += ("eeIntTimeResolution: " + this.eeIntTimeResolution + "\n");
            ret += ("eeMatrix: " + Arrays.toString(this.eeMatrix) + "\n");
            ret += ("eeMatrix1: " + Arrays.toString(this.eeMatrix1) + "\n");
            ret += ("eeMatrix1Desc: " + Arrays.toString(this.eeMatrix1Desc) + "\n");
            ret += ("eeMatrix2: " + Arrays.toString(this.eeMatrix2) + "\n");
            ret += ("eeMatrix2Desc: " + Arrays.toString(this.eeMatrix2Desc) + "\n");
            ret += ("eeMatrix3: " + Arrays.toString(this.eeMatrix3) + "\n");
            ret += ("eeMatrix3CalDate: " + this.eeMatrix3CalDate + "\n");
            ret += ("eeMatrix3Desc: " + Arrays.toString(this.eeMatrix3Desc) + "\n");
            ret += ("eeMatrix4: " + Arrays.toString(this.eeMatrix4) + "\n");
            ret += ("eeMatrix4CalDate: " + this.eeMatrix4CalDate + "\n");
            ret += ("eeMatrix4Desc: " + Arrays.toString(this.eeMatrix4Desc) + "\n");
            ret += ("eeMeasResolution: " + this.eeMeasResolution + "\n");
            ret += ("eePassword: " + Arrays.toString(this.eePassword) + "\n");
            ret += ("eeSatVals: " + Arrays.toString(this.eeSatVals) + "\n");
            ret += ("eeSerialNumber: " + this.eeSerialNumber + "\n");
            ret += ("eeStationCalibrationDate: " + this.eeStationCalibrationDate + "\n");
            ret += ("eeTimeoutMeasValues: " + Arrays.toString(this.eeTimeoutMeasValues) + "\n");
            ret += ("usEEPROMsize: " + this.usEEPROMsize + "\n");
            return ret;
        }

        /**
         * Declared after toString but still ordinary instance fields; placement has no effect
         * because none has an initializer, so they too start at zero.
         */
        int eeEEPROMVersion;
        int eeCalGreenCount;
        int eeCalRedCount;
        /**
         * A float here, whereas CalibratorHeader keeps dMeasResolution as a double; moving the
         * value across widens it exactly.
         */
        float eeMeasResolution;
        byte eePodID;
        /**
         * A long rather than an int, so values up to 4294967295 stay positive when printed.
         */
        long eeSerialNumber;
        byte eeSigmaDataFormat;
        byte eeWhichCalStation;
    }

    /**
     * Working state held alongside the EEPROM image; it mixes raw long counters, derived double
     * values and enum status fields from Structs.
     */
    static class CalibratorHeader {
        /**
         * Most per-entry arrays below hold three values, matching the constructor; the ul arrays
         * use long and the uc/us arrays use short or int, one size up from their prefix, so
         * unsigned 8-bit and 16-bit counts stay non-negative.
         */
        long[] ulPerRawData;
        long[] ulRawData;
        short[] ucEdgeNumCounts;
        long[] ulEdgeRawData0;
        long[] ulEdgeRawData1;
        long[] ulEdgeRawData2;
        long[] ulEdgeRawData3;
        int[] usEdgeNumCounts;
        int[] usNumEdges1;
        int[] usNumEdges2;
        int[] usNumEdgesTarget;
        int[] usPerNumCounts;
        short[] ucNumCounts;
        int[] sNumCountsSum;
        long[] ulCalIntTime;
        long[] ulDarkCurrent;
        long[] ulRawDataSum;
        long[] ulSaturationVals;
        short[] ucPerNumCounts;
        short[] ucUnusedEdges;
        double[] dEdgeRGBscaled;
        double[] dRGBscaled;
        double[] dDarkCurrent;
        double[] dAmbientMatrix;
        double[] dMatrix;
        double[] dMatrix2;
        double[] dCalIntTimeSecs;
        double[] dCRT_RGBLumFactor;
        double[] dDarkCurrentFactory;
        double[] dLCD_RGBLumFactor;
        double[] dAmbientFactors;
        /**
         * Enum and object fields here and below (gWhichGain, gSyncType, lLockDetect, gCommStatus,
         * gCalType, gWhichCalData, usEEPROMState) are not set by the constructor and stay null
         * until assigned; toString prints them as "null".
         */
        Structs.WrlumGain gWhichGain;
        Structs.SyncType gSyncType;
        double dIntTimeResolution;
        int sChromaVersion;
        int sGammaVersion;
        boolean bEnableTimeoutWarning;
        double dLCDPeriodTarget;
        double dLCDPeriodTargetSecs;
        int usITStatusFlag;
        double dTimeOutClockTick;
        Structs.ErrorCode lLockDetect;
        long tLDtime;
        /**
         * ucTimeOutTicks and ucSigmaDataFormat are Java bytes and therefore signed, so any stored
         * value above 127 reads back negative unless masked with 0xFF.
         */
        byte ucTimeOutTicks;
        byte ucSigmaDataFormat;
        long ulCurrentIntTime;
        double dHighRangeCalFactor;
        double dLumFactor;
        double dMidRangeCalFactor;
        double dLowRangeCalFactor;
        double dMeasResolution;
        double dMonFreq;
        int usSimModeMaxEdge;
        double[] dPerRGBscaled;
        int usPeriods;
        /**
         * A boolean despite the uc prefix, while ucSaturationFlag below is an int; toString prints
         * true/false for one and a number for the other.
         */
        boolean ucTimeoutFlag;
        int ucSaturationFlag;
        int sNumMeasForFreq;
        long[] ulEdgeRawData;
        int sNumDarkMeasToAvg;
        int sNumMeasToAvg;
        int sTargetTimeNumMeas;
        Structs.CommStatus gCommStatus;
        Structs.CalibratorType gCalType;
        SequelCalibrationID gWhichCalData;
        Structs.EepromState usEEPROMState;

        /**
         * Allocates three-element arrays for the per-entry values, nine-element arrays for
         * dAmbientMatrix, dMatrix and dMatrix2, and four-element arrays for dCRT_RGBLumFactor and
         * dLCD_RGBLumFactor; everything else keeps its Java default.
         */
        CalibratorHeader() {
            super();
            this.ulPerRawData = new long[3];
            this.ulRawData = new long[3];
            this.ucEdgeNumCounts = new short[3];
            this.ulEdgeRawData0 = new long[3];
            this.ulEdgeRawData1 = new long[3];
            this.ulEdgeRawData2 = new long[3];
            this.ulEdgeRawData3 = new long[3];
            this.usEdgeNumCounts = new int[3];
            this.usNumEdges1 = new int[3];
            this.usNumEdges2 = new int[3];
            this.usNumEdgesTarget = new int[3];
            this.usPerNumCounts = new int[3];
            this.ucNumCounts = new short[3];
            this.sNumCountsSum = new int[3];
            this.ulCalIntTime = new long[3];
            this.ulDarkCurrent = new long[3];
            this.ulRawDataSum = new long[3];
            this.ulSaturationVals = new long[3];
            this.ucPerNumCounts = new short[3];
            this.ucUnusedEdges = new short[3];
            this.dEdgeRGBscaled = new double[3];
            this.dRGBscaled = new double[3];
            this.dDarkCurrent = new double[3];
            this.dAmbientMatrix = new double[9];
            this.dMatrix = new double[9];
            this.dMatrix2 = new double[9];
            this.dCalIntTimeSecs = new double[3];
            this.dCRT_RGBLumFactor = new double[4];
            this.dDarkCurrentFactory = new double[3];
            this.dLCD_RGBLumFactor = new double[4];
            this.dAmbientFactors = new double[3];
            this.dPerRGBscaled = new double[3];
            this.ulEdgeRawData = new long[3];
        }

        @Override
        public String toString() {
            // Lists fields mostly in name order rather than declaration order, so adding a field
            // means placing its line by name to keep the dump easy to scan.
            String ret = "CalibratorHeader\n";
            ret += ("bEnableTimeoutWarning: " + bEnableTimeoutWarning + "\n");
            ret += ("dAmbientFactors: " + Arrays.toString(this.dAmbientFactors) + "\n");
            ret += ("dAmbientMatrix: " + Arrays.toString(this.dAmbientMatrix) + "\n");
            ret += ("dCalIntTimeSecs: " + Arrays.toString(this.dCalIntTimeSecs) + "\n");
            ret += ("dCRT_RGBLumFactor: " + Arrays.toString(this.dCRT_RGBLumFactor) + "\n");
            ret += ("dDarkCurrent: " + Arrays.toString(this.dDarkCurrent) + "\n");
            ret += ("dDarkCurrentFactory: " + Arrays.toString(this.dDarkCurrentFactory) + "\n");
            ret += ("dEdgeRGBscaled: " + Arrays.toString(this.dEdgeRGBscaled) + "\n");
            ret += ("dHighRangeCalFactor: " + this.dHighRangeCalFactor + "\n");
            ret += ("dIntTimeResolution: " + this.dIntTimeResolution + "\n");
            ret += ("dLCD_RGBLumFactor: " + Arrays.toString(this.dLCD_RGBLumFactor) + "\n");
            ret += ("dLCDPeriodTarget: " + this.dLCDPeriodTarget + "\n");
            ret += ("dLCDPeriodTargetSecs: " + this.dLCDPeriodTargetSecs + "\n");
            ret += ("dLowRangeCalFactor: " + this.dLowRangeCalFactor + "\n");
            ret += ("dLumFactor: " + this.dLumFactor + "\n");
            ret += ("dMatrix: " + Arrays.toString(this.dMatrix) + "\n");
            ret += ("dMatrix2: " + Arrays.toString(this.dMatrix2) + "\n");
            ret += ("dMeasResolution: " + this.dMeasResolution + "\n");
            ret += ("dMidRangeCalFactor: " + this.dMidRangeCalFactor + "\n");
            ret += ("dMonFreq: " + this.dMonFreq + "\n");
            ret += ("dPerRGBscaled: " + Arrays.toString(this.dPerRGBscaled) + "\n");
            ret += ("dRGBscaled: " + Arrays.toString(this.dRGBscaled) + "\n");
            ret += ("dTimeOutClockTick: " + this.dTimeOutClockTick + "\n");
            ret += ("gCalType: " + this.gCalType + "\n");
            ret += ("gCommStatus: " + this.gCommStatus + "\n");
            ret += ("gSyncType: " + this.gSyncType + "\n");
            ret += ("gWhichCalData: " + this.gWhichCalData + "\n");
            ret += ("gWhichGain: " + this.gWhichGain + "\n");
            ret += ("lLockDetect: " + this.lLockDetect + "\n");
            ret += ("sChromaVersion: " + this.sChromaVersion + "\n");
            ret += ("sGammaVersion: " + this.sGammaVersion + "\n");
            ret += ("sNumCountsSum: " + Arrays.toString(this.sNumCountsSum) + "\n");
            ret += ("sNumDarkMeasToAvg: " + this.sNumDarkMeasToAvg + "\n");
            ret += ("sNumMeasForFreq: " + this.sNumMeasForFreq + "\n");
            ret += ("sNumMeasToAvg: " + this.sNumMeasToAvg + "\n");
            ret += ("sTargetTimeNumMeas: " + this.sTargetTimeNumMeas + "\n");
            ret += ("tLDtime: " + this.tLDtime + "\n");
            ret += ("ucEdgeNumCounts: " + Arrays.toString(this.ucEdgeNumCounts) + "\n");
            ret += ("ucNumCounts: " + Arrays.toString(this.ucNumCounts) + "\n");
            ret += ("ucPerNumCounts: " + Arrays.toString(this.ucPerNumCounts) + "\n");
            ret += ("ucSaturationFlag: " + this.ucSaturationFlag + "\n");
            ret += ("ucSigmaDataFormat: " + this.ucSigmaDataFormat + "\n");
            ret += ("ucTimeoutFlag: " + this.ucTimeoutFlag + "\n");
            ret += ("ucUnusedEdges: " + Arrays.toString(this.ucUnusedEdges) + "\n");
            ret += ("ulCalIntTime: " + Arrays.toString(this.ulCalIntTime) + "\n");
            ret += ("ulCurrentIntTime: " + this.ulCurrentIntTime + "\n");
            ret += ("ulDarkCurrent: " + Arrays.toString(this.ulDarkCurrent) + "\n");
            ret += ("ulEdgeRawData: " + Arrays.toString(this.ulEdgeRawData) + "\n");
            ret += ("ulEdgeRawData0: " + Arrays.toString(this.ulEdgeRawData0) + "\n");
            ret += ("ulEdgeRawData1: " + Arrays.toString(this.ulEdgeRawData1) + "\n");
            ret += ("ulEdgeRawData2: " + Arrays.toString(this.ulEdgeRawData2) + "\n");
            ret += ("ulEdgeRawData3: " + Arrays.toString(this.ulEdgeRawData3) + "\n");
            ret += ("ulPerRawData: " + Arrays.toString(this.ulPerRawData) + "\n");
            ret += ("ulRawData: " + Arrays.toString(this.ulRawData) + "\n");
            ret += ("ulRawDataSum: " + Arrays.toString(this.ulRawDataSum) + "\n");
            ret += ("ulSaturationVals: " + Arrays.toString(this.ulSaturationVals) + "\n");
            ret += ("usEdgeNumCounts: " + Arrays.toString(this.usEdgeNumCounts) + "\n");
            ret += ("usEEPROMState: " + this.usEEPROMState + "\n");
            ret += ("usITStatusFlag: " + this.usITStatusFlag + "\n");
            ret += ("usNumEdges1: " + Arrays.toString(this.usNumEdges1) + "\n");
            ret += ("usNumEdges2: " + Arrays.toString(this.usNumEdges2) + "\n");
            ret += ("usNumEdgesTarget: " + Arrays.toString(this.usNumEdgesTarget) + "\n");
            ret += ("usPeriods: " + this.usPeriods + "\n");
            ret += ("usPerNumCounts: " + Arrays.toString(this.usPerNumCounts) + "\n");
            ret += ("usSimModeMaxEdge: " + this.usSimModeMaxEdge + "\n");
            return ret;
        }
    }
    /**
     * Starts at 3 while gLastTimeoutLimit starts at 0, so a fresh block already shows the two
     * limits differing.
     */
    int gTimeoutLimit = 3;
    int gLastTimeoutLimit;
    /**
     * Neither gCalHeader nor gEEPROM is created here or by the constructor; both remain null until
     * code in this package assigns them.
     */
    CalibratorHeader gCalHeader;
    EepromStruct gEEPROM;
    /**
     * Starts as TimeoutFlag.enabled, the only Structs value given an initializer in this class.
     */
    Structs.TimeoutFlag gTimeoutFlag = Structs.TimeoutFlag.enabled;

    /**
     * Only runs the field initializers above; the nested holders must be created and assigned
     * separately before the block is usable.
     */
    CalDataBlock() {
        super();
    }

    @Override
    public String toString() {
        // Calls gCalHeader.toString() and then gEEPROM.toString() directly, so it throws
        // NullPointerException unless both holders have been assigned first.
        String ret = this.gCalHeader.toString() + "\n";
        ret += this.gEEPROM.toString() + "\n";
        ret += ("gLastTimeoutLimit: " + this.gLastTimeoutLimit + "\n");
        ret += ("gTimeoutFlag: " + this.gTimeoutFlag + "\n");
        ret += ("gTimeoutLimit: " + this.gTimeoutLimit + "\n");
        return ret;
    }
}
