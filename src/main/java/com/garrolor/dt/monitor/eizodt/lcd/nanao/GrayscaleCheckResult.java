package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.util.GregorianCalendar;

/**
 * The gray scale check result class.
 *
 */
public class GrayscaleCheckResult
{
    /** Acquired time. */
    private GregorianCalendar calendar;
    
    /** Judgment result. */
    private int result;
    
    /** Error code. */
    private int errorCode;
    
    /** Equation of condition. */
    private double equationCondition;
    
    /** The measured gray scale. */
    private int[] measuredGrayScale;

    /** Brightness value in cd / m 2. */
    private LuminanceValue[] luminanceValue;
    
    /** The error rate of each gray scale value [%]. */
    private double[] errorRate;
    
    /** 輝度値をJNDn値に変換した値の配列[dB] */
    private double[] jndn;
    
    /** Each brightness value is converted into AAPM value */
    private double[] aapmValue;
    
    /** The error rate between actual measurements of AAPM value and ideal [%]. */
    private double[] aapmErrorRate;
    
    /** The maximum rate of error [%]. */
    private double maxErrorRate;
    
    /** Maximum brightness. */
    private double lmax;
    
    /** Minimum brightness. */
    private double lmin;
    
    /** Ideal brightness value. */
    private double[] idealValue;
    
    /** JNDn value converted from ideal brightness value [dB] */
    private double[] idealJNDn;
    
    /** Ideal Brightness value converted to AAPM value */
    private double[] idealAAPM;
    
    /** Flag correction measure. */
    private boolean lambFlg;
    
    /** Correction amount. */
    private double lamb;
    
    /** The USB instrument tag. */
    private byte[] lambInstrument;
    
    /** The instrument serial information. */
    private byte[] lambInstrumentSerial;
    
    /** Start illuminance. */
    private double startIlluminance;
    
    /** End illuminance. */
    private double endIlluminance;
    
    /** Start environment temperature. */
    private double startEnvironmentTemperature;
    
    /** End environment temperature. */
    private double endEnvironmentTemperature;
    
    /** Start temperature display section. */
    private double startMainTemperature;
    
    /** Complete temperature display part. */
    private double endMainTemperature;
    
    /** Start temperature measuring unit. */
    private double startIfsTemperature;
    
    /** Finished temperature measuring unit. */
    private double endIfsTemperature;
    
    /** Cancellation of processing is detected<br>
     * <dl>
     * <dt>[true]</dt><dd>Even if the judgement is complete, measurement cancelled(Estimate the communication error, separate the LAMBUSB</dd>
     * <dt>[false]</dt><dd>Judged has been completed。</dd>
     * </dl> */
    private boolean isCancel;

    /**
     * Constructor to set the gray scale check result.<br>
     *
     * @param calendar acquired time
     * @param result judgement results
     * @param errorCode error code
     * @param equationCondition equation condition
     * @param measuredGrayScale judged gray scale
     * @param luminanceValue measured value in each gray scale
     * @param errorRate error rate in each tone [%]
     * @param jndn JNDn value that converted measured value in each gray scale [dB]
     * @param aapmValue measured value in each gray scale converted to AAPM
     * @param aapmErrorRate margin of error between AAPM value to be derived from the measured value and ideal in each tone [%]
     * @param maxErrorRate maximum rate of error[%]
     * @param lmax maximum brightness
     * @param lmin minimum brightness
     * @param idealValue ideal brightness value
     * @param idealJNDn ideal brightness value converted to JNDn
     * @param idealAAPM ideal brightness value converted to AAPM
     * @param lambFlg brightness correction
     * @param lamb correction amount
     * @param lambInstrument USB instrument
     * @param lambInstrumentSerial instrument serial
     *
     * @param startIlluminance start illuminance
     * @param endIlluminance end illuminance
     * @param startEnvironmentTemperature start environment temperature
     * @param endEnvironmentTemperature end environment temperature
     * @param startMainTemperature start temperature display section
     * @param endMainTemperature end temperature display section
     * @param startIfsTemperature start temperature measurement section
     * @param endIfsTemperature end temperature measurement section
     * @param isCancel Is processing cancelled?
     */
    public GrayscaleCheckResult( final GregorianCalendar calendar, final int result,
            final int errorCode, final double equationCondition,
            final int[] measuredGrayScale, final LuminanceValue[] luminanceValue,
            final double[] errorRate, final double[] jndn,
            final double[] aapmValue, final double[] aapmErrorRate,
            final double maxErrorRate, final double lmax, final double lmin, final double[] idealValue,
            final double[] idealJNDn, final double[] idealAAPM,
            final boolean lambFlg, final double lamb,
            final byte[] lambInstrument, final byte[] lambInstrumentSerial,
            final double startIlluminance, final double endIlluminance,
            final double startEnvironmentTemperature, final double endEnvironmentTemperature,
            final double startMainTemperature, final double endMainTemperature,
            final double startIfsTemperature, final double endIfsTemperature,
            final boolean isCancel )
    {
        // Every value is stored as given and there are no setters. Many neighbouring parameters
        // share the type double or double[], so swapped arguments still compile; keep callers in
        // this exact order. Arrays are kept by reference, and nothing checks that the
        // per-gray-scale arrays have equal length or are non-null.
        this.calendar = calendar;
        this.result = result;
        this.errorCode = errorCode;
        this.equationCondition = equationCondition;
        this.measuredGrayScale = measuredGrayScale;
        this.luminanceValue = luminanceValue;
        this.errorRate = errorRate;
        this.jndn = jndn;
        this.aapmValue = aapmValue;
        this.aapmErrorRate = aapmErrorRate;
        this.maxErrorRate = maxErrorRate;
        this.lmax = lmax;
        this.lmin = lmin;
        this.idealValue = idealValue;
        this.idealJNDn = idealJNDn;
        this.idealAAPM = idealAAPM;
        this.lambFlg = lambFlg;
        this.lamb = lamb;
        this.lambInstrument = lambInstrument;
        this.lambInstrumentSerial = lambInstrumentSerial;
        this.startIlluminance = startIlluminance;
        this.endIlluminance = endIlluminance;
        this.startEnvironmentTemperature = startEnvironmentTemperature;
        this.endEnvironmentTemperature = endEnvironmentTemperature;
        this.startMainTemperature = startMainTemperature;
        this.endMainTemperature = endMainTemperature;
        this.startIfsTemperature = startIfsTemperature;
        this.endIfsTemperature = endIfsTemperature;
        this.isCancel = isCancel;
    }

	/**
     * @return the aapmErrorRate
     */
    public double[] getAAPMErrorRate() {
        // Same array as passed in; its length is not checked against the other per-gray-scale
        // arrays.
        return this.aapmErrorRate;
    }

    /**
     * @return the aapmValue
     */
    public double[] getAAPMValue() {
        return this.aapmValue;
    }

    /**
     * @return the calendar
     */
    public GregorianCalendar getCalendar() {
        // Returns the stored GregorianCalendar itself. The calendar is mutable, so setting fields
        // on it changes the acquired time held here.
        return this.calendar;
    }

    /**
     * @return the endEnvironmentTemperature
     */
    public double getEndEnvironmentTemperature() {
        return this.endEnvironmentTemperature;
    }

    /**
     * @return the endIfsTemperature
     */
    public double getEndIfsTemperature() {
        return this.endIfsTemperature;
    }

    /**
     * @return the isCancel
     */
    public boolean isCancel() {
        // Check this before relying on getResult(): a judgement may be present even though the
        // measurement was cancelled.
        return this.isCancel;
    }

    /**
     * @return the endIlluminance
     */
    public double getEndIlluminance() {
        return this.endIlluminance;
    }

    /**
     * @return the endMainTemperature
     */
    public double getEndMainTemperature() {
        return this.endMainTemperature;
    }

    /**
     * @return the equationCondition
     */
    public double getEquationCondition() {
        return this.equationCondition;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * @return the errorRate
     */
    public double[] getErrorRate() {
        // Same array as passed in; writing to it changes this result.
        return this.errorRate;
    }

    /**
     * @return the idealAAPM
     */
    public double[] getIdealAAPM() {
        return this.idealAAPM;
    }

    /**
     * @return the idealJNDn
     */
    public double[] getIdealJNDn() {
        return this.idealJNDn;
    }

    /**
     * @return the idealValue
     */
    public double[] getIdealValue() {
        return this.idealValue;
    }

    /**
     * @return the jndn
     */
    public double[] getJNDn() {
        // Returns the jndn array; note the getter name differs from the field name.
        return this.jndn;
    }

    /**
     * @return the lamb
     */
    public double getLamb() {
        return this.lamb;
    }

    /**
     * @return the lambFlg
     */
    public boolean getLambFlg() {
        return this.lambFlg;
    }

    /**
     * @return the lambInstrument
     */
    public byte[] getLambInstrument() {
        // Byte array held by reference; its encoding is not interpreted by this class.
        return this.lambInstrument;
    }

    /**
     * @return the lambInstrumentSerial
     */
    public byte[] getLambInstrumentSerial() {
        return this.lambInstrumentSerial;
    }

    /**
     * @return the lmax
     */
    public double getLmax() {
        return this.lmax;
    }

    /**
     * @return the lmin
     */
    public double getLmin() {
        return this.lmin;
    }

    /**
     * @return the luminanceValue
     */
    public LuminanceValue[] getLuminanceValue() {
        // The LuminanceValue array is returned by reference. Elements are neither copied nor
        // checked for null.
        return this.luminanceValue;
    }

    /**
     * @return the maxErrorRate
     */
    public double getMaxErrorRate() {
        return this.maxErrorRate;
    }

    /**
     * @return the measuredGrayScale
     */
    public int[] getMeasuredGrayScale() {
        // Same int[] as given to the constructor. Nothing here ties its length to the luminance or
        // error-rate arrays.
        return this.measuredGrayScale;
    }

    /**
     * @return the result
     */
    public int getResult() {
        // Plain int code. This class gives no meaning to its values and does not check them
        // against errorCode.
        return this.result;
    }

    /**
     * @return the startEnvironmentTemperature
     */
    public double getStartEnvironmentTemperature() {
        return this.startEnvironmentTemperature;
    }

    /**
     * @return the startIfsTemperature
     */
    public double getStartIfsTemperature() {
        return this.startIfsTemperature;
    }

    /**
     * @return the startIlluminance
     */
    public double getStartIlluminance() {
        return this.startIlluminance;
    }

    /**
     * @return the startMainTemperature
     */
    public double getStartMainTemperature() {
        return this.startMainTemperature;
    }
}
