/*
 * Moves firmware between the host and a Hires LCD's PSD flash through PSDAccess, for both the boot
 * program and the monitor program. The public entry points parse package bytes into IntelHexLines.
 * flashFirmware then erases every code bank of the target program before it writes any bank, and
 * flashHexLines writes one bank with up to six attempts. Each flash path first makes sure the
 * other program is active. The monitor path switches back and reboots afterwards, and over USB it
 * briefly points the connection at a different serial. saveFirmware does the reverse and reads
 * banks back into one hex file per bank.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.firmwareupgrade.hires.HiresBootPackage;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFirmwarePackage;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.IntelHexLine;
import com.garrolor.dt.commons.io.IntelHexLines;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.api.CodeBank;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HiresFlashUpgraderImpl extends AbstractHiresFlashUpgrader {

	/**
	 * Taken from the LCD once in the constructor, checked there with Verify.notNull, and used by
	 * every device operation below.
	 */
	private final PSDAccess psdAccess;

	public HiresFlashUpgraderImpl( HiresLCD hiresLCD ) {
		super( hiresLCD );
		this.psdAccess = hiresLCD.getPsdAccess();
		Verify.notNull( "PsdAccess", this.psdAccess );
	}

	@Override
	public final void flashBootProgram( HiresBootPackage bootPackage, ProgressListener... listeners ) throws InvalidDataFormatException, ResourceException {
		// Parsing happens before any device access, so a malformed image fails with
		// InvalidDataFormatException while the device is untouched.
		IntelHexLines hexlines = new IntelHexLines( bootPackage.getBootProgram() );
		this.flashBootProgram( hexlines, listeners );
	}

	@Override
	public final void flashMonitorProgram( HiresFirmwarePackage firmwarePackage, ProgressListener... listeners ) throws InvalidDataFormatException, ResourceException, UnsupportedFirmwareFileException {
		// An incompatible package is rejected before any parsing or device access.
		if( !this.isMonitorCompatibleWithFile( firmwarePackage ) ) {
			throw new UnsupportedFirmwareFileException("Supplied MonitorProgramFile does not support the selected HiResLCD!");
		}
		// Builds one IntelHexLines per monitor image, in package order; flashFirmware later picks
		// an entry by code bank number, so position i must hold the image for bank i.
		final List<IntelHexLines> hexlines = new ArrayList<IntelHexLines>( firmwarePackage.getMonitorProgram().length );
		for( byte[] fileData : firmwarePackage.getMonitorProgram() ) {
			hexlines.add( new IntelHexLines( fileData ) );
		}
		this.flashMonitorProgram( hexlines.toArray( new IntelHexLines[hexlines.size()] ), listeners );
	}

	public final void saveFirmware( String filename, PSDProgram target, ProgressListener... listeners) throws ResourceException, IOException {
		final CodeBank[] codebanks = this.getHiresLCD().getPsdCodebankConfiguration().get( target );
		// The two extra progress steps are for switching to boot and back, which only happens for
		// MONITOR; for example, 4 banks give 6 steps.
		final ProgressSupport progressSupport = new ProgressSupport( codebanks.length + 2, true, listeners);

		// Monitor banks are read while the boot program is running.
		if( target == PSDProgram.MONITOR ) {
			progressSupport.progress( 0, "Switching to boot program..." );
			this.getPsdAccess().switchPSDProgram(PSDProgram.BOOT);
			progressSupport.increment();
		}
		for( CodeBank codeBank : codebanks ) {
			// There is one file per bank, so filename "fw" with bank 3 gives fw3.hex.
			final File file = new File( filename + codeBank.getNumber() + ".hex" );
			progressSupport.increment("Saving CodeBanks...");
			this.saveCodebankToHexFile( target, codeBank, file, progressSupport.asProgressListener() );
		}

		if( target == PSDProgram.MONITOR ) {
			progressSupport.progress( 0, "Switching to monitor program..." );
			this.getPsdAccess().switchPSDProgram(PSDProgram.MONITOR);
			progressSupport.increment();
		}
		progressSupport.finish();
	}

	final void saveCodebankToHexFile( PSDProgram target, CodeBank codebank, File file, ProgressListener... listeners ) throws IOException, ResourceException  {
		final DTHexFile flashFile = new DTHexFile( file.getName() );

		final ProgressSupport progressSupport = new ProgressSupport( target.getProgramLength(), listeners );
		progressSupport.progress( 0, "Bank " + codebank.getNumber() );

		// Reads the bank in 128-byte blocks from address 0 up to the program length, appending
		// each block at its start address; a length of 0x8000 would give 256 reads.
		final int step = 128;
		for (int startAddress = 0; startAddress < target.getProgramLength(); startAddress += step) {
			progressSupport.progress( startAddress );
			byte[] data = this.getPsdAccess().readCodeblock( codebank.getNumber(), startAddress);
			flashFile.appendDataBlock( startAddress, data, step );
		}

		// The EOF record follows all data, and the file is written only once at the end, so a
		// failed read never reaches writeToFile.
		flashFile.appendEofRecord();
		flashFile.writeToFile( file );
		progressSupport.finish();
	}

	protected final PSDAccess getPsdAccess() {
		return this.psdAccess;
	}

	private void flashBootProgram( IntelHexLines hexlines, ProgressListener... listeners ) throws InvalidDataFormatException, ResourceException {
		// Two progress steps per boot bank: one when its erase finishes and one before its write
		// in flashFirmware.
		final int programSteps = this.getHiresLCD().getPsdCodebankConfiguration().get(PSDProgram.BOOT).length * 2;
		final ProgressSupport progressSupport = new ProgressSupport( programSteps, true, listeners );

		// Boot banks are flashed only while the monitor program is active; if the switch does not
		// take effect, flashing stops with a ResourceException.
		if( this.getPsdAccess().getActivePSDProgram() == PSDProgram.BOOT) {
			this.getPsdAccess().switchPSDProgram(PSDProgram.MONITOR);

			if( this.getPsdAccess().getActivePSDProgram() != PSDProgram.MONITOR ) {
				throw new ResourceException("Switching to monitor program failed. Flashing boot program cannot continue.");
			}
		}

		this.flashFirmware(PSDProgram.BOOT, new IntelHexLines[]{hexlines}, progressSupport);
		progressSupport.finish();
	}

	/**
	 * Erases all banks of the target first, then writes each bank's image, with one progress
	 * increment per bank in each phase; checkFlashFiles runs before anything is erased.
	 */
	private void flashFirmware( PSDProgram target, IntelHexLines[] hexlines, ProgressSupport progressSupport ) throws InvalidDataFormatException, ResourceException {
		final CodeBank[] codebanks = this.getHiresLCD().getPsdCodebankConfiguration().get( target );
		target.checkFlashFiles( hexlines, codebanks );
		for( int codebankCounter = 0; codebankCounter < codebanks.length; codebankCounter++ ) {
			final CodeBank codeBank = codebanks[codebankCounter];
			final ProgressSupport eraseProgress = new ProgressSupport( codeBank.getSectorsToErase().length, progressSupport.asProgressListener() );
			eraseProgress.progress( 0, "Erasing CodeBank " + codeBank.getNumber() + "..." );
			for( byte sector : codeBank.getSectorsToErase() ) {
				LogHelper.debug( this, "Erasing sector %s of codebank %s", StringHelper.toHexString( new byte[]{ sector } ), codeBank.getNumber() );
				this.getPsdAccess().eraseFlashSector( codeBank.getNumber(), sector );
				eraseProgress.increment();
			}
			// After every fourth erased bank (counters 3, 7, ...) the device is switched to the
			// program that is not the target, for example BOOT while MONITOR is being flashed.
			if( (codebankCounter + 1) % 4 == 0 ) {
				this.getPsdAccess().switchPSDProgram( target == PSDProgram.MONITOR ? PSDProgram.BOOT : PSDProgram.MONITOR );
			}
			eraseProgress.finish();
			progressSupport.increment();
		}

		for( CodeBank codeBank : codebanks ) {
			progressSupport.increment();
			byte number = codeBank.getNumber();
			// The image is chosen by bank number, not by loop position.
			this.flashHexLines( codeBank, hexlines[number], progressSupport.asProgressListener() );
		}
	}

	/**
	 * Writes one bank's DATA records and then checks the bank with checkPSDProgram; a
	 * ResourceException in either step causes a 1 s pause, a full erase of the bank's sectors and
	 * a new attempt.
	 */
	private void flashHexLines( CodeBank codebank, IntelHexLines hexLines, ProgressListener... listeners ) throws ResourceException {
		final ProgressSupport progressSupport =  new ProgressSupport( hexLines.size(), listeners );
		final byte codebankNumber = codebank.getNumber();

		int attempt = 0;
		progressSupport.progress( 0, "Flashing CodeBank " + codebankNumber );

		ResourceException exception = null;
		// attempt runs from 0 to 5, which gives six tries; after the last failure the recorded
		// exception is rethrown.
		while( attempt <= 5 ) {
			try {
				for( IntelHexLine currentLine : hexLines.getLines() ) {

					switch( currentLine.getRecordType() ) {
						case DATA:
							int targetAddress = currentLine.getAddress();

							// Banks numbered 0 or below get every data record; other banks only
							// get records whose end reaches 0xC000. For example, 16 bytes at
							// 0xBFF0 give 0xC000 and are written, while 16 bytes at 0x1000 are
							// skipped.
							if( codebankNumber <= 0 || targetAddress + currentLine.getDataSize() >= 0xC000 ) {
								this.getPsdAccess().writeCodeblock( codebankNumber, targetAddress, currentLine.getDataBytes() );
							}

							break;
						case EXT_LINEAR_ADDRESS:
						case END_OF_FILE:
						case EXTENDED_ADDRESS:
						case START_LINEAR_ADDRESS:
						case START_ADDRESS:
						default:
							// Nothing to do
					}
					// Every record counts toward progress, including non-data ones, so the total
					// matches hexLines.size().
					progressSupport.increment();
				}

				this.getPsdAccess().checkPSDProgram( codebankNumber );

				progressSupport.finish();
				// Flashing worked - Data successfully written
				return;
			} catch(ResourceException e) {
				LogHelper.error( this, e, "Error when writing data for codebank %s", codebank );
				exception = e;

				try {
					// An interruption only cuts the pause short and is logged; the erase and the
					// next attempt still follow.
					Thread.sleep( 1000 );
				} catch (InterruptedException interruptedException) {
					LogHelper.error( this, interruptedException, "Got interrupted when sleeping" );
				}

				LogHelper.info( this, "Erasing codebank %s after failure.", codebankNumber );
				// If an erase fails here, the exception escapes the loop and ends all remaining
				// attempts.
				for( byte sector : codebank.getSectorsToErase() ) {
					this.getPsdAccess().eraseFlashSector( codebankNumber, sector );
				}

				attempt++;
			}
		}

		if( exception == null ) {
			exception = new ResourceException("Unknown error when flashing codebank" + codebankNumber );
		}

		throw exception;
	}

	/**
	 * Flashes the monitor program. Via USB only a single connected monitor is allowed.
	 */
	@SuppressWarnings("deprecation")
	private final void flashMonitorProgram( IntelHexLines[] hexlines, ProgressListener... listeners ) throws ResourceException, InvalidDataFormatException {
		// handleUsbReboot later finds the rebooted display among the USB serials, and the update
		// is refused if more than one display is connected at the start.
		if( (this.getHiresLCD().getCommSetting() instanceof HiResUsbSetting) ) {
			if( HiResUsb.findHiResSerialNumbers().size() > 1 ) {
				throw new ResourceException("Only one monitor is allowed to be connected via USB when performing firmware update.");
			}
		}

		final CodeBank[] codebanks = this.getHiresLCD().getPsdCodebankConfiguration().get( PSDProgram.MONITOR );
		final int programSteps = codebanks.length * 2;
		final ProgressSupport progressSupport = new ProgressSupport( programSteps, true, listeners );

		// Set only when the monitor program was running at the start; in that case EEPROM firmware
		// defaults are restored after the reboot.
		boolean restoreFirmwareDefaults = false;

		if( this.getPsdAccess().getActivePSDProgram() == PSDProgram.MONITOR ) {
			restoreFirmwareDefaults = true;
			this.getPsdAccess().switchPSDProgram( PSDProgram.BOOT );

			if( this.getPsdAccess().getActivePSDProgram() != PSDProgram.BOOT ) {
				throw new ResourceException("Switching to boot program failed. Flashing monitor program cannot continue");
			}
		}

		this.flashFirmware(PSDProgram.MONITOR, hexlines, progressSupport );

		// Finally, switch back to monitor program.
		LogHelper.debug( this, "Switching to monitor program" );

		// The USB reboot path also retargets the connection by serial number, while other links
		// just switch program and wait.
		if( this.getHiresLCD().getCommSetting() instanceof HiResUsbSetting) {
			this.handleUsbReboot( restoreFirmwareDefaults );
		} else {
			this.handleDefaultReboot( restoreFirmwareDefaults );
		}
		progressSupport.finish();
	}

	private void handleDefaultReboot( boolean restoreFirmwareDefaults ) throws ResourceException {
		this.getPsdAccess().switchPSDProgram( PSDProgram.MONITOR );
		this.waitForBootUp();
		if( restoreFirmwareDefaults ) {
			this.getHiresLCD().getEepromAccess().restoreFirmwareDefaults();
		}
	}

	/**
	 * Reconnects to the flashed display over USB and restores its identity. It finds the display's
	 * current serial, points the shared setting at it, waits for boot, optionally restores
	 * defaults, and writes the original port id back as the serial number. It then warm-starts and
	 * reconnects under the original id.
	 */
	private void handleUsbReboot( boolean restoreFirmwareDefaults ) throws ResourceException {
		assert this.getHiresLCD().getCommSetting() instanceof HiResUsbSetting;

		try {
			// A failure here is only logged; the serial search below decides whether the display
			// can be reached.
			this.getPsdAccess().switchPSDProgram( PSDProgram.MONITOR );
		} catch (ResourceException e) {
			LogHelper.debug( this, e, "Exception when switching to monitor program" );
		}

		final Collection<String> serials =  HiResUsb.findHiResSerialNumbers();
		String usbSerial = null;

		// With zero or several serials, exactly one must fail SerialNumberHx.isValid(), and that
		// one is taken as the flashed display; no serials, no invalid serial or two invalid
		// serials all throw.
		if( serials.size() != 1 ) {
			LogHelper.warn( this, "Found more than one usb serial number, checking for only one invalid!" );
			for( String serial : serials ) {
				SerialNumberHx serialNumber = new SerialNumberHx( serial );
				if( serialNumber.isValid() ) {
					continue;
				}

				if( usbSerial != null ) {
					throw new ResourceException("Can't determine USB connection, more than one display found!");
				}
				usbSerial = serial;
			}
			// if there is no invalid usb device, theres a problem with finding the correct one
			if( usbSerial == null ) {
				throw new ResourceException("Can't determine USB connection, more than one display found!");
			}
			// only one invalid usb device found -> flashed display
		} else {
			usbSerial = serials.iterator().next();
		}

		HiResUsbSetting setting = (HiResUsbSetting) this.getHiresLCD().getCommSetting();
		// The clone keeps the original port id, which is both written as the serial number and
		// restored afterwards.
		HiResUsbSetting clonedSetting = setting.clone();

		// Connects to the monitor with the determined usb serial number
		setting.setPhysicalPortId( usbSerial );

		try {
			waitForBootUp();

			if( restoreFirmwareDefaults ) {
				this.getHiresLCD().getEepromAccess().restoreFirmwareDefaults();
			}

			final Register<SerialNumberHx> register = this.getHiresLCD().getRegister( RegisterIdent.SERIAL_NUMBER );
			// The serial written to SERIAL_NUMBER comes from the original port id and is then
			// programmed with prog.
			register.write( new SerialNumberHx( clonedSetting.getPhysicalPortId() ) );
			register.prog();

			// A failed warm start is only logged.
			try {
				// warmstart
				this.getPsdAccess().switchPSDProgram( PSDProgram.BOOT );
			} catch( ResourceException e ) {
				LogHelper.debug(this, e, "error on warmstart");
			}

			// switch connection back to the right usb monitor
			setting.setPhysicalPortId( clonedSetting.getPhysicalPortId() );

			// Switches to the monitor under the original port id and waits for boot; errors are
			// only logged.
			try {
				this.getPsdAccess().switchPSDProgram( PSDProgram.MONITOR );
				this.waitForBootUp();
			} catch( ResourceException e ) {
				LogHelper.debug(this, e, "error on warmstart");
			}
		} finally {
			// Restores the original port id whatever fails above, so the setting never stays
			// pointed at the temporary serial.
			setting.setPhysicalPortId( clonedSetting.getPhysicalPortId() );
		}
	}

	/**
	 * A boot-wait failure is ignored if the monitor program turns out to be running anyway;
	 * otherwise it is rethrown.
	 */
	private void waitForBootUp() throws ResourceException {
		try {
			this.getHiresLCD().waitForBootUp();
		} catch( ResourceException e ) {
			if(  !isMonitorProgramRunning() ) {
				throw e;
			}
		}
	}
}
