/*
 * Decides whether two Monitor objects describe the same physical display. The entry method first
 * accepts matching EDID data. Otherwise it classifies the pair by the EDID side's manufacturer and
 * hands plain strings to one of two overloads: a serial-and-name match, or an EDID-based serial
 * match for non-NanaoLcd EIZO monitors. Every path answers false rather than throwing. A single
 * shared instance comes from getInstance.
 */
package com.garrolor.dt.device.controller.monitor_device;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.monitor.ConfirmMonitorConnection;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import org.apache.commons.lang.StringUtils;

public class MonitorComparator {
	public enum MonitorType {
		TYPE_KNA,
		TYPE_EGD,
		TYPE_OTHER
	}
	
	private static MonitorComparator instance;
	
	public boolean isSameMonitor(Monitor commMonitor, Monitor edidMonitor){
		if(commMonitor == null || edidMonitor == null){
			return false;
		}
		
		// 比較前処理
		if(isSameEdid(commMonitor.getDeviceSetting().getEdidData(), edidMonitor.getDeviceSetting().getEdidData())){
			return true;
		}
		
		try{
			//モニタタイプ取得
			MonitorType monitorType = MonitorType.TYPE_OTHER;
			// TYPE_KNA and TYPE_OTHER both take the plain serial-and-name comparison below; only
			// TYPE_EGD uses the EDID-based overload.
			if(edidMonitor.getManufacturer().equals("EIZO")){
				if(commMonitor instanceof NanaoLcd){
					monitorType = MonitorType.TYPE_KNA;
				}else{
					monitorType = MonitorType.TYPE_EGD;
				}
			}
			
			
			if (MonitorType.TYPE_EGD.equals(monitorType)){
				//EGDMonitorの場合
				return isSameMonitor(
						commMonitor.getDeviceType(),
						edidMonitor.getDeviceType(), 
						commMonitor.getSerialNumberString(), 
						edidMonitor.getDeviceSetting().getEdidData(), 
						commMonitor.getDeviceSetting().getClass().getSimpleName());
			}else{
				//EGDMonitor以外の場合
				return isSameMonitor(
						commMonitor.getDeviceType(),
						edidMonitor.getDeviceType(), 
						commMonitor.getSerialNumberString(), 
						edidMonitor.getSerialNumberString());
			}
		}catch (Exception e){
			System.err.println(e);
		}
		
		return false;
	}
	
	
	/**
	 * EGDMonitor以外のシリアル番号比較
	 * 基本情報(モニタタイプ、シリアル番号)が取得できる場合
	 */
	public boolean isSameMonitor(String monitorName1, String monitorName2, String serialNum1, String serialNum2){
		// Spaces are stripped before comparing, so "AB 123" equals "AB123"; the serials must then
		// match exactly and the names only by containment.
		try{
			if(monitorName1 == null || monitorName2 == null || serialNum1 == null || serialNum2 == null){
				return false;
			}
			
			String name1 = monitorName1.replace(" ", "");
			String name2 = monitorName2.replace(" ", "");
			String number1 = serialNum1.replace(" ", "");
			String number2 = serialNum2.replace(" ", "");
			
			// シリアル番号の比較
			if(number1.equals(number2)){
				// モニタタイプの比較
				if(containsStrings(name1, name2)){
					return true;
				}
			}			
		} catch(Exception e) {
			System.err.println(e);
		}
		
		return false;
	}
	
	/**
	 * EGDMonitorのシリアル番号比較
	 * 基本情報(モニタタイプ、シリアル番号)が取得できない場合
	 */
	public boolean isSameMonitor(String monitorName1, String monitorName2, String serialNum1, EDIData edid2, String packageName1){
		// Names lose both spaces and hyphens here, so "EV-2450" and "EV 2450" both become
		// "EV2450".
		try{
			if(monitorName1 == null || monitorName2 == null || serialNum1 == null || edid2 == null || packageName1 == null){
				return false;
			}
			
			String name1 = monitorName1.replace(" ", "");
			name1 = name1.replace("-", "");
			String name2 = monitorName2.replace(" ", "");
			name2 = name2.replace("-", "");
			String number1 = serialNum1.replace(" ", "");
			String packName1 = packageName1.replace(" ", ""); 
			
			
			if("RealtekMonitorSetting".equals(packageName1)){ //Realtekの場合（年がわからない為、IDのみ比較する）
				// Drops the first 4 characters of the EDID serial and the first 7 of the monitor
				// serial and compares the rest; a shorter string makes substring throw, which ends
				// in false.
				String edidSerial = edid2.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER).substring(4);
				String monitorSerial = serialNum1.substring(7);
				if(edidSerial.equals(monitorSerial)){
					if(containsStrings(name1, name2)){
						return true;
					}else if(containsStrings(packName1, name2)){
						return true;
					}
				}
				return false;
			}else{ //Other
				// Both serials are reduced to a year and a number, and only those two parts must
				// agree before the names are checked.
				SerialNumberHx serialHxFromMon1 = ConfirmMonitorConnection.getSerialNumberHxFromMonitor(number1);
				SerialNumberHx serialHxFromMon2 = ConfirmMonitorConnection.getSerialNumberHxFromEdid(edid2);
				// シリアル番号の進数部分の比較
				if (serialHxFromMon1.getYear() == serialHxFromMon2.getYear() && 
					serialHxFromMon1.getNumber() == serialHxFromMon2.getNumber()){
					// モニタ名の比較
					if(containsStrings(name1, name2)){
						return true;
					}else if(containsStrings(packName1, name2)){
						return true;
					}
				}
			}
		}catch(Exception e){
			return false;
		}
		return false;
	}
	
	/**
	 * EDIDが同じかどうかを比較します。
	 * @param edid1 EDID1
	 * @param edid2 EDID2
	 * @return 同じEDIDの場合はtrue、異なる場合はfalseを返却
	 */
	private boolean isSameEdid(EDIData edid1, EDIData edid2){
		if(edid1 != null && edid2 != null && edid1.equals(edid2)){
			return true;
		}
		return false;
	}
	
	/**
	 * 文字列1が文字列2を含むかどうか。又は、文字列2が文字列1を含むかどうか。（大文字小文字を区別しない）
	 * @param str1 文字列1
	 * @param str2 文字列2
	 * @return どちらかが他方を含めばtrue、そうでなければfalseを返却
	 */
	private boolean containsStrings(String str1, String str2){
		// Case-insensitive containment either way, e.g. "FlexScanEV2450" and "ev2450" match. An
		// empty string is contained in any string, so an empty name matches everything.
		if(StringUtils.containsIgnoreCase(str1, str2)
				|| StringUtils.containsIgnoreCase(str2, str1)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * MonitorComparatorのインスタンスを作成
	 * @return インスタンス
	 */
	public static MonitorComparator getInstance() {
		// Created lazily on the first call and reused afterwards.
		if(instance == null){
			instance = new MonitorComparator();
		}
		return instance;
	}
}
