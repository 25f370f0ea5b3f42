package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commons.concurrent.ExecutorServiceBean;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFlasherFlag;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.ResourceHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.BusMonitorSetting;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.ManualResetRequiredException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplay;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.PixwareSdk2RevEMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Flashes a Pixware monitor over a 115200-baud link, one FlashRunner per image, then waits until
 * the display answers again.
 */
public class FlashUpgrader {

	public static final String CONFIGDATA_HEX = "configdata";
	public static final String RESET_MESSAGE = "Please switch the monitor off and on again!";

	private final PixwareMonitor pixwareMonitor;

	public FlashUpgrader(final PixwareMonitor _pixwareMonitor) {
		super();

		pixwareMonitor = _pixwareMonitor;
	}

	/**
	 * The bundled flasher image goes first and the config image second. The map built later keeps
	 * this order.
	 */
	public final void flash(final DTHexFile _configHex, final FlashUpgradeController _controller, final ProgressListener... _progressListeners) throws IOException, InvalidDataFormatException, ResourceException {
		Verify.notNull("controller", _controller);

		//
		// retrieve hex files for flasher and configdata
		//
		final DTHexFile flasherHex = getFlasherHexFile();
		final List<DTHexFile> hexFiles = new ArrayList<DTHexFile>();
		hexFiles.add(flasherHex);
		hexFiles.add(_configHex);
		
		//
		// flash monitor
		//
		flash(hexFiles, _controller, _progressListeners);
	}

	public final void flash(final List<DTHexFile> _hexFiles, final FlashUpgradeController _controller, final ProgressListener... _progressListeners) throws ResourceException {
		
		//
		// store to preserve the current video source setting
		//
		final PixwareMonitor monitor = getPixwareMonitor();
		// Read before flashing because the flash resets the display.
		final PixwareVideoSource videoSource = monitor.getPixwareVideoSource();

		//
		// flash
		//
		if (monitor instanceof PixwareSdk2RevEMonitor) {
			((PixwareSdk2RevEMonitor) monitor).setSerialInterfaceForAllMonitorsOnSameComm(false);
		}
		flashWithoutVideoSourceCheck(_hexFiles, _controller, _progressListeners);

		//
		// restore the former video source setting, if possible
		//
		if ((videoSource != null) && (videoSource != PixwareVideoSource.AUTOSELECT)) {
			// Null and AUTOSELECT are not restored, and the source is only written when it differs
			// after flashing.
			if (videoSource != monitor.getPixwareVideoSource()) {
				monitor.setVideoSource(videoSource);
			}
		}
	}

	public final void flashWithoutVideoSourceCheck(final List<DTHexFile> _hexFiles, final FlashUpgradeController _controller, final ProgressListener... _progressListeners) throws ResourceException {
		final ProgressSupport progressSupport = new ProgressSupport(_hexFiles.size() + 2, true, _progressListeners);
		final PixwareMonitor monitor = getPixwareMonitor();
		boolean resetNeeded = false;

		//
		// increase flash speed
		//
		SerialPortSetting flashCommSetting = (SerialPortSetting) monitor.getDeviceSetting().getCommSetting().clone();
		// The setting is cloned so only the flash comm switches baud rate, not the monitor's own
		// setting.
		flashCommSetting.setBaudrate(SerialPortSetting.Baudrate._115200);

		//
		// prepare data
		//
		final Map<DTHexFile, byte[]> dataMap = prepareDataForFlashing(_hexFiles);

		//
		// switch monitor control to flash control
		//
		try {
			// If the display cannot be reset by command, the manual reset prompt is held back
			// until a runner is listening.
			monitor.resetDisplay(false);
		} catch (final ManualResetRequiredException exc) {
			resetNeeded = true;
		} catch (final ResourceException exc) {
			LogHelper.info(this, exc, "Need manual reset!");
			resetNeeded = true;
		}

		//
		// setup new comm
		//
		final Comm flashComm = CommManagerFactory.getCommManager().leaseComm(flashCommSetting);
		// Closing and reopening applies the flash setting even if the leased comm was already
		// open.
		flashComm.close();
		flashComm.open(flashCommSetting);


		// Cancel stays allowed until a runner starts sending blocks, and the runner then switches
		// it off.
		_controller.setCancelAllowed(true);
		try {

			//
			// loop over _hexFiles
			//
			for (final Map.Entry<DTHexFile, byte[]> entry : dataMap.entrySet()) {

				// After cancellation, no further image is started.
				if (_controller.isCancelled()) {
					break;
				}

				LogHelper.debug(this, "Flashing %s", entry.getKey());

				final byte[] binaryData = entry.getValue();
				progressSupport.increment(String.format("Flashing %s", entry.getKey().getName()));

				//
				// Create CountDownLatch
				//
				final CountDownLatch latch = new CountDownLatch(1);

				//
				// issue new runner for current _hexFile
				//
				final FlashRunner runner = new FlashRunner(binaryData, flashComm, _controller, latch, progressSupport.asProgressListener());
				final Future<?> future = ExecutorServiceBean.getInstance().submit(runner);

				//
				// wait transfer runner to be ready
				//
				try {
					// Returns once the runner is about to poll for the device, so the reset prompt
					// is not shown before anyone listens.
					latch.await();
				} catch (final InterruptedException exc) {
					assert false;
					LogHelper.error(this, exc, "Error when waiting for CountDownLatch!");
				}

				//
				// show reset before flashing
				//
				if (resetNeeded) {
					// The manual reset prompt is shown only once, before the first image.
					_controller.onManualResetRequired();
					resetNeeded = false;
				}

				//
				// wait for transferring to be done
				//
				try {

					// An ExecutionException is only logged. Transfer errors reach the caller
					// through the runner's stored exception below.
					future.get();

				} catch (final ExecutionException exc) {
					LogHelper.warn(this, exc, "Error when flashing");
				} catch (final InterruptedException exc) {
					LogHelper.warn(this, exc, "Error when flashing");
					throw new CancellationException("flashing was interrupted.");
				}


				//
				// Check result of run
				//
				if (runner.getResourceException() != null) {
					// Flashing stops at the first failed image, and the finally block still
					// releases the comm and clears the caches.
					throw runner.getResourceException();
				} else if (runner.isCancelled()) {
					break;
				}

				progressSupport.increment();
			}

		} finally {
			//
			// release flash comm
			//
			CommManagerFactory.getCommManager().releaseComm(flashComm);


			//
			// clear all internal caches
			//
			monitor.resetCachedRegisterValues(false);
			// Cached register, LUT and device data may not match the monitor after flashing, so
			// all of it is dropped.
			LutAccessHelper.resetCachedLutIdentifiers(monitor);
			monitor.resetCachedGeneralPurposeData();
			monitor.invalidateDeviceType();

		}

		//
		// reopen the monitor comm after flashing
		//
		if (this.pixwareMonitor instanceof AbstractPixwareCobaltDisplay) {
			// Only Cobalt displays reopen their own comm with the monitor's setting before the
			// restart wait.
			final Comm comm = monitor.leaseComm();
			try {
				comm.close();
				comm.open(monitor.getCommSetting());
			} finally {
				monitor.releaseComm(comm);
			}
		}

		//
		// wait for display to be restarted
		//
		waitForDisplayToBeRestarted(_controller);

		//
		// wait for display to show normal mode
		//
		monitor.waitForDisplayingPicture();

		//
		// finish progressSupport
		//
		progressSupport.finish();
	}

	/**
	 * Get operating monitor.
	 * 
	 * @return monitor
	 */
	public final PixwareMonitor getPixwareMonitor() {
		return pixwareMonitor;
	}

	/**
	 * Beeps three times so someone close by can verify the monitors switched off
	 * when needed.
	 */
	private void beepOnEnd() {
		// Three beeps with 100 ms between them.
		for (int i = 0; i < 3; i++) {
			PlatformFunctions.beep(300, 500);
			ThreadHelper.uninterruptableSleep(100);
		}
	}

	/**
	 * Retrieves the Flasher hex file from monitor class resources.
	 *
	 * @return The DTHexFile as read from file.
	 * @throws IOException Thrown if the resource does not exist or is unable to
	 *             open a stream for reading.
	 * @throws InvalidDataFormatException Thrown if the HEX file data read from
	 *             the resource cannot be interpreted as a valid HEX file.
	 */
	private DTHexFile getFlasherHexFile() throws IOException, InvalidDataFormatException {
		final String fileName = getPixwareMonitor().getFlasherFileName();
		final byte[] data = ResourceHelper.extractResourceContent(getClass(), fileName);
		// The flasher image is built with the write-enable flag.
		final DTHexFile result = DTHexFile.fromFileData(fileName, data, PixwareFlasherFlag.getValueForEnabledFlags(PixwareFlasherFlag.FLASH_WRITE_ENABLE));

		return result;
	}

	/**
	 * Prepares the data from the given HEX files for flashing.
	 *
	 * @return A map from each HEX file to its binary data.
	 */
	private Map<DTHexFile, byte[]> prepareDataForFlashing(final List<DTHexFile> _hexFiles) {

		// LinkedHashMap keeps the list order. A file listed twice becomes one key and is flashed
		// once.
		final Map<DTHexFile, byte[]> result = new LinkedHashMap<DTHexFile, byte[]>();

		//
		// loop over _hexFiles
		//
		for (final DTHexFile hexFile : _hexFiles) {
			result.put(hexFile, hexFile.getBinaryData());
		}

		return result;
	}

	/**
	 * If the connection fails after flashing, this method checks whether the
	 * monitor answers on bus address 0x00 and then writes the former bus address
	 * back and enables the serial bus. If your monitor does not have both a bus
	 * address register and a RS232 enable register this method will do nothing.
	 */
	private void resetSerialBusConfiguration(final PixwareMonitor monitor) {
		final RegisterIdent addressIdent = RegisterIdent.RS232BUS_ADDRESS;
		final RegisterIdent enableIdent = RegisterIdent.RS232BUS_ENABLE;


		//
		// Check register availability
		//
		try {
			// Monitors lacking either register are left as they are.
			if (!monitor.isRegisterAvailableInRegisterList(addressIdent) || !monitor.isRegisterAvailableInRegisterList(enableIdent)) {
				LogHelper.info(this, "Monitor has not the registers to configure the serial bus.");
				return;
			}
		} catch (ResourceException exc) {
			LogHelper.error(this, "Can't read register information!");
			return;
		}

		//
		// check if connection OK
		//
		if (monitor.checkConnection()) {
			LogHelper.info(this, "Connection OK after flashing!");
			return;
		}


		//
		// get current monitor bus address
		//
		final BusMonitorSetting busMonitorSetting = (BusMonitorSetting) monitor.getDeviceSetting();
		final byte oldBusAddress = monitor.getBusAddress();
		// Address 0 is the probe address below, so the configured address is expected to differ
		// from it.
		assert oldBusAddress != 0;


		// 
		//  check if connection works with bus address == 0
		//
		busMonitorSetting.setBusAddress((byte) 0x00);
		try {

			if (!monitor.checkConnection()) {
				return;
			}


			//
			// write new bus address
			//
			try {

				// Pauses of 6 s are made before and after the writes. Write errors and interrupts
				// are only logged.
				Thread.sleep(6000);

				monitor.getNumberRegister(addressIdent).write((long) oldBusAddress);
				monitor.getNumberRegister(enableIdent).write(1L);

				Thread.sleep(6000);

			} catch (final ResourceException exc) {
				LogHelper.error(this, "Error writing bus address!");
			} catch (final InterruptedException exc) {
				LogHelper.error(this, exc, "Got interrupted when setting bus address!!");
			}

		} finally { // return to old serial bus address anyway
			busMonitorSetting.setBusAddress(oldBusAddress);
		}
	}

	/**
	 * This method waits until the underlying DeviceConnection works again after
	 * a restart. If this method does not succeed within 10 seconds a beep is
	 * sent and the users will be asked to hit reset; this repeats until the
	 * connection works or the flashing is cancelled.
	 */
	private void waitForDisplayToBeRestarted(final FlashUpgradeController _controller) {
		final PixwareMonitor monitor = getPixwareMonitor();

		while (!_controller.isCancelled()) {

			// Each round polls every 500 ms for 10 s, then beeps, asks for a reset and allows
			// cancel again. Rounds repeat until the connection works or flashing is cancelled.
			final long sniffEnd = System.currentTimeMillis() + 10000;

			// give display max. 10 seconds to be restarted
			while ((System.currentTimeMillis() < sniffEnd) && !_controller.isCancelled()) {

				if (monitor.getDeviceSetting().isBusModeUsed()) {
					// In bus mode the bus configuration is checked again on every poll.
					resetSerialBusConfiguration(monitor);
				}

				ThreadHelper.uninterruptableSleep(500);
				if (monitor.checkConnection()) {
					return;
				}
			}

			// If 10 seconds have passed we wait for the user to hit reset.
			beepOnEnd();
			_controller.onManualResetRequired();
			_controller.setCancelAllowed(true);
			LogHelper.info(this, "Beep end. Please switch OFF.");
		}
	}
}
