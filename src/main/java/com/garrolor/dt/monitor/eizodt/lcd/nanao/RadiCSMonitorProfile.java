/*
 * Pairs a parsed RadiCSMonitorProfileHeader with the payload bytes and checks the payload against
 * the checksum stored in that header.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * RadiCS用のモニタープロファイルを表したクラスです。
 */
public class RadiCSMonitorProfile {

	/** モニタープロファイルのヘッダーです。 */
	private RadiCSMonitorProfileHeader monitorProfileHeader;

	/** ペイロード部分です。 */
	private byte[] payload;

	public RadiCSMonitorProfile(RadiCSMonitorProfileHeader monitorProfileHeader, byte[] payload) {
		this.monitorProfileHeader = monitorProfileHeader;
		this.payload = payload;
	}
	
	/**
	 * このモニタプロファイルのチェックサムを検証して合っていたら true を返す。
	 * 
	 * @param addValue チェックサム計算に使用する、ヘッダの部分の値
	 * @return 合っていたら true
	 */
	public boolean veryfyCheckSum(int addValue) {
		
		int sumData = 0;
		for (byte data: payload) {
			sumData += (data&0xFF);
		}
		
		int moreAddValue = 0;
		if (getHeader().getTedoriFlag() == 2) {
			moreAddValue += 255;
		}

		// Only the payload sum is cut to 16 bits; the tedori term and addValue are added after the
		// mask. For example, a payload of {0xFF, 0x01} sums to 256; with tedoriFlag 2 this becomes
		// 511, and with addValue 10 it becomes 521, which is then compared with getCheckSum().
		int sumResult = (sumData & 0xFFFF) + moreAddValue + addValue;
		return sumResult == monitorProfileHeader.getCheckSum();
	}
	
	public RadiCSMonitorProfileHeader getHeader() {
		return monitorProfileHeader;
	}
	
	public byte[] getPayload() {
		return payload;
	}
}
