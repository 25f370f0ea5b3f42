package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.util.GregorianCalendar;

/**
 * セルフキャリブレーションの実行結果。<br>
 *
 */
public class SelfCalibrationResult {

	// 変数
	private GregorianCalendar calendar;
	/**
	 * No field has a setter, so every value is fixed once the constructor returns.
	 */
	private double maxErrorRate;
	private int errorCode;
	/**
	 * Array fields keep the caller's arrays with no copy and no null check, so writing into an
	 * array passed in, or one returned by a getter, changes this result too.
	 */
	private int[] measuredGrayScale;
	private LuminanceValue[] luminanceValue;
	private double[] errorRate;
	private double x_Max;
	private double y_Max;
	private int brightness;
	private byte[] colorMatrix;
	private int[] lut_R;
	private int[] lut_G;
	private int[] lut_B;
	private int result;
	private int judgmentType;
	private double equationCondition;
	private double[] jndn;
	private double[] aapmValue;
	private double[] aapmErrorRate;
	private double[] idealJndn;
	private double[] idealAapm;
	private double startIlluminance;
	private double endIlluminance;
	private double startEnvironmentTemperature;
	private double endEnvironmentTemperature;
	private double startMainTemperature;
	private double endMainTemperature;
	private double startIfsTemperature;
	private double endIfsTemperature;
	private boolean isCancel = false;

	/**
	 * セルフキャリブレーションの結果からインスタンスを生成する。<br>
	 *
	 * @param calendar 日時
	 * @param maxErrorRate 最大の誤差率
	 * @param errorCode エラーコード
	 * @param measuredGrayScale 測定したグレースケール
	 * @param luminanceValue 測定した輝度値
	 * @param errorRate 誤差率
	 * @param x_Max 最大輝度時の色度x
	 * @param y_Max 最大輝度時の色度y
	 * @param brightness 再輝度指数
	 * @param colorMatrix 色度変換マトリクス
	 * @param lut_R R-LUT
	 * @param lut_G G-LUT
	 * @param lut_B B-LUT
	 * @param result 結果
	 * @param judgmentType 判定方式
	 * @param equationCondition 方程式条件
	 * @param jndn JND
	 * @param aapmValue AAPMの値
	 * @param aapmErrorRate AAPMの誤差率
	 * @param idealJndn 理想JND
	 * @param idealAapm 理想AAPM
	 * @param startIlluminance 初期照度
	 * @param endIlluminance 最後の照度
	 * @param startEnvironmentTemperature 初期環境温度
	 * @param endEnvironmentTemperature 最後の環境温度
	 * @param startMainTemperature 初期MainBd温度
	 * @param endMainTemperature 最後のMainBd温度
	 * @param startIfsTemperature 初期IFS温度
	 * @param endIfsTemperature 最後のIFS温度
	 * @param isCancel キャンセルフラグ
	 */
	public SelfCalibrationResult(GregorianCalendar calendar, double maxErrorRate, int errorCode,
			int[] measuredGrayScale, LuminanceValue[] luminanceValue, double[] errorRate, double x_Max, double y_Max,
			int brightness, byte[] colorMatrix, int[] lut_R, int[] lut_G, int[] lut_B, int result, int judgmentType,
			double equationCondition, double[] jndn, double[] aapmValue, double[] aapmErrorRate, double[] idealJndn,
			double[] idealAapm, double startIlluminance, double endIlluminance, double startEnvironmentTemperature,
			double endEnvironmentTemperature, double startMainTemperature, double endMainTemperature,
			double startIfsTemperature, double endIfsTemperature, boolean isCancel) {
		// Every argument is stored unchanged. Nothing checks ranges or nulls, and nothing ties the
		// array lengths to each other, e.g. measuredGrayScale to luminanceValue or errorRate.
		this.calendar = calendar;
		this.maxErrorRate = maxErrorRate;
		this.errorCode = errorCode;
		this.measuredGrayScale = measuredGrayScale;
		this.luminanceValue = luminanceValue;
		this.errorRate = errorRate;
		this.x_Max = x_Max;
		this.y_Max = y_Max;
		this.brightness = brightness;
		this.colorMatrix = colorMatrix;
		this.lut_R = lut_R;
		this.lut_G = lut_G;
		this.lut_B = lut_B;
		this.result = result;
		this.judgmentType = judgmentType;
		this.equationCondition = equationCondition;
		this.jndn = jndn;
		this.aapmValue = aapmValue;
		this.aapmErrorRate = aapmErrorRate;
		this.idealJndn = idealJndn;
		this.idealAapm = idealAapm;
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
	 * AAPMの誤差率を取得する。<br>
	 *
	 * @return AAPM誤差率
	 */
	public double[] getAapmErrorRate() {
		return this.aapmErrorRate;
	}

	/**
	 * AAPMの値を取得する。<br>
	 *
	 * @return AAPMの値。
	 */
	public double[] getAapmValue() {
		return this.aapmValue;
	}

	/**
	 * 再輝度指数を取得する。<br>
	 *
	 * @return 再輝度指数。
	 */
	public int getBrightness() {
		return this.brightness;
	}

	/**
	 * 日時を取得する。<br>
	 *
	 * @return 日時
	 */
	public GregorianCalendar getCalendar() {
		// Returns the stored calendar itself. GregorianCalendar is mutable, so a caller that sets
		// a field on it changes the time this result reports.
		return this.calendar;
	}

	/**
	 * 色度変換マトリクスを取得する。<br>
	 *
	 * @return 色度変換マトリクス
	 */
	public byte[] getColorMatrix() {
		return this.colorMatrix;
	}

	/**
	 * 最後の環境温度を取得する。<br>
	 *
	 * @return 最後の環境温度
	 */
	public double getEndEnvironmentTemperature() {
		return this.endEnvironmentTemperature;
	}

	/**
	 * 最後のIFS温度の温度を取得する。<br>
	 *
	 * @return 最後のIFS温度
	 */
	public double getEndIfsTemperature() {
		return this.endIfsTemperature;
	}

	/**
	 * キャンセルフラグを取得する。<br>
	 *
	 * @return キャンセルフラグ
	 */
	public boolean isCancel() {
		// Reports exactly the constructor argument; the false initializer on the field is always
		// overwritten.
		return this.isCancel;
	}

	/**
	 * 最後の照度を取得する。<br>
	 *
	 * @return 最後の照度
	 */
	public double getEndIlluminance() {
		return this.endIlluminance;
	}

	/**
	 * 最後のMainBd温度の温度を取得する。<br>
	 *
	 * @return 最後のMainBd温度
	 */
	public double getEndMainTemperature() {
		return this.endMainTemperature;
	}

	/**
	 * 方程式条件を取得する。<br>
	 *
	 * @return 方程式条件
	 */
	public double getEquationCondition() {
		return this.equationCondition;
	}

	/**
	 * エラーコードを取得する。<br>
	 *
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * 誤差率を取得する。<br>
	 *
	 * @return errorRate 誤差率
	 */
	public double[] getErrorRate() {
		return this.errorRate;
	}

	/**
	 * JNDnを取得する。<br>
	 *
	 * @return JNDn
	 */
	public double[] getJndn() {
		return this.jndn;
	}

	/**
	 * 判定方式を取得する。<br>
	 *
	 * @return 判定方式
	 */
	public int getJudgmentType() {
		return this.judgmentType;
	}

	/**
	 * 理想AAPMを取得する。<br>
	 *
	 * @return 理想AAPM
	 */
	public double[] getIdealAAPM() {
		// Getter names do not always follow field names (idealAapm → getIdealAAPM, idealJndn →
		// getIdealJNDn, x_Max → get_xMax), so search by the getter name when renaming.
		return this.idealAapm;
	}

	/**
	 * 理想JNDnを取得する。<br>
	 *
	 * @return 理想JNDn
	 */
	public double[] getIdealJNDn() {
		return this.idealJndn;
	}

	/**
	 * R-LUTを取得する。<br>
	 *
	 * @return R-LUT
	 */
	public int[] getLut_R() {
		// Each LUT channel is a separate array returned as stored; nothing here makes the three
		// lengths equal.
		return this.lut_R;
	}

	/**
	 * G-LUTを取得する。<br>
	 *
	 * @return G_LUT
	 */
	public int[] getLut_G() {
		return this.lut_G;
	}

	/**
	 * B-LUTを取得する。<br>
	 *
	 * @return B_LUT
	 */
	public int[] getLut_B() {
		return this.lut_B;
	}

	/**
	 * 最大の誤差率を取得する。<br>
	 *
	 * @return 最大の誤差率
	 */
	public double getMaxErrorRate() {
		return this.maxErrorRate;
	}

	/**
	 * 測定したグレースケール。<br>
	 *
	 * @return 測定したグレースケール
	 */
	public int[] getMeasuredGrayScale() {
		return this.measuredGrayScale;
	}

	/**
	 * 結果を取得する。<br>
	 *
	 * @return 結果
	 */
	public int getResult() {
		return this.result;
	}

	/**
	 * 最大輝度時の色度x値を取得する。<br>
	 *
	 * @return 最大輝度時の色度x値
	 */
	public double get_xMax() {
		return this.x_Max;
	}

	/**
	 * 最大輝度時の色度y値を取得する。<br>
	 *
	 * @return 最大輝度時の色度y値
	 */
	public double get_yMax() {
		return this.y_Max;
	}

	/**
	 * 測定した輝度値を取得する。<br>
	 *
	 * @return LuminanceValue 測定した輝度値
	 */
	public LuminanceValue[] getLuminanceValue() {
		return this.luminanceValue;
	}

	/**
	 * 初期環境温度を取得する。<br>
	 *
	 * @return 初期環境温度
	 */
	public double getStartEnvironmentTemperature() {
		return this.startEnvironmentTemperature;
	}

	/**
	 * 初期IFS温度の温度を取得する。<br>
	 *
	 * @return 初期IFS温度
	 */
	public double getStartIfsTemperature() {
		return this.startIfsTemperature;
	}

	/**
	 * 初期照度を取得する。<br>
	 *
	 * @return 初期照度
	 */
	public double getStartIlluminance() {
		return this.startIlluminance;
	}

	/**
	 * 初期MainBd温度の温度を取得する。<br>
	 *
	 * @return 初期MainBd温度
	 */
	public double getStartMainTemperature() {
		return this.startMainTemperature;
	}

}
