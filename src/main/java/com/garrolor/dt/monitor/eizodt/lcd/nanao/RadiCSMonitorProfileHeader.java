/*
 * Decodes a fixed 25-byte monitor-profile header: BCD date in bytes 0-3, a 16-byte model name, a
 * version byte, a 2-byte size and a 2-byte checksum. Parsing happens once, in the constructor,
 * through extractRawData. tedoriFormatVersion, tedoriFlag and payloadStartPosition are never read
 * from the bytes and are filled only through their setters.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;

import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

/**
 * RadiCSのモニタプロファイルヘッダーを表すクラスです。
 */
public class RadiCSMonitorProfileHeader {

	/** 年月日 */
	private GregorianCalendar gregorianCalendar;

	/** 装置名 */
	private String modelName;

	/** プロファイルバージョン */
	private int version;

	/** プロファイルデータサイズ  */
	private int size;

	/** プロファイルチェックサム  */
	private int checkSum;

	/** プロファイルFOTDOI形式バージョン */
	private int tedoriFormatVersion;

	/** プロファイルFOTDOriFlag */
	private int tedoriFlag;

	/** payloadのスタートポジション */
	private int payloadStartPosition;

	public RadiCSMonitorProfileHeader(byte[] rawData) {

		// With any other length the error is printed and parsing is skipped. The object then keeps
		// its defaults: a null calendar and model name, and zero for every int field.
		if (rawData.length != 25) {
			System.err.println("The size of the specified data is invalid size.");
			return;
		}

		extractRawData(rawData);
	}

	public int getCheckSum() {
		return checkSum;
	}

	public GregorianCalendar getGregorianCalendar() {
		return gregorianCalendar;
	}

	public String getModelName() {
		return modelName;
	}

	public int getPayloadStartPosition() {
		return payloadStartPosition;
	}

	public int getSize() {
		return size;
	}

	public int getTedoriFormatVersion() {
		return tedoriFormatVersion;
	}

	/**
	 * Stays 0 unless setTedoriFlag is called, because the raw header bytes do not hold it.
	 * RadiCSMonitorProfile.veryfyCheckSum adds 255 when it is 2.
	 */
	public int getTedoriFlag() {
		return tedoriFlag;
	}

	public int getVersion() {
		return version;
	}

	public void setCheckSum(int checkSum) {
		this.checkSum = checkSum;
	}

	public void setPayloadStartPosition(int payloadStartPosition) {
		this.payloadStartPosition = payloadStartPosition;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTedoriFormatVersion(int tedoriFormatVersion) {
		this.tedoriFormatVersion = tedoriFormatVersion;
	}

	public void setTedoriFlag(int tedoriFlag) {
		this.tedoriFlag = tedoriFlag;
	}

	/**
	 * バイナリの状態のモニタプロファイルから、モニタープロファイルのヘッダを抽出し、リッチな状態のヘッダに変換する。
	 * @param rawData
	 */
	private void extractRawData(byte[] rawData) {

		// byte[0]からbyte[3]は年月日(BCD)
		int year = (rawData[0] / 16 * 10) + (rawData[0] % 16);
		// 上位2桁と下位2桁を結合する
		year *= 100;
		// The low two year digits are added to the high two, which were already multiplied by 100.
		year += (rawData[1] / 16 * 10) + (rawData[1] % 16);
		int month = (rawData[2] / 16 * 10) + (rawData[2] % 16);
		// Each BCD byte gives two decimal digits, the high nibble times 10 plus the low nibble;
		// for example, 0x12 gives 1*10 + 2 = 12.
		int date = (rawData[3] / 16 * 10) + (rawData[3] % 16);
		// GregorianCalendar months count from zero, so a decoded month of 12 becomes 11.
		gregorianCalendar = new GregorianCalendar(year, month-1, date);

		// byte[4]から16バイトは装置名
		try {
			// Bytes 4 through 19 are decoded as UTF-8. trim() removes leading and trailing
			// characters at or below U+0020, which includes NUL padding.
			modelName = new String(getSpecifiedRawData(rawData, 4, 16), "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			modelName = "SET_FAILED";
		}

		// byte[20]はプロファイルバージョン
		version = rawData[20];

		// byte[21]から2バイトは、データサイズ
		size = Converter.intFromByteArray(getSpecifiedRawData(rawData, 21, 2), true);

		// byte[23]から2バイトは、チェックサム
		checkSum = Converter.intFromByteArray(getSpecifiedRawData(rawData, 23, 2), true);
	}

	/**
	 * rawデータの指定の範囲のrawデータの抽出を行う。
	 * 
	 * 具体的にはポジション以降の指定のサイズ分のデータを抽出し、そのデータを返す
	 * 
	 * @param originalRawData 元のrawデータ
	 * @param pos 取得データに開始ポジション
	 * @param getSize 取得サイズ
	 * @return 指定の範囲のrawデータ。
	 *         指定の範囲が正しくなければnull。
	 */
	public static byte[] getSpecifiedRawData(byte[] originalRawData, int pos, int getSize) {
		
		// 指定のrawデータが対象ではない場合
		if (pos + getSize > originalRawData.length) return null;

		// Reached only when pos + getSize fits the array. For example, pos 21 and size 2 on the
		// 25-byte header copy bytes 21 and 22.
		byte[] returnData = new byte[getSize];
		System.arraycopy(originalRawData, pos, returnData, 0, getSize);
		return returnData;
	}
}
