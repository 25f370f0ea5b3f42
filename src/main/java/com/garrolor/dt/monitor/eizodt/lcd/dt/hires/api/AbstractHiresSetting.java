package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.CommandBytes;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.NonCascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractEizoDtSingleModeLcdSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * <p>
 * Abstract communication settings class for HiRes LCDs.
 * </p>
 */
@Entity
public abstract class AbstractHiresSetting extends AbstractEizoDtSingleModeLcdSetting {
	/**
	 * <p>
	 * Command bytes used for Hires DDC communication.
	 * </p>
	 */
	public static final CommandBytes HIRES_COMMAND_BYTES = new CommandBytes((byte) 0x02, (byte) 0x00, (byte) 0x01);
	/**
	 * The version UID for serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * <p>
	 * Default constructor taking the specific comm device class.
	 * </p>
	 *
	 * @param commDeviceClass
	 *            HiresLCD derivative of the LCD.
	 */
	protected AbstractHiresSetting(final Class<? extends AbstractHiresLCD> commDeviceClass) {
		super(commDeviceClass);
	}

	/**
	 * <p>
	 * Creates a NonCascadingProvidedSerialPortSetting for a HiresProvidedSerialPort.
	 * </p>
	 */
	@Override
	public final ProvidedSerialPortSetting createProvidedCommPortSetting() {
		// The provided serial port does not cascade to further devices, so only this LCD is
		// reached through it.
		return new NonCascadingProvidedSerialPortSetting(HiresProvidedSerialPort.class, this);
	}

	/**
	 * The list is derived from the class rather than stored, so it is excluded from persistence,
	 * and a new list is built on each call so callers may modify it.
	 */
	@Transient
	@Override
	public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
		final List<Class<? extends CommSetting>> resultList = new ArrayList<>();
		resultList.add(SerialPortSetting.class);
		resultList.add(DDCSetting.class);
		resultList.add(HiResUsbSetting.class);
		resultList.add(OfflineCommSetting.class);
		return resultList;
	}

	/**
	 * <p>
	 * Adapts the provided CommSetting to work with the receiving Monitor instance.
	 * </p>
	 * <p>
	 * Caution: No copy is being made and the submitted parameter is modified and returned.
	 * </p>
	 *
	 *
	 * @param setting
	 *            CommSetting to be adapted.
	 * @return Adapted CommSetting.
	 */
	@Override
	protected final CommSetting adaptCommSetting(final CommSetting setting) {
		if (setting instanceof DDCSetting) {
			final DDCSetting ddcSetting = (DDCSetting) setting;
			// DDC traffic for Hires LCDs always goes to bus address 0x40 with the Hires command
			// bytes and polling enabled, whatever the setting held before.
			ddcSetting.setBusAddress((byte) 0x40);
			ddcSetting.setCommandBytes(HiresCommandBytes.instance());
			ddcSetting.setPollCommandSupported(true);
		} else if (setting instanceof SerialPortSetting) {
			final SerialPortSetting serialPortSetting = (SerialPortSetting) setting;
			// The line format is fixed at 9600 baud, 8 data bits, no parity and one stop bit; the
			// subclass hook runs afterwards, so it can override any of these.
			serialPortSetting.setBaudrate(SerialPortSetting.Baudrate._9600);
			serialPortSetting.setByteSize(SerialPortSetting.ByteSize._8);
			serialPortSetting.setStopBits(SerialPortSetting.StopBits.ONE);
			serialPortSetting.setParity(SerialPortSetting.Parity.NO);
			doAdaptSerialPortSetting(serialPortSetting);
		} else if (setting instanceof HiResUsbSetting) {
			final HiResUsbSetting usbSetting = (HiResUsbSetting) setting;
			// USB settings only get the Hires feature command class; other setting types, such as
			// offline, pass through unchanged.
			usbSetting.setUsbFeatureCommandsClass(HiResUsbFeatureCommandsMonitor.class);
		}
		return setting;
	}
	
	/**
	 * <p>
	 * Adapts a SerialPortSetting for this Monitor.
	 * </p>
	 *
	 * @param serialPortSetting
	 *            SerialPortSetting to be adapted.
	 */
	protected abstract void doAdaptSerialPortSetting(final SerialPortSetting serialPortSetting);
	
}
