/*
 * Turns one raw LEA record and one 13-byte backlight record read from a self-QC monitor into typed
 * fields, and can join them back into one byte stream. The constructor reads byte 1 of the LEA
 * record to pick one of four fixed layouts (TypeA to TypeD). It runs the matching extract method,
 * then parses the backlight record, and only then stores the timing. Every extract method reads
 * values at fixed offsets through the shared convertRawData helpers. getStream writes backlight
 * bytes first and LEA bytes second, and setStream splits a stream in that same order. Fields that
 * a layout does not contain keep their Java defaults: null for arrays, 0 for numbers.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Fields are written only while the constructor runs, and there are no setters. Getters return the
 * stored arrays themselves, not copies, so a caller that edits one changes what every later caller
 * sees.
 */
public class LeaDataOfSelfQCMonitor {

	/**
	 * The LEA array passed to the constructor, kept by reference. It is assigned as the last step
	 * of whichever extract method ran.
	 */
	private byte[] leaRawData;
	/**
	 * The backlight array kept by reference. getStream puts it in front of the LEA bytes.
	 */
	private byte[] blRawData;
	/**
	 * Holds "TypeA" to "TypeD", chosen from byte 1 of the LEA record.
	 */
	private String  leaDataType;
	/**
	 * Taken from the caller and never checked against the data. It is null when setStream meets a
	 * code that matches no constant.
	 */
	private LeaTiming leaTiming;
	// データ本体部分
	private int pwnValue;
	private String sensorName;
	private double[] measuredWhiteValue;
	/**
	 * Measured red, green and blue are only filled by TypeA and TypeC; TypeB and TypeD leave these
	 * three arrays null.
	 */
	private double[] measuredRedValue;
	private double[] measuredGreenValue;
	private double[] measuredBlueValue;
	private float[][] transformMatrix;
	private double[] correlationCoefficient;
	private double temperatureCorrectionCoefficient;
	/**
	 * Only TypeA and TypeC read this; it stays null for TypeB and TypeD.
	 */
	private int[] colorMatrixGain;
	private int[] rgbFrontGammaMaxValue;
	private int backlightSensorAdValue;
	private int backlightSensorAdTargetValue;
	private double[] whiteValueDuringInit;
	private double[] redValueDuringInit;
	private double[] greenValueDuringInit;
	private double[] blueValueDuringInit;
	private int usageTime;
	private int backlightWorkingTimeSinceLastBoot;
	private String dateOnAcquiredLeaData;
	private int centerBackTemperatureDuringMeasuring;
	private int frontSensorTemperatureDuringMeasuring;
	private double[] leaDataConstant;
	private int centerBackTemperatureDuringLastCorr;
	private int frontSensorTemperatureDuringLastCorr;
	private int signalSelection;
	/**
	 * Only TypeB and TypeD read this.
	 */
	private double[] brightnessCorrectionCoefficient;
	/**
	 * Only TypeB and TypeD read this; otherwise it stays 0.
	 */
	private int unevennessCorrectionData;
	/**
	 * This and the three environment temperatures are only read by TypeC and TypeD; otherwise they
	 * stay 0.0.
	 */
	private double illuminance;
	private double environmentTemperature;
	private double environmentTemperatureMin;
	private double environmentTemperatureMax;
	// バックライトに関するデータ
	private int usageTimeAtBacklightReplacement;
	/**
	 * Set to "No replacement" when the built string is "0/0/0".
	 */
	private String dateOnBacklightReplacement;

	/**
	 * Maps each one-byte timing code to a constant. The codes run from 0x00 to 0x0E in order, and
	 * UP_TO_DATE is 0x7E.
	 */
	public enum LeaTiming {
		FACTORY_FIX(0x00),
		AFTER_500_HOUR(0x01),
		AFTER_1000_HOUR(0x02),
		AFTER_2000_HOUR(0x03),
		AFTER_4000_HOUR(0x04),
		AFTER_7000_HOUR(0x05),
		AFTER_10000_HOUR(0x06),
		AFTER_15000_HOUR(0x07),
		AFTER_20000_HOUR(0x08),
		AFTER_25000_HOUR(0x09),
		AFTER_30000_HOUR(0x0A),
		AFTER_35000_HOUR(0x0B),
		AFTER_40000_HOUR(0x0C),
		AFTER_45000_HOUR(0x0D),
		AFTER_50000_HOUR(0x0E),
		UP_TO_DATE(0x7E);		// 126

		private int value;

		private LeaTiming(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Scans every constant in declaration order and returns the first whose code equals value.
		 * For example, 0x7E gives UP_TO_DATE and 0x0F gives null.
		 */
		public static LeaTiming getLeaTiming(int value) {
			LeaTiming[] values = LeaTiming.values();
			for(LeaTiming d : values)
				if(d.getValue() == value)
					return d;

			// Reached for any code with no constant, so callers may get null here.
			return null;
		}
	}

	/**
	 * 指定したLEAタイミングに基づいてLEAデータを取得します.
	 *
	 * @param timing
	 * @param leaRawData LEAデータが含まれており、1つのnullでないbyte配列
	 * @param backlightRawData バックライトデータが含まれており、1つのnullでないbyte配列
	 * @throws ResourceException
	 */
	public LeaDataOfSelfQCMonitor(
			LeaTiming timing,
			byte[] leaRawData, byte[] backlightRawData) throws ResourceException {
		// 有効なデータが渡されたか確認
		if(leaRawData == null || backlightRawData == null)
			throw new ResourceException("The specified data is null!");

		// データ種別の判断
		switch(leaRawData[1]) {
			// Byte 1 is the layout selector. An array shorter than two bytes fails on this read
			// with ArrayIndexOutOfBoundsException, not ResourceException.
			case 0x00:
				// Each extract method reads fixed offsets with no length check. An array too short
				// for its layout throws from System.arraycopy or an index read. TypeA needs 211
				// bytes, TypeB 143, TypeC 229 and TypeD 161.
				this.extractRawDataForTypeA(leaRawData);
				this.leaDataType = "TypeA";
				break;
			case 0x01:
				this.extractRawDataForTypeB(leaRawData);
				this.leaDataType = "TypeB";
				break;
			case 0x02:
				this.extractRawDataForTypeC(leaRawData);
				this.leaDataType = "TypeC";
				break;
			case 0x03:
				this.extractRawDataForTypeD(leaRawData);
				this.leaDataType = "TypeD";
				break;
			// Any selector other than 0 to 3 stops construction before the backlight data or
			// timing is touched.
			default:
				throw new ResourceException("Invalid data type was specified!");
		}

		// Runs only after the LEA layout has parsed. It needs at least 13 backlight bytes, because
		// it reads up to index 12.
		this.extractRawDataForBacklight(backlightRawData);
		// Stored last and as given. It is not derived from the LEA bytes, unlike in setStream.
		this.leaTiming = timing;
	} // end of //LeaDataOfSelfQCMonitor()

	public int[]  getColorMatrixGain() {
		// Returns null for TypeB and TypeD records.
		return this.colorMatrixGain;
	}

	public byte[] getBacklightRawData() {
		// Returns the same array the constructor received. Its first 13 bytes are what setStream
		// expects at the front of a stream.
		return this.blRawData;
	}

	public int getBacklightSensorAdValue() {
		return this.backlightSensorAdValue;
	}

	/**
	 * バックライトセンサの目標値を取得します.
	 * <p><br>
	 *		240 -> 100[%] <br>
	 *		120 -> 197[%] <br>
	 *		 60 -> 304[%] <br>
	 *		 32 -> 300[%] <br>
	 *
	 * @return バックライトセンサの目標値
	 */
	public int getBacklightSensorAdTargetValue() {
		// Read from offset 134 in TypeA/TypeC and offset 102 in TypeB/TypeD, right after the
		// sensor AD value.
		return this.backlightSensorAdTargetValue;
	}

	/**
	 * 最後の起動から積算使用時間を取得します.
	 *
	 * @return 最後の起動からカウントした積算使用時間
	 */
	public int getBacklightWorkingTimeSinceLastBoot() {
		// Always a two-byte value in every layout, even where usage time is four bytes.
		return this.backlightWorkingTimeSinceLastBoot;
	}

	public double[] getBlueValueDuringInit() {
		return this.blueValueDuringInit;
	}

	/**
	 * LEAデータのブランクが有効であるか否かを判定します.
	 *
	 * @param data 判定するデータ
	 * @return データのブランクが有効である場合はtrueを返し、そうでない場合はfalseを返します
	 */
	public static boolean isValidRawDate(byte[] data) {
		// Drops the first two bytes, the timing code and type selector that every layout skips. A
		// null array throws NullPointerException, and one shorter than two bytes throws
		// NegativeArraySizeException.
		byte[] target = new byte[data.length - 2];
		System.arraycopy(data, 2, target, 0, target.length);

		// Returns true only if some byte after the header is nonzero. For {0x05, 0x00, 0, 0} the
		// tail is all zero, so the result is false; a two-byte array gives an empty tail and also
		// false.
		return !Arrays.equals(target, new byte[target.length]);
	}

	public double[] getBrightnessCorrectionCoefficient() {
		return this.brightnessCorrectionCoefficient;
	}

	public int getCenterBackTemperatureDuringLastCorr() {
		return this.centerBackTemperatureDuringLastCorr;
	}

	public int getCenterBackTemperatureDuringMeasuring() {
		return this.centerBackTemperatureDuringMeasuring;
	}

	/**
	 *  LEA補正値を返します.
	 *
	 * @return LEA補正値
	 */
	public double[] getCorrCoefficient() {
		// In TypeA/TypeC this is read from offset 104, and in TypeB/TypeD from offset 68. Each
		// layout uses three 4-byte values divided by 100000.
		return this.correlationCoefficient;
	}

	public String getDateOnAcquiredLeaData() {
		return this.dateOnAcquiredLeaData;
	}

	/**
	 * バックライトを交換した日付を取得します.
	 *
	 * @return バックライトを交換した日付
	 */
	public String getDateOnBacklightReplacement() {
		return this.dateOnBacklightReplacement;
	}

	/**
	 * 環境温度を取得します.
	 *
	 * @return 環境温度[℃]
	 */
	public double getEnvironmentTemperature() {
		return this.environmentTemperature;
	}

	/**
	 * 最大環境温度を取得します.
	 *
	 * @return 最大環境温度[℃]
	 */
	public double getEnvironmentTemperatureMax() {
		return this.environmentTemperatureMax;
	}

	/**
	 * 最小環境温度を取得します.
	 *
	 * @return 最小環境温度[℃]
	 */
	public double getEnvironmentTemperatureMin() {
		return this.environmentTemperatureMin;
	}

	/**
	 * 最後の補正前面センサ温度を取得します.
	 *
	 * @return 最後の補正前面センサ温度[℃]
	 */
	public int getFrontSensorTemperatureDuringLastCorr() {
		return this.frontSensorTemperatureDuringLastCorr;
	}

	/**
	 * 補正前面センサ温度を取得します.
	 *
	 * @return 補正前面センサ温度[℃]
	 */
	public int getFrontSensorTemperatureDuringMeasuring() {
		return this.frontSensorTemperatureDuringMeasuring;
	}

	public double[] getGreenValueDuringInit() {
		return this.greenValueDuringInit;
	}

	/**
	 * 照度データ値を取得します.
	 *
	 * @return 照度データ値[lux]
	 */
	public double getIlluminance() {
		return this.illuminance;
	}

	/**
	 * LEA定数データを返します.
	 * <div>
	 * [0]センサOFFセット値 <br>
	 * [1]センサゲイン値 <br>
	 * </div>
	 * @return LEA定数データ
	 */
	public double[] getLeaDataConstant() {
		// Both entries are 4-byte values divided by 100000, read back to back after the two
		// measuring temperatures.
		return this.leaDataConstant;
	}

	/**
	 * データ種別を取得します.
	 *
	 * @return データ種別
	 */
	public String getLeaDataType() {
		// Never null once construction succeeds, because the constructor throws for an unknown
		// selector.
		return this.leaDataType;
	}

	/**
	 * LEAから生成された生のデータを返します.
	 *
	 * @return LEAから生成された生のデータ
	 */
	public byte[] getLeaRawData() {
		return this.leaRawData;
	}

	/**
	 * May be null, as explained on the field.
	 */
	public LeaTiming getLeaTiming() {
		return this.leaTiming;
	}

	public double[] getMeasuredBlueValue() {
		return this.measuredBlueValue;
	}

	public double[] getMeasuredGreenValue() {
		return this.measuredGreenValue;
	}

	public double[] getMeasuredRedValue() {
		return this.measuredRedValue;
	}

	public double[] getMeasuredWhiteValue() {
		return this.measuredWhiteValue;
	}

	public int getPwnValue() {
		return this.pwnValue;
	}

	public double[] getRedValueDuringInit() {
		return this.redValueDuringInit;
	}

	/**
	 * In TypeB and TypeD only index 1 is filled, and indices 0 and 2 stay 0.
	 */
	public int[]  getRgbFrontGammaMaxValue() {
		return this.rgbFrontGammaMaxValue;
	}

	public String getSensorName() {
		return this.sensorName;
	}

	/**
	 * Holds one signed byte, so a raw byte above 0x7F reads as a negative number.
	 */
	public int getSignalSelection() {
		return this.signalSelection;
	}

	/**
	 * バイト配列を返します.
	 *
	 * @return byte配列
	 */
	public byte[] getStream() {
		// Backlight bytes come first so setStream can cut a fixed 13-byte prefix. For example, a
		// 13-byte backlight record and a 211-byte TypeA record give 224 bytes, with LEA data
		// starting at index 13.
		byte[] ret = new byte[this.leaRawData.length + this.blRawData.length];
		System.arraycopy(this.blRawData, 0, ret, 0, this.blRawData.length);
		System.arraycopy(this.leaRawData, 0, ret, this.blRawData.length, this.leaRawData.length);

		return ret;
	}

	public double getTemperatureCorrectionCoefficient() {
		return this.temperatureCorrectionCoefficient;
	}

	/**
	 * 変換マトリクスデータを返します.
	 *
	 * @return マトリクスデータ
	 */
	public float[][] getTransformMatrix() {
		return this.transformMatrix;
	}

	public int getUnevennessCorrectionData() {
		return this.unevennessCorrectionData;
	}

	/**
	 * 使用時間を取得します.
	 *
	 * @return バックライトを使用した積算使用時間
	 */
	public int getUsageTime() {
		return this.usageTime;
	}

	/**
	 * 交換した時の使用時間を取得します.
	 *
	 * @return バックライトを交換した時の積算使用時間[時間]<br/>
	 * 交換したことが無い場合は-1を返します.
	 */
	public int getUsageTimeAtBacklightReplacement() {
		return this.usageTimeAtBacklightReplacement;
	}

	public double[] getWhiteValueDuringInit() {
		return this.whiteValueDuringInit;
	}

	/**
	 * byte配列からLEAデータを抽出します.
	 *
	 * @param stream byte配列
	 * @return LEAデータ
	 */
	public static LeaDataOfSelfQCMonitor setStream(byte[] stream) {
		// Assumes the first 13 bytes are backlight data, matching getStream. A stream shorter than
		// 13 bytes throws NegativeArraySizeException from the next line.
		byte[] bs = new byte[13];
		byte[] ls = new byte[stream.length - bs.length];

		System.arraycopy(stream, 0, bs, 0, bs.length);
		System.arraycopy(stream, bs.length, ls, 0, ls.length);

		try {
			// The timing comes from LEA byte 0, the byte every layout skips. The signed byte
			// widens to int before lookup, so 0x7E gives UP_TO_DATE, and a code with no constant
			// gives null without failing.
			return new LeaDataOfSelfQCMonitor(LeaTiming.getLeaTiming(ls[0]), ls, bs);
		} catch (ResourceException e) {
			// Only ResourceException, an unknown type selector, is caught and turned into a null
			// result. Index and array errors from short data still propagate.
			System.err.println("Maybe you specified incalid stream.");
			return null;
		}
	}

	//------------------------------------------------------------------------//
	//                          Private Methods

	private void extractRawDataForTypeA(byte[] data) {
		// Each block is read through a helper that copies a slice at a fixed offset. Every 12-byte
		// block is split into three 4-byte values, each divided by 100000; a raw 12345 becomes
		// 0.12345.
		double[] tmp1;

		// PWN Value
		this.pwnValue = convertRawDataToIntValue(data, 2, 2);

		// Sensor Name
		this.sensorName = convertRawDataToStringValue(data, 4, 16);

		// Measured White Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 20, 12, true);			// 0 = X / 1 = Y / 2 = Z
		this.measuredWhiteValue = tmp1;

		// Measured Red Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 32, 12, true);
		this.measuredRedValue = tmp1;

		// Measured Green Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 44, 12, true);
		this.measuredGreenValue = tmp1;

		// Measured Blue Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 56, 12, true);
		this.measuredBlueValue = tmp1;

		// Transform Matrix
		float[][] tmp2 = convertRawDataToRGBtoXYZMatrix(data, 68, 36);
		// The 36 bytes at 68 hold nine 4-byte floats filled row by row into a 3x3 matrix.
		this.transformMatrix = tmp2;

		// Correlation Coefficient
		tmp1 = convertRawDataToXyzDoubleArray(data, 104, 12, true);
		this.correlationCoefficient = tmp1;

		// Temperature Correction Coefficient
		double tmp3 = convertRawDataToDoubleValue(data, 116, 4, true);
		this.temperatureCorrectionCoefficient = tmp3;

		// Color Matrix Gain
		int[] tmp4 = convertRawDataToXyzIntArray(data, 120, 6);
		// Six bytes split into three 2-byte integers with no scaling, as is the next block at 126.
		this.colorMatrixGain = tmp4;

		// RGB Front Gamma Max Value
		int[] tmp5 = convertRawDataToXyzIntArray(data, 126, 6);
		this.rgbFrontGammaMaxValue = tmp5;

		// Backlight Sensor AD Value
		this.backlightSensorAdValue = convertRawDataToIntValue(data, 132, 2);
		// Backlight Sensor AD Target Value
		this.backlightSensorAdTargetValue = convertRawDataToIntValue(data, 134, 2);

		// White Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 136, 12, true);
		this.whiteValueDuringInit = tmp1;

		// Red Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 148, 12, true);
		this.redValueDuringInit = tmp1;

		// Green Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 160, 12, true);
		this.greenValueDuringInit = tmp1;

		// Blue Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 172, 12, true);
		this.blueValueDuringInit = tmp1;

		// Usage time
		//   unit: [時間]
		this.usageTime = convertRawDataToIntValue(data, 184, 2);

		// Backlight working time
		this.backlightWorkingTimeSinceLastBoot = convertRawDataToIntValue(data, 186, 2);

		// データ取得日
		String tmp = convertRawDataToDateStringValue(data, 188, 6);
		// Six bytes become three 2-byte numbers joined with "/" in stored order, so all-zero bytes
		// give "0/0/0".
		this.dateOnAcquiredLeaData = tmp;

		// センサ温度(中央部センサ取得値)
		this.centerBackTemperatureDuringMeasuring = convertRawDataToIntValue(data, 194, 2);

		// センサ温度(前面部センサ取得値)
		this.frontSensorTemperatureDuringMeasuring = convertRawDataToIntValue(data, 196, 2);

		// LEA Data Constant
		tmp1 = new double[2];
		// Index 0 is read from 198 and index 1 from 202, matching the order described in
		// getLeaDataConstant.
		tmp1[0] = convertRawDataToDoubleValue(data, 198, 4, true);
		tmp1[1] = convertRawDataToDoubleValue(data, 202, 4, true);
		this.leaDataConstant = tmp1;

		// 前回補正時のセンサ温度(中央部センサ取得値)
		this.centerBackTemperatureDuringLastCorr = convertRawDataToIntValue(data, 206, 2);

		// 前回補正時のセンサ温度(前面部センサ取得値)
		this.frontSensorTemperatureDuringLastCorr = convertRawDataToIntValue(data, 208, 2);

		// Signal Selection
		//   0x0001 : DVI
		//   0x0002 : VGA
		//   0x0003 : HDMI
		//   0x0004 : DVI2
		//   0x0005 : HDMI2
		int signalSelection = (int) data[210];
		this.signalSelection = signalSelection;

		// Stored only after every read succeeds. If a read throws first, construction fails and
		// the object is never handed out.
		this.leaRawData = data;
	} // end of //extractRawDataForTypeA()

	/**
	 * The shorter layout has white values only. It adds brightness correction and unevenness data
	 * and has no color matrix gain, so its offsets differ from TypeA from byte 32 onward.
	 */
	private void extractRawDataForTypeB(byte[] data) {
		double[] tmp1;

		// PWN Value
		this.pwnValue = convertRawDataToIntValue(data, 2, 2);

		// Sensor Name
		this.sensorName = convertRawDataToStringValue(data, 4, 16);

		// Measured White Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 20, 12, true);			// 0 = X / 1 = Y / 2 = Z
		this.measuredWhiteValue = tmp1;

		// Transform Matrix
		float[][] tmp2 = convertRawDataToRGBtoXYZMatrix(data, 32, 36);
		this.transformMatrix = tmp2;

		// Correlation Coefficient
		tmp1 = convertRawDataToXyzDoubleArray(data, 68, 12, true);
		this.correlationCoefficient = tmp1;

		// Brightnessc Correction Coefficient
		tmp1 = convertRawDataToXyzDoubleArray(data, 80, 12, true);
		this.brightnessCorrectionCoefficient = tmp1;

		// Temperature Correction Coefficient
		double tmp3 = convertRawDataToDoubleValue(data, 92, 4, true);
		this.temperatureCorrectionCoefficient = tmp3;

		// RGB Max Front Gamma Value
		int[] maxFrontGamma = new int[3];
		// Only one 2-byte value is stored here, and it goes in the middle slot.
		maxFrontGamma[1] = convertRawDataToIntValue(data, 96, 2);
		this.rgbFrontGammaMaxValue = maxFrontGamma;

		// Unevenness Correction Data
		this.unevennessCorrectionData = convertRawDataToIntValue(data, 98, 2);

		// Backlight Sensor AD Value
		this.backlightSensorAdValue = convertRawDataToIntValue(data, 100, 2);
		// Backlight Sensor AD Target Value
		this.backlightSensorAdTargetValue = convertRawDataToIntValue(data, 102, 2);

		// White Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 104, 12, true);
		this.whiteValueDuringInit = tmp1;

		// Usage time unit:[hour]
		this.usageTime = convertRawDataToIntValue(data, 116, 2);

		// Backlight working time
		this.backlightWorkingTimeSinceLastBoot = convertRawDataToIntValue(data, 118, 2);

		// データ取得日
		String tmp = convertRawDataToDateStringValue(data, 120, 6);
		this.dateOnAcquiredLeaData = tmp;

		// センサ温度(中央部センサ取得値)
		this.centerBackTemperatureDuringMeasuring = convertRawDataToIntValue(data, 126, 2);

		// センサ温度(前面部センサ取得値)
		this.frontSensorTemperatureDuringMeasuring = convertRawDataToIntValue(data, 128, 2);

		// LEA Data Constant
		tmp1 = new double[2];
		tmp1[0] = convertRawDataToDoubleValue(data, 130, 4, true);
		tmp1[1] = convertRawDataToDoubleValue(data, 134, 4, true);
		this.leaDataConstant = tmp1;

		// 前回補正時のセンサ温度(中央部センサ取得値)
		this.centerBackTemperatureDuringLastCorr = convertRawDataToIntValue(data, 138, 2);

		// 前回補正時のセンサ温度(前面部センサ取得値)
		this.frontSensorTemperatureDuringLastCorr = convertRawDataToIntValue(data, 140, 2);

		// Signal Selection
		//   0x0001 : DVI
		//   0x0002 : VGA
		//   0x0003 : HDMI
		//   0x0004 : DVI2
		//   0x0005 : HDMI2
		int signalSelection = (int) data[142];
		this.signalSelection = signalSelection;

		this.leaRawData = data;
	} // end of //extractRawDataForTypeB()

	/**
	 * Same as TypeA up to offset 184. It then uses a 4-byte usage time, which moves later fields
	 * two bytes on, and adds illuminance and environment temperatures after the signal byte.
	 */
	private void extractRawDataForTypeC(byte[] data) {
		double[] tmp1;

		// PWN Value
		this.pwnValue = convertRawDataToIntValue(data, 2, 2);

		// Sensor Name
		this.sensorName = convertRawDataToStringValue(data, 4, 16);

		// Measured White Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 20, 12, true);			// 0 = X / 1 = Y / 2 = Z
		this.measuredWhiteValue = tmp1;

		// Measured Red Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 32, 12, true);
		this.measuredRedValue = tmp1;

		// Measured Green Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 44, 12, true);
		this.measuredGreenValue = tmp1;

		// Measured Blue Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 56, 12, true);
		this.measuredBlueValue = tmp1;

		// Transform Matrix
		float[][] tmp2 = convertRawDataToRGBtoXYZMatrix(data, 68, 36);
		this.transformMatrix = tmp2;

		// Correlation Coefficient
		tmp1 = convertRawDataToXyzDoubleArray(data, 104, 12, true);
		this.correlationCoefficient = tmp1;

		// Temperature Correction Coefficient
		double tmp3 = convertRawDataToDoubleValue(data, 116, 4, true);
		this.temperatureCorrectionCoefficient = tmp3;

		// Color Matrix Gain
		int[] tmp4 = convertRawDataToXyzIntArray(data, 120, 6);
		this.colorMatrixGain = tmp4;

		// RGB Front Gamma Max Value
		int[] tmp5 = convertRawDataToXyzIntArray(data, 126, 6);
		this.rgbFrontGammaMaxValue = tmp5;

		// Backlight Sensor AD Value
		this.backlightSensorAdValue = convertRawDataToIntValue(data, 132, 2);
		// Backlight Sensor AD Target Value
		this.backlightSensorAdTargetValue = convertRawDataToIntValue(data, 134, 2);

		// White Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 136, 12, true);
		this.whiteValueDuringInit = tmp1;

		// Red Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 148, 12, true);
		this.redValueDuringInit = tmp1;

		// Green Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 160, 12, true);
		this.greenValueDuringInit = tmp1;

		// Blue Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 172, 12, true);
		this.blueValueDuringInit = tmp1;

		// Usage time
		//   unit: [時間]
		this.usageTime = convertRawDataToIntValue(data, 184, 4);

		// Backlight working time
		this.backlightWorkingTimeSinceLastBoot = convertRawDataToIntValue(data, 188, 2);

		// データ取得日
		String tmp = convertRawDataToDateStringValue(data, 190, 6);
		this.dateOnAcquiredLeaData = tmp;

		// センサ温度(中央部センサ取得値)
		this.centerBackTemperatureDuringMeasuring = convertRawDataToIntValue(data, 196, 2);

		// センサ温度(前面部センサ取得値)
		this.frontSensorTemperatureDuringMeasuring = convertRawDataToIntValue(data, 198, 2);

		// LEA Data Constant
		tmp1 = new double[2];
		tmp1[0] = convertRawDataToDoubleValue(data, 200, 4, true);
		tmp1[1] = convertRawDataToDoubleValue(data, 204, 4, true);
		this.leaDataConstant = tmp1;

		// 前回補正時のセンサ温度(中央部センサ取得値)
		this.centerBackTemperatureDuringLastCorr = convertRawDataToIntValue(data, 208, 2);

		// 前回補正時のセンサ温度(前面部センサ取得値)
		this.frontSensorTemperatureDuringLastCorr = convertRawDataToIntValue(data, 210, 2);

		// Signal Selection
		//   0x0001 : DVI
		//   0x0002 : VGA
		//   0x0003 : HDMI
		//   0x0004 : DVI2
		//   0x0005 : HDMI2
		int signalSelection = (int) data[212];
		this.signalSelection = signalSelection;

		// 照度データ値[lux] (整数部 + 小数部 / 100)
		double tmp6 = 0;
		// Two little-endian 16-bit parts, built by hand: bytes 213-214 give the integer part and
		// bytes 215-216 the hundredths. For example, 0x2C,0x01,0x32,0x00 gives 300 + 0.01 * 50 =
		// 300.5.
		tmp6 = (((data[214] & 0xFF) << 8) | (data[213] & 0xFF)) + 0.01 * (((data[216] & 0xFF) << 8) | (data[215] & 0xFF));
		this.illuminance = tmp6;

		// 環境温度
		double tmp7 = convertRawDataToDoubleValue(data, 217, 4, true) * 1000;
		this.environmentTemperature = tmp7;

		// 最小環境温度
		double tmp8 = convertRawDataToDoubleValue(data, 221, 4, true) * 1000;
		this.environmentTemperatureMin = tmp8;

		// 最大環境温度
		double tmp9 = convertRawDataToDoubleValue(data, 225, 4, true) * 1000;
		this.environmentTemperatureMax = tmp9;

		// The record here must be at least 229 bytes, since the last read ends at index 228.
		this.leaRawData = data;
	} // end of //extractRawDataForTypeC()

	/**
	 * Same as TypeB up to offset 116. It then uses a 4-byte usage time, shifting later fields two
	 * bytes, and adds the illuminance and temperature fields that TypeC has.
	 */
	private void extractRawDataForTypeD(byte[] data) {
		double[] tmp1;

		// PWN Value
		this.pwnValue = convertRawDataToIntValue(data, 2, 2);

		// Sensor Name
		this.sensorName = convertRawDataToStringValue(data, 4, 16);

		// Measured White Value
		tmp1 = convertRawDataToXyzDoubleArray(data, 20, 12, true);			// 0 = X / 1 = Y / 2 = Z
		this.measuredWhiteValue = tmp1;

		// Transform Matrix
		float[][] tmp2 = convertRawDataToRGBtoXYZMatrix(data, 32, 36);
		this.transformMatrix = tmp2;

		// Correlation Coefficient
		tmp1 = convertRawDataToXyzDoubleArray(data, 68, 12, true);
		this.correlationCoefficient = tmp1;

		// Brightnessc Correction Coefficient
		tmp1 = convertRawDataToXyzDoubleArray(data, 80, 12, true);
		this.brightnessCorrectionCoefficient = tmp1;

		// Temperature Correction Coefficient
		double tmp3 = convertRawDataToDoubleValue(data, 92, 4, true);
		this.temperatureCorrectionCoefficient = tmp3;

		// RGB Max Front Gamma Value
		int[] maxFrontGamma = new int[3];
		maxFrontGamma[1] = convertRawDataToIntValue(data, 96, 2);
		this.rgbFrontGammaMaxValue = maxFrontGamma;

		// Unevenness Correction Data
		this.unevennessCorrectionData = convertRawDataToIntValue(data, 98, 2);

		// Backlight Sensor AD Value
		this.backlightSensorAdValue = convertRawDataToIntValue(data, 100, 2);
		// Backlight Sensor AD Target Value
		this.backlightSensorAdTargetValue = convertRawDataToIntValue(data, 102, 2);

		// White Value During Initialize
		tmp1 = convertRawDataToXyzDoubleArray(data, 104, 12, true);
		this.whiteValueDuringInit = tmp1;

		// Usage time unit:[hour]
		this.usageTime = convertRawDataToIntValue(data, 116, 4);

		// Backlight working time
		this.backlightWorkingTimeSinceLastBoot = convertRawDataToIntValue(data, 120, 2);

		// データ取得日
		String tmp = convertRawDataToDateStringValue(data, 122, 6);
		this.dateOnAcquiredLeaData = tmp;

		// センサ温度(中央部センサ取得値)
		this.centerBackTemperatureDuringMeasuring = convertRawDataToIntValue(data, 128, 2);

		// センサ温度(前面部センサ取得値)
		this.frontSensorTemperatureDuringMeasuring = convertRawDataToIntValue(data, 130, 2);

		// LEA Data Constant
		tmp1 = new double[2];
		tmp1[0] = convertRawDataToDoubleValue(data, 132, 4, true);
		tmp1[1] = convertRawDataToDoubleValue(data, 136, 4, true);
		this.leaDataConstant = tmp1;

		// 前回補正時のセンサ温度(中央部センサ取得値)
		this.centerBackTemperatureDuringLastCorr = convertRawDataToIntValue(data, 140, 2);

		// 前回補正時のセンサ温度(前面部センサ取得値)
		this.frontSensorTemperatureDuringLastCorr = convertRawDataToIntValue(data, 142, 2);

		// Signal Selection
		//   0x0001 : DVI
		//   0x0002 : VGA
		//   0x0003 : HDMI
		//   0x0004 : DVI2
		//   0x0005 : HDMI2
		int signalSelection = (int) data[144];
		this.signalSelection = signalSelection;

		// 照度データ値[lux] (整数部 + 小数部 / 100)
		double tmp6 = 0;
		// Same hand-built little-endian decode as in TypeC, moved to bytes 145 to 148.
		tmp6 = (((data[146] & 0xFF) << 8) | (data[145] & 0xFF)) + 0.01 * (((data[148] & 0xFF) << 8) | (data[147] & 0xFF));
		this.illuminance = tmp6;

		// 環境温度
		double tmp7 = convertRawDataToDoubleValue(data, 149, 4, true) * 1000;
		this.environmentTemperature = tmp7;

		// 最小環境温度
		double tmp8 = convertRawDataToDoubleValue(data, 153, 4, true) * 1000;
		this.environmentTemperatureMin = tmp8;

		// 最大環境温度
		double tmp9 = convertRawDataToDoubleValue(data, 157, 4, true) * 1000;
		this.environmentTemperatureMax = tmp9;

		// The record here must be at least 161 bytes, since the last read ends at index 160.
		this.leaRawData = data;
	} // end of //extractRawDataForTypeD()

	/**
	 * 取得したバックライトのRawDataをフィールドに設定します.
	 *
	 * @param data 取得したバックライトのRawData
	 */
	private void extractRawDataForBacklight(byte[] data) {
		/*
		 *	Usage time at backlight replacement
		 */
		int tmp = convertRawDataToIntValue(data, 6, 2);
		// A stored zero is turned into -1, so callers can tell "never replaced" from a real hour
		// count.
		this.usageTimeAtBacklightReplacement = (tmp == 0) ? -1 : tmp;

		/*
		 *	Date of replacement
		 */
		tmp = convertRawDataToIntValue(data, 11, 2);
		// The two bytes at 11-12 form the first part, then the single bytes at 10 and 9 follow,
		// each joined with "/". The single bytes are signed, so values above 0x7F print as
		// negative.
		String dateOfReplacement = Integer.toString(tmp);

		tmp = data[10];
		dateOfReplacement += "/";
		dateOfReplacement += Integer.toString(tmp);

		tmp = data[9];
		dateOfReplacement += "/";
		dateOfReplacement += Integer.toString(tmp);

		// Only the exact string "0/0/0", where all three parts decode to zero, becomes "No
		// replacement".
		this.dateOnBacklightReplacement = (dateOfReplacement.equals("0/0/0")) ? "No replacement" : dateOfReplacement;
		this.blRawData = data;
	} // end of //extractRawDataForBacklight()

	/**
	 * Copies length bytes from offset and passes them to Converter.intFromByteArray with the flag
	 * true. An out-of-range slice throws from System.arraycopy.
	 */
	private int convertRawDataToIntValue(byte[] data, int offset, int length) {
		byte[] dataArray = new byte[length];
		System.arraycopy(data, offset, dataArray, 0, length);

		return Converter.intFromByteArray(dataArray, true);
	}

	private double convertRawDataToDoubleValue(byte[] data, int offset, int length, boolean isDividedBy100000) {
		byte[] dataArray = new byte[length];
		System.arraycopy(data, offset, dataArray, 0, length);

		// Every caller in this class passes true, so results are always scaled by 1/100000.
		return (isDividedBy100000) ?
				Converter.intFromByteArray(dataArray, true) / 100000.0
				: Converter.intFromByteArray(dataArray, true);
	}

	private String convertRawDataToStringValue(byte[] data, int offset, int length) {
		byte[] dataArray = new byte[length];
		System.arraycopy(data, offset, dataArray, 0, length);

		try {
			// All 16 bytes are decoded, so any zero padding stays in the string as NUL characters.
			return new String(dataArray, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.err.println(e.getMessage());

			// "MISSED" is returned as a placeholder name if the encoding lookup fails.
			return "MISSED";
		}
	}

	private double[] convertRawDataToXyzDoubleArray(byte[] data, int offset, int length, boolean isDividedBy100000) {
		// Returns null, instead of throwing, when the length cannot split into three equal parts.
		// Every caller passes 12, giving 4 bytes per component.
		if((length % 3) != 0) {
			System.err.println("Invalid length was specified.");
			return null;
		}

		byte[] dataArray = new byte[length];
		System.arraycopy(data, offset, dataArray, 0, length);

		double[] ret = new double[3];
		byte[] tmp;
		int eachLength = length / 3;
		for(int i = 0; i < 3; i++) {
			tmp = new byte[eachLength];
			System.arraycopy(dataArray, i * eachLength, tmp, 0, eachLength);
			// Components are stored in byte order: index 0 from the first part, 1 from the second
			// and 2 from the third.
			ret[i] = (isDividedBy100000) ?
					Converter.intFromByteArray(tmp, true) / 100000.0
					: Converter.intFromByteArray(tmp, true);
		}

		return ret;
	}

	private int[] convertRawDataToXyzIntArray(byte[] data, int offset, int length) {
		// Callers pass 6, so each of the three results comes from 2 bytes.
		if((length % 3) != 0) {
			System.err.println("Invalid length was specified.");
			return null;
		}

		byte[] dataArray = new byte[length];
		System.arraycopy(data, offset, dataArray, 0, length);

		int[] ret = new int[3];
		byte[] tmp;
		int eachLength = length / 3;
		for(int i = 0; i < 3; i++) {
			tmp = new byte[eachLength];
			System.arraycopy(dataArray, i * eachLength, tmp, 0, eachLength);
			ret[i] = Converter.intFromByteArray(tmp, true);
		}

		return ret;
	}

	private float[][] convertRawDataToRGBtoXYZMatrix(byte[] data, int offset, int length) {
		// Callers pass 36, so each of the nine elements takes 4 bytes.
		if((length % 9) != 0) {
			System.err.println("Invalid length was specified.");
			return null;
		}

		byte[] dataArray = new byte[length];
		System.arraycopy(data, offset, dataArray, 0, length);

		float[][] ret = new float[3][3];
		int eachLength = length / 9;
		byte[] tmp1, tmp2;
		DataInputStream converter;

		int index = 0;
		for(int i = 0; i < 3; i++)
			for(int j = 0; j < 3; j++) {
				tmp1 = new byte[eachLength];
				System.arraycopy(dataArray, index, tmp1, 0, tmp1.length);

				// リトルエンディアンからビッグエンディアンへ並べ替え
				tmp2 = new byte[tmp1.length];
				// DataInputStream.readFloat reads big-endian. Reversing each element's bytes, for
				// example b0 b1 b2 b3 to b3 b2 b1 b0, makes the stored little-endian float read
				// correctly.
				for(int k = 0; k < tmp1.length; k++)
					tmp2[k] = tmp1[tmp1.length -k -1];
				converter = new DataInputStream(new ByteArrayInputStream(tmp2));
				try {
					ret[i][j] = converter.readFloat();
				} catch (IOException e) {
					System.err.println("readFloat error occured.");
					// An element that fails to read gets -99.9f while the loop continues, so the
					// matrix is always fully populated.
					ret[i][j] = -99.9f;
				}

				// Advances through the elements row by row: element [i][j] starts at byte (3*i +
				// j) * 4.
				index += eachLength;
			}

		return ret;
	}

	private String convertRawDataToDateStringValue(byte[] data, int offset, int length) {
		byte[] dataArray = new byte[length];
		System.arraycopy(data, offset, dataArray, 0, length);

		String ret = "";
		byte[] tmp;
		// The fixed two-byte part size means only the first six bytes are used, whatever length is
		// passed.
		int dataSize = 2;
		for(int i = 0; i < 3; i++) {
			tmp = new byte[dataSize];
			System.arraycopy(dataArray, i * dataSize, tmp, 0, tmp.length);
			// A "/" goes between parts but not before the first one, giving three numbers
			// separated by two slashes.
			if(i != 0)
				ret += "/";
			ret += Integer.toString(Converter.intFromByteArray(tmp, true));
		}

		return ret;
	}

}
