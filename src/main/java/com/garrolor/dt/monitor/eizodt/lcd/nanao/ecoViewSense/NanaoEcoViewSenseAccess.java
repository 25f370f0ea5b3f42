/*
 * Maps EcoView Sense settings of a Nanao LCD to and from the monitor's byte registers, each read
 * or written through DefaultByteRegister, with the meaningful value in byte index 2. Getters check
 * hasRegister, read the register and translate that byte into an enum. Setters encode the enum
 * into a zeroed array, write it, wait 100 ms via sleep, then read back and report whether the byte
 * matches. The decoded time is cached in a field that the configurable-time setter clears after
 * writing. Whether the level-adjust register exists decides how the setting byte is decoded.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

public class NanaoEcoViewSenseAccess implements EcoViewSenseAccess {

	/**
	 * Monitor whose registers every call reads and writes; assigned once in the constructor.
	 */
	private NanaoLcd monitor;
	/**
	 * Filled on the first successful read and cleared when the time is written through this
	 * class.
	 */
	private EcoViewSenseTime ecoViewSenseTime;
	
	public NanaoEcoViewSenseAccess(NanaoLcd monitor){
		this.monitor = monitor;
	}
	
	/**
	 * Returns null both when the register is absent and when byte 2 is neither 0x00 nor 0x01; only
	 * a reply whose length is not 4 throws.
	 */
	public EcoViewSenseControl getEcoViewSenseControl() throws ResourceException {
		EcoViewSenseControl ret = null;
		
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_MONITOR_CONTROL;
		
		if(getMonitor().hasRegister(ri)){
			byte[] get = getMonitor().getRegister(DefaultByteRegister.class,
					ri).read();
			
			if(get.length!=4){
				throw new ResourceException("This monitor doesn't support " +
						"NANAO_ECOVIEWSENSE_MONITOR_CONTROL.");
			} else {
				switch(get[2]){
				case 0x00: ret = EcoViewSenseControl.MONITOR_CONTROL; break;
				case 0x01: ret = EcoViewSenseControl.APPLICATION_CONTROL; break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Same pattern as the control getter: null for an absent register or for byte 2 outside 0x00
	 * to 0x04, and an exception for a reply that is not exactly 4 bytes long.
	 */
	public EcoViewSenseMode getEcoViewSenseMode() throws ResourceException {
		EcoViewSenseMode ret = null;
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_LEVEL_ADJUST;
		
		if(getMonitor().hasRegister(ri)){
			byte[] get = getMonitor().getRegister(DefaultByteRegister.class,
					ri).read();
			
			if(get.length!=4){
				throw new ResourceException("This monitor doesn't support " +
						"NANAO_ECOVIEWSENSE_LEVEL_ADJUST.");
			} else {
				switch(get[2]){
				case 0x00: ret = EcoViewSenseMode.MODE_AUTO_LEVEL3; break;
				case 0x01: ret = EcoViewSenseMode.MODE_MANUAL1_LEVEL4; break;
				case 0x02: ret = EcoViewSenseMode.MODE_MANUAL2_LEVEL1; break;
				case 0x03: ret = EcoViewSenseMode.MODE_MANUAL3_LEVEL2; break;
				case 0x04: ret = EcoViewSenseMode.MODE_LEVEL5; break;
				}
			}
		}
	
		return ret;
	}

	/**
	 * Unlike the control and mode getters, an absent register or an unmapped byte throws here
	 * instead of yielding null.
	 */
	public EcoViewSenseSetting getEcoViewSenseSetting() throws ResourceException{
		EcoViewSenseSetting ret = null;
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_SETTING;
		
		if(getMonitor().hasRegister(ri)){
			byte[] get = getMonitor().getRegister(DefaultByteRegister.class, 
					ri).read();
			
			if(get.length!=4){
				throw new ResourceException("Invalid value is returned.");
			} else {
				// The byte's meaning depends on the model check: with no level-adjust register,
				// 0x01 means SETTING_AUTO and 0x02 means SETTING_MANUAL; otherwise 0x01 means
				// SETTING_ON and 0x02 is rejected.
				if(isG5Plus()){
					if (get[2]==0x00){
						ret = EcoViewSenseSetting.SETTING_OFF;
					} else if(get[2]==0x01){
						ret = EcoViewSenseSetting.SETTING_AUTO;
					} else if(get[2]==0x02){
						ret = EcoViewSenseSetting.SETTING_MANUAL;
					} else {
						throw new ResourceException("Invalid value is returned.");
					}
				} else {
					if (get[2]==0x00){
						ret = EcoViewSenseSetting.SETTING_OFF;
					} else if(get[2]==0x01){
						ret = EcoViewSenseSetting.SETTING_ON;
					} else {
						throw new ResourceException("Invalid value is returned.");
					}
				}	
			}
		} else {
			throw new ResourceException("This monitor doesn't support "+
										"NANAO_ECOVIEWSENSE_SETTING.");
		}
		
		return ret;
	}
	
	/**
	 * A reply shorter than 3 bytes makes get[2] throw ArrayIndexOutOfBoundsException; any byte
	 * above 0x03 maps to STATUS_UNKNOWN rather than throwing.
	 */
	public EcoViewSenseStatus getEcoViewSenseStatus() throws ResourceException {
		EcoViewSenseStatus ret;
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_STATUS;
		
		if(getMonitor().hasRegister(ri)){
			byte[] get = getMonitor().getRegister(DefaultByteRegister.class, ri).read();
			
			switch(get[2]){
				case 0x00: ret = EcoViewSenseStatus.STATUS_PRESENCE;
				break;
				case 0x01: ret = EcoViewSenseStatus.STATUS_ABSENCE_OBJECT_MICROMOTION;
				break;
				case 0x02: ret = EcoViewSenseStatus.STATUS_ABSENCE_PERSON_AREA;
				break;
				case 0x03: ret = EcoViewSenseStatus.STATUS_ABSENCE_FLUCTUATION;
				break;
				default	 : ret = EcoViewSenseStatus.STATUS_UNKNOWN;
				break;
			}
		}else {
			throw new ResourceException("This monitor doesn't support NANAO_ECOVIEWSENSE_STATUS.");
		}
		return ret;
	}
	
	/**
	 * The register is read at most once until the cache is cleared; if the register is absent the
	 * field stays null, so each later call checks hasRegister again and returns null.
	 */
	public EcoViewSenseTime getEcoViewSenseTime() throws ResourceException {
		if(ecoViewSenseTime == null){
			RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_TIME;
			if(getMonitor().hasRegister(ri))
				ecoViewSenseTime = new EcoViewSenseTime(getMonitor().getRegister(DefaultByteRegister.class, ri).read());
		}
		return ecoViewSenseTime;
	}
	
	
	/**
	 * Reads the same time register as getEcoViewSenseTime but reads it on every call and never
	 * touches the cache.
	 */
	public EcoViewSenseConfigurableTime getEcoViewSenseConfigurableTime() throws ResourceException {
		EcoViewSenseConfigurableTime ret = null;
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_TIME;
		
		if(getMonitor().hasRegister(ri)){
			byte[] get = getMonitor().getRegister(DefaultByteRegister.class,
					ri).read();
			
			// Bytes 2 and 3 are copied out and combined into one int by Converter; only results 0
			// to 9 have a constant, and anything else leaves null.
			byte[] get2 = new byte[2];
			System.arraycopy(get, 2, get2, 0, 2);
			
			int ecoviewTimeValue = Converter.intFromByteArray(get2, true);
			
			switch(ecoviewTimeValue){
			case 0: ret = EcoViewSenseConfigurableTime.SEC_5; break;
			case 1: ret = EcoViewSenseConfigurableTime.SEC_30; break;
			case 2: ret = EcoViewSenseConfigurableTime.MIN_1; break;
			case 3: ret = EcoViewSenseConfigurableTime.MIN_3; break;
			case 4: ret = EcoViewSenseConfigurableTime.MIN_5; break;
			case 5: ret = EcoViewSenseConfigurableTime.MIN_10; break;
			case 6: ret = EcoViewSenseConfigurableTime.MIN_15; break;
			case 7: ret = EcoViewSenseConfigurableTime.MIN_30; break;
			case 8: ret = EcoViewSenseConfigurableTime.MIN_45; break;
			case 9: ret = EcoViewSenseConfigurableTime.MIN_60; break;
			}
			
		}
		
		return ret;
	}

	/**
	 * A null argument makes the enum switch throw NullPointerException before anything is written.
	 */
	public boolean setEcoViewSenseControl(EcoViewSenseControl ecoViewSenseControlValue) throws ResourceException{
		boolean ret = false;
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_MONITOR_CONTROL;
		
		if(getMonitor().hasRegister(ri)){
			byte[] set = new byte[4];
			
			switch (ecoViewSenseControlValue) {
			case MONITOR_CONTROL: set[2] = 0x00; break;
			case APPLICATION_CONTROL: set[2] = 0x01; break;
			default: return ret;
			}
			getMonitor().getRegister(DefaultByteRegister.class,ri).write(set);
			
			// Gives the monitor time to apply the write before it is read back for verification;
			// every setter here waits the same 100 ms.
			sleep(100);
									
			byte[] get = getMonitor().getRegister(DefaultByteRegister.class, ri).read();
			
			// True only if the reply is 4 bytes long and byte 2 equals the written value; for
			// example, writing APPLICATION_CONTROL expects 0x01 back.
			if(get.length==4 && get[2]==set[2])
				ret=true;
			
		} else throw new ResourceException("This monitor doesn't support NANAO_ECOVIEWSENSE_MONITOR_CONTROL.");			
		
		return ret;
	}
	
	public boolean setEcoViewSenseMode(EcoViewSenseMode ecoViewSenseModeValue) throws ResourceException{
		boolean ret = false;
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_LEVEL_ADJUST;
		
		if(getMonitor().hasRegister(ri)){
			byte[] set = new byte[4];
			
			switch (ecoViewSenseModeValue) {
			case MODE_AUTO_LEVEL3:   set[2] = 0x00; break;
			case MODE_MANUAL1_LEVEL4:set[2] = 0x01; break;
			case MODE_MANUAL2_LEVEL1:set[2] = 0x02; break;
			case MODE_MANUAL3_LEVEL2:set[2] = 0x03; break;
			case MODE_LEVEL5:		 set[2] = 0x04; break;
			default: return ret;
			}
			getMonitor().getRegister(DefaultByteRegister.class,ri).write(set);
			
			sleep(100);
			
			byte[] get = getMonitor().getRegister(DefaultByteRegister.class, ri).read();
			
			if(get.length==4 && get[2]==set[2])
				ret = true;
		} else throw new ResourceException("This monitor doesn't support NANAO_ECOVIEWSENSE_LEVEL_ADJUST.");
		
		return ret;
	}
	
	/**
	 * When the register is absent this returns false without writing, whereas the matching getter
	 * throws in that case.
	 */
	public boolean setEcoViewSenseSetting(EcoViewSenseSetting ecoViewSenseSettingValue) throws ResourceException{
		boolean ret = false;
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_SETTING;
		
		if(getMonitor().hasRegister(ri)){
			byte[] set = new byte[4];
			
			switch(ecoViewSenseSettingValue){
			// SETTING_ON and SETTING_AUTO both encode as 0x01; which constant that byte reads back
			// as depends on the level-adjust check in the getter.
			case SETTING_ON:   set[2] = 0x01; break;
			case SETTING_OFF:  set[2] = 0x00; break;
			case SETTING_AUTO: set[2] = 0x01; break;
			case SETTING_MANUAL: set[2] = 0x02; break;
			default: throw new ResourceException("Invalid argument is specified.");
			}
			
			getMonitor().getRegister(DefaultByteRegister.class,ri).write(set);
			
			sleep(100);
			
			// Verification reuses the getter, so a read-back byte it cannot map raises
			// ResourceException instead of returning false.
			ret = ecoViewSenseSettingValue.equals(getEcoViewSenseSetting());
		}
		
		return ret;
	}
	
	private NanaoLcd getMonitor(){
		return monitor;
	}	
	
	/**
	 * A monitor lacking the level-adjust register is treated as the variant whose setting register
	 * distinguishes off, auto and manual.
	 */
	private boolean isG5Plus() throws ResourceException{
		return !monitor.hasRegister(RegisterIdent.NANAO_ECOVIEWSENSE_LEVEL_ADJUST);
	}
	
	/**
	 * seldom times it is necessary to wait some ms before the monitor has time
	 * to react on the wrote byte array. 
	 * Sleep provides this functionality.
	 * @param ms
	 */
	protected void sleep(long ms){
		ThreadHelper.uninterruptableSleep(ms);
	}

	/**
	 * Unlike the other setters, this writes an 8-byte array and expects an 8-byte reply; the
	 * cached time is cleared right after the write so getEcoViewSenseTime rereads the new value.
	 */
	@Override
	public boolean setEcoViewSenseConfigurableTime(EcoViewSenseConfigurableTime ecoViewSenseConfigurableTime) throws ResourceException{
		RegisterIdent ri = RegisterIdent.NANAO_ECOVIEWSENSE_TIME;
		byte[] set = new byte[8];
		
		if(getMonitor().hasRegister(ri)){
			
			switch(ecoViewSenseConfigurableTime){
			case SEC_5:  set[2] =  0x00; break;
			case SEC_30:  set[2] = 0x01; break;
			case MIN_1:  set[2] =  0x02; break;
			case MIN_3:  set[2] =  0x03; break;
			case MIN_5:  set[2] =  0x04; break;
			case MIN_10: set[2] =  0x05; break;
			case MIN_15: set[2] =  0x06; break;
			case MIN_30: set[2] =  0x07; break;
			case MIN_45: set[2] =  0x08; break;
			case MIN_60: set[2] =  0x09; break;
			default: return false;
		}
		
		getMonitor().getRegister(DefaultByteRegister.class,ri).write(set);
		ecoViewSenseTime = null;
		
		sleep(100);
		
		byte[] get = getMonitor().getRegister(DefaultByteRegister.class, ri).read();
		
		// Only byte 2 is compared, although the getter decodes bytes 2 and 3 together.
		if(get.length==8 && get[2]==set[2]){
			return true;
		} else {
			return false;
		}
		
		} else {
			throw new ResourceException("This monitor doesn't support NANAO_ECOVIEWSENSE_TIME.");
		}
	}

}
