/*
 * Drives the arm of a front sensor through a byte register on the NanaoLcd object supplied by the
 * parent class. setArmed reads the register, writes the requested state only if the current value
 * matches one of three known patterns, then polls until the register reads back that value.
 * cleanUp closes the arm and ignores whether closing succeeded.
 */
package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.monitor.api.DefaultByteRegister;

import java.util.Arrays;

public class BioMetalSensor extends IntegratedFrontSensor {

	public BioMetalSensor(BioMetalSensorSetting setting){
		super(setting);
	}

	@Override
	public void cleanUp() throws ResourceException {
		setArmed(false);
	}

	@Override
	public String getDeviceType() {
		return MeasurementDeviceType.BIO_METAL_SENSOR.toString();
	}

	@Override
	public MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.BIO_METAL_SENSOR;
	}

	@Override
	public boolean setArmed(boolean open) throws ResourceException {
		// Stays false when the register is absent, when its current value is unrecognised, or when
		// the written value never reads back.
		boolean result = false;

		RegisterIdent armedRegisterIdent = RegisterIdent.NANAO_SENSOR_ARM;

		if(getNanaoLcd().hasRegister(armedRegisterIdent)){

			byte[] STATE_CLOSE = new byte[]{0,0,0,0};
			byte[] STATE_OPEN = new byte[]{0,0,1,0};
			byte[] STATE_UNKNOWN = new byte[]{0,0,-1,-1};
			int MAX_WAIT_COUNT = 10;

			DefaultByteRegister armedRegister = getNanaoLcd().getRegister(DefaultByteRegister.class, armedRegisterIdent);

			byte[] presetValue = armedRegister.read();
			// Any register value other than STATE_CLOSE, STATE_OPEN or STATE_UNKNOWN blocks the
			// write, so the method returns false without touching the register.
			boolean canWrite = Arrays.equals(presetValue, STATE_CLOSE) || Arrays.equals(presetValue, STATE_OPEN) || Arrays.equals(presetValue, STATE_UNKNOWN);
			if(canWrite){
				byte[] setValue = open ? STATE_OPEN : STATE_CLOSE;
				ThreadHelper.uninterruptableSleep(100);
				armedRegister.write(setValue);
				// Blocks the calling thread for up to ten one-second polls, about ten seconds, and
				// returns true on the first read that equals the value written.
				for (int i = 0; i < MAX_WAIT_COUNT; i++) {
					ThreadHelper.uninterruptableSleep(1000);
					byte[] currentValue = armedRegister.read();
					if(Arrays.equals(currentValue, setValue)){
						result = true;
						break;
					}

				}
			}
		}

		return result;
	}
}
