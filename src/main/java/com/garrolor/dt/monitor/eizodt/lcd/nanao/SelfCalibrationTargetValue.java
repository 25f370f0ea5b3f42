/*
 * Holds the target settings for a self-calibration run and turns them into fixed-size command
 * packets. The constructor passes every value to SelfCalibrationLastTarget, and each setter
 * replaces one inherited field. Set the values before calling convertToSetDataForVer2. That method
 * writes a first packet of ID/length/value records for the scalar and name fields. When a
 * 256-entry target LUT is present, it then adds four packets with 64 LUT values each. Most numbers
 * are scaled into fixed-point integers before they are written.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * セルフキャリブレーションをするときのターゲット値。<br>
 *
 */
public class SelfCalibrationTargetValue extends SelfCalibrationLastTarget {

	/**
	 * セルフキャリブレーションを実行する際に使うターゲット値をインスタンス化する。<br>
	 *
	 * @param accuracy 有効桁数
	 * @param lmax 最大輝度
	 * @param lminFlag 最小輝度取得フラグ
	 * @param lmin 最小輝度
	 * @param colorTemperature 色温度
	 * @param exp 輝度補正値
	 * @param userFile ユーザファイル名
	 * @param displayFunc ガンマ
	 * @param lambFlag lamb取得フラグ
	 * @param white_x 白色点x
	 * @param white_y 白色点y
	 * @param targetLut ガンマデータ
	 * @param lamb lambデータ
	 * @param sensor センサテクノロジー
	 * @param ambient アンビエントデータ
	 * @param sensorSerialNumber センサーの番号
	 */
	public SelfCalibrationTargetValue(byte accuracy, double lmax, boolean lminFlag, double lmin,
			NanaoColorTemperature colorTemperature, double exp, byte[] userFile, DisplayFunc displayFunc,
			boolean lambFlag, double white_x, double white_y, double[] targetLut, double lamb, byte[] sensor,
			double ambient, byte[] sensorSerialNumber) {

		// The argument order differs from this constructor's own parameter order (white point,
		// displayFunc and exp come earlier, userFile later), so a change to either list must keep
		// each value in its intended position.
		super(accuracy, lmax, lminFlag, lmin, colorTemperature, white_x, white_y, displayFunc, exp, lambFlag, lamb,
				targetLut, userFile, ambient, sensor, sensorSerialNumber);

	}

	/**
	 * 有効桁数をセットする。<br>
	 *
	 * @param accuracy 有効桁数
	 */
	public void setAccuracy(byte accuracy) {
		// Sent unscaled as the single value byte of record 1.
		this.accuracy = accuracy;
	}

	/**
	 * アンビエントデータをセットする。<br>
	 *
	 * @param ambient アンビエントデータ
	 */
	public void setAmbient(double ambient) {
		this.ambient = ambient;
	}

	/**
	 * 色温度をセットする。<br>
	 *
	 * @param colorTemperature 色温度
	 */
	public void setColorTemperature(NanaoColorTemperature colorTemperature) {
		// A null colour temperature drops records 5 and 10 from the first packet.
		this.colorTemperature = colorTemperature;
	}

	/**
	 * ガンマをセットする。<br>
	 *
	 * @param displayFunc ガンマ
	 */
	public void setDisplayFunc(DisplayFunc displayFunc) {
		this.displayFunc = displayFunc;
	}

	/**
	 * 輝度補正値をセットする。<br>
	 *
	 * @param exp 輝度補正値
	 */
	public void setExp(double exp) {
		// Encoded as exp times 100, truncated into one byte.
		this.exp = exp;
	}

	/**
	 * lambデータをセットする。<br>
	 *
	 * @param lamb lambデータ
	 */
	public void setLamb(double lamb) {
		this.lamb = lamb;
	}

	/**
	 * lamb取得フラグをセットする。<br>
	 *
	 * @param lambFlag lamb取得フラグ
	 */
	public void setLambFlag(boolean lambFlag) {
		this.lambFlag = lambFlag;
	}

	/**
	 * 最大輝度をセットする。<br>
	 *
	 * @param lmax 最大輝度
	 */
	public void setLmax(double lmax) {
		this.lmax = lmax;
	}

	/**
	 * 最小輝度をセットする。<br>
	 *
	 * @param lmin 最小輝度
	 */
	public void setLmin(double lmin) {
		this.lmin = lmin;
	}

	/**
	 * 最小輝度取得フラグをセットする。<br>
	 *
	 * @param lmubFlag 最小輝度取得フラグ
	 */
	public void setLminFlag(boolean lmubFlag) {
		this.lminFlag = lmubFlag;
	}

	/**
	 * センサ技術をセットする。<br>
	 *
	 * @param sensor センサ技術
	 */
	public void setSensor(byte[] sensor) {
		// At most 16 bytes are sent; a longer array is replaced by 16 zero bytes.
		this.sensor = sensor;
	}

	/**
	 * センサーの番号をセットする。<br>
	 *
	 * @param sensorSerialNumber センサーの番号
	 */
	public void setSensorSerialNumber(byte[] sensorSerialNumber) {
		// Same 16-byte slot rule as the sensor field.
		this.sensorSerialNumber = sensorSerialNumber;
	}

	/**
	 * ターゲットLUTをセットする。<br>
	 *
	 * @param targetLut ターゲットLUT
	 */
	public void setTargeLut(double[] targetLut) {
		// Only an array of exactly 256 values produces the four LUT packets.
		this.targetLut = targetLut;
	}

	/**
	 * ユーザーファイル名をセットする。<br>
	 *
	 * @param userFile ユーザーファイル名
	 */
	public void setUserFile(byte[] userFile) {
		// At most 16 bytes are sent; a longer or null array is replaced by zeros.
		this.userFile = userFile;
	}

	/**
	 * 白色点xをセットする。<br>
	 *
	 * @param white_x 白色点x
	 */
	public void setWhite_x(double white_x) {
		// Scaled by 100000 and sent only when a colour temperature is set.
		this.white_x = white_x;
	}

	/**
	 * 白色点yをセットする。<br>
	 *
	 * @param white_y 白色点y
	 */
	public void setWhite_y(double white_y) {
		this.white_y = white_y;
	}

	/**
	 * 設定用データに変換する。<br>
	 *
	 * @param commandLength コマンド長
	 * @return 設定用データ
	 */
	public List<byte[]> convertToSetDataForVer2(int commandLength) {

		// Index 0 holds the settings packet, and indexes 1 to 4 hold the LUT packets when present.
		List<byte[]> categoryDataList = new ArrayList<byte[]>();
		byte[] data;
		int index;

		// Records start at index 2. Bytes 0 and 1 are left as a header; data[0] stays 0 here, and
		// the LUT packets set it to 1 to 4.
		data = new byte[commandLength];
		index = 2;
		/* 有効桁数 */
		data[index] = (byte) 1;
		short length = 1; // 有効桁数のデータ長
		// Each record is an ID byte, a 2-byte length and the value. ++index steps past the ID, the
		// value goes at index+2, and the next ID follows at index+2+length. For accuracy: ID at 2,
		// length at 3–4, value at 5, next ID at 6.
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		System.arraycopy(new byte[] { SelfCalibrationTargetValue.this.accuracy }, 0, data, index + 2, length);
		index = index + 2 + length;
		/* 最大輝度 */
		data[index] = (byte) 2;
		length = 4; // 最大輝度のデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		// 350.0 becomes 35,000,000. Math.round returns a long that is cast to int, so values must
		// stay under about 21474.8 to survive the cast.
		System.arraycopy(Converter.intToByteArray((int) Math.round(this.lmax * 100000), true), 0, data, index + 2,
				length);
		index = index + 2 + length;
		/* 最小輝度設定 */
		data[index] = (byte) 3;
		length = 1; // 最小輝度設定のデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		System.arraycopy(new byte[] { (byte) (this.lminFlag ? 1 : 0) }, 0, data, index + 2, length);
		index = index + 2 + length;
		/* 最小輝度 */
		data[index] = (byte) 4;
		length = 4; // 最小輝度のデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		System.arraycopy(Converter.intToByteArray((int) Math.round(this.lmin * 100000), true), 0, data, index + 2,
				length);
		index = index + 2 + length;
		/* 色温度 */
		if (this.colorTemperature != null) {
			data[index] = (byte) 5;
			length = 2; // 色温度のデータ長
			System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
			System.arraycopy(Converter.shortToByteArray(this.colorTemperature.getNanaoColorTemperaturePosition(), true),
					0, data, index + 2, length);
			index = index + 2 + length;
		}
		/* 補正値 */
		data[index] = (byte) 6;
		length = 1; // 補正値のデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		// byteValue narrows after truncation, so 0.25 gives 25 and only values up to 1.27 fit the
		// signed byte.
		System.arraycopy(new byte[] { new Double(this.exp * 100).byteValue() }, 0, data, index + 2, length);
		index = index + 2 + length;
		/* ユーザファイル名 */
		data[index] = (byte) 7;
		length = 16; // ユーザファイル名のデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		// The 16-byte slot is always reserved. A shorter name is copied to its start, and the rest
		// stays zero because data is freshly allocated.
		byte[] userFile = new byte[length];
		if (this.userFile != null && this.userFile.length <= length) {
			userFile = this.userFile;
		}
		System.arraycopy(userFile, 0, data, index + 2, userFile.length);
		index = index + 2 + length;
		/* ガンマ */
		data[index] = (byte) 8;
		length = 1; // ガンマのデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		// displayFunc must be non-null here, or a NullPointerException ends the conversion.
		System.arraycopy(new byte[] { (byte) this.displayFunc.getFuncNamePosition() }, 0, data, index + 2, length);
		index = index + 2 + length;
		/* lamb取得フラグ */
		data[index] = (byte) 9;
		length = 1; // lamb取得フラグのデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		System.arraycopy(new byte[] { (byte) (this.lambFlag ? 1 : 0) }, 0, data, index + 2, length);
		index = index + 2 + length;
		/* 白色点 */
		if (this.colorTemperature != null) {
			data[index] = (byte) 10;
			length = 8; // 白色点のデータ長
			System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
			// x fills bytes 0–3 and y fills bytes 4–7, each scaled by 100000.
			byte[] white_xy = new byte[length];
			byte[] white_x = Converter.intToByteArray((int) Math.round(this.white_x * 100000), true);
			byte[] white_y = Converter.intToByteArray((int) Math.round(this.white_y * 100000), true);
			System.arraycopy(white_x, 0, white_xy, 0, white_x.length);
			System.arraycopy(white_y, 0, white_xy, 4, white_y.length);
			System.arraycopy(white_xy, 0, data, index + 2, length);
			index = index + 2 + length;
		}
		/* lamb* */
		data[index] = (byte) 11;
		length = 4; // lamb*のデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		System.arraycopy(Converter.intToByteArray((int) Math.round(this.lamb * 100000), true), 0, data, index + 2,
				length);
		index = index + 2 + length;
		/* センサテクノロジー */
		data[index] = (byte) 12;
		length = 16; // センサテクノロジーのデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		// Same slot rule as the user file name: null or longer than 16 bytes sends zeros.
		byte[] sensor = new byte[length];
		if (this.sensor != null && this.sensor.length <= length) {
			sensor = this.sensor;
		}
		System.arraycopy(sensor, 0, data, index + 2, sensor.length);
		index = index + 2 + length;
		/* アンビエント */
		data[index] = (byte) 13;
		length = 4; // アンビエントのデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		System.arraycopy(Converter.intToByteArray((int) Math.round(this.ambient * 100000), true), 0, data, index + 2,
				length);
		index = index + 2 + length;
		/* センサ番号 */
		data[index] = (byte) 14;
		length = 16; // センサ番号のデータ長
		System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
		byte[] sensorSerialNumber = new byte[length];
		if (this.sensorSerialNumber != null && this.sensorSerialNumber.length <= length) {
			sensorSerialNumber = this.sensorSerialNumber;
		}
		System.arraycopy(sensorSerialNumber, 0, data, index + 2, sensorSerialNumber.length);
		// With a colour temperature the first packet uses 123 bytes (2 header plus 121 in
		// records), and without one it uses 107. commandLength must be at least that, or an
		// index-out-of-bounds exception is thrown.
		index = index + 2 + length;
		categoryDataList.add(data);

		// Any other length, or null, yields a list holding only the settings packet.
		if (this.targetLut != null && this.targetLut.length == 256) {
			for (int i = 0; i < 4; i++) {
				data = new byte[commandLength];
				data[0] = (byte) (i + 1);
				index = 2;
				/* ターゲットLUT */
				data[index] = (byte) ((byte) (15) + i);
				length = 256; // ターゲットLUTのデータ長
				System.arraycopy(Converter.shortToByteArray(length, true), 0, data, ++index, 2);
				byte[] lutArray = new byte[256];
				int k = 0;
				// Packet i covers entries i*64 to i*64+63; for example, i=2 sends entries 128–191
				// under ID 17.
				for (int j = i * 64; j < 64 * (i + 1); j++) {
					// Unlike the other fields this cast truncates instead of rounding, so
					// 0.123456789 becomes 12345.
					byte[] lutIndexArray = Converter.intToByteArray((int) (this.targetLut[j] * 100000), true);
					System.arraycopy(lutIndexArray, 0, lutArray, 4 * k, lutIndexArray.length);
					k++;
				}
				// The 256 bytes start at offset 5, so commandLength must be at least 261 when a
				// LUT is sent.
				System.arraycopy(lutArray, 0, data, index + 2, length);

				categoryDataList.add(data);
			}
		}

		// The list holds one packet, or five when the LUT was encoded.
		return categoryDataList;
	}
}
