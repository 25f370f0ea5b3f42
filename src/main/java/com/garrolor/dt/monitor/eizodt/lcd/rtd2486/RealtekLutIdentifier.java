package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.lut.AbstractLutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.CalibrationDataArchiveProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdGammaModelTypeConverter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;

import java.io.IOException;

/**
 * Identifier for one LUT slot on the monitor. The calibration archive and the validity flag are
 * cached, and every method that writes, erases or validates the LUT clears both caches.
 */
public class RealtekLutIdentifier extends AbstractLutIdentifier implements CalibrationDataArchiveProvider {

	/** The DT main command code. */
	private static final byte COMMAND_LUT_JOB = 0x03;

	/** This enum contains all the valid LUT sub commands. */
	private enum Command {
		READ_CALIBRATION_DATA((byte) 0x05),
		READ_LUT_FROM_FLASH((byte) 0x03),
		WRITE_CALIBRATION_DATA((byte) 0x04),
		WRITE_LUT_TO_FLASH((byte) 0x02),
		VALIDATE((byte) 0x06),
		IS_LUT_VALID((byte) 0x07),
		FLASH_ACTIVE_LUT((byte) 0x08),
		ERASE_LUT((byte) 0x09),
		LOAD_LUT_FROM_FLASH((byte) 0x01);

		private final byte cmd;

		/**
		 * Creates instance.
		 */
		Command(final byte cmd) {
			this.cmd = cmd;
		}

		/**
		 * Access the DT subcommand code.
		 * @return The LUT command.
		 */
		final byte getCmd() {
			return cmd;
		}
	}

	private final EizoDtHiResProtocol commProtocol;
	private final RealtekDataTransferHandler<byte[]> dataHandler;
	private final ReadWritable.ReadWrite<Boolean> enabled;
	private final Reader.Read<Byte> lutBankReader;

	private CalibrationDataArchive calibrationData;
	private Boolean valid;
	private final EizoDtSingleModeLcdGammaModelTypeConverter gammaModelTypeConverter = new EizoDtSingleModeLcdGammaModelTypeConverter();

	/**
	 * Creates instance.
	 * @param commProtocol Service that offers the communication.
	 * @param enabled Access to the write reading of the enabler.
	 *                Used to determine if the LUT is active.
	 * @param lutNumber LUT number.
	 * @param monitorDeviceId The ID of the monitor device.
	 * @param lutBankReader Provides the bank number of the currently active LUT number.
	 */
	public RealtekLutIdentifier(final EizoDtHiResProtocol commProtocol,
	                            final ReadWritable.ReadWrite<Boolean> enabled,
	                            final LutNumber lutNumber,
	                            final String monitorDeviceId,
	                            final Reader.Read<Byte> lutBankReader) {
		super(lutNumber, monitorDeviceId);

		this.commProtocol = commProtocol;
		this.enabled = enabled;
		this.lutBankReader = lutBankReader;
		// The handler receives the LUT command bytes unchanged.
		this.dataHandler = new RealtekDataTransferHandler<>(commProtocol, command -> command);
	}

	/**
	 * Creates the tag of the model.
	 * @param gammaModelSetting The data.
	 * @return The model tag.
	 */
	public static String createModelTag(final GammaModelSetting gammaModelSetting) {
		final String suffix;
		switch (gammaModelSetting.getGammaModelType()) {
			case GAMMA_FUNCTION_NEW:
			case GAMMA_FUNCTION:
				// One decimal place, so a gamma value of 2.2 gives "Gamma 2.2". The decimal
				// separator follows the default locale.
				suffix = String.format("Gamma %.01f", gammaModelSetting.getGammaValue());
				break;

			case CIE_DIN6174:
				suffix = "CIE DIN 6174";
				break;

			case CIE_1976:
				suffix = "CIE 1976";
				break;

			case LOGARITHMIC_LUMINANCE_LINEAR:
				suffix = "Log. lum. linear";
				break;

			case ORIGINAL:
				suffix = "Native";
				break;

			case USERDEFINED:
				suffix = "User defined";
				break;

			case DICOM:
				suffix = "Dicom 14";
				break;

			case CRT:
				suffix = "CRT";
				break;

			default:
				// Any type that has no case here fails, so adding a gamma model type needs a new
				// case.
				throw new IllegalArgumentException("No mapping for gammaModelType " + gammaModelSetting.getGammaModelType() + ".");
		}
		return suffix;
	}

	/**
	 * This method returns the backlight register value.
	 * @return backlight register value. Guaranteed to be greater than 0.
	 * @throws ResourceException Thrown in case of the given data is illegal.
	 */
	@Override
	public final Long getBacklightRegisterValue() throws ResourceException {
		try {
			return getCalibrationDataArchive().getBacklightRegisterValue();
		} catch (OutOfRangeException | ExtractException e) {
			throw new ResourceException(e);
		}
	}

	/**
	 * This method returns data stored. Data is not read from the monitor if an instance of CalibrationDataArchive is available.
	 * If not, the read operation is performed.
	 * @return Archive linked to the implemented identifier.
	 * @throws ResourceException thrown in case of an IO exception.
	 * @throws com.garrolor.dt.commons.verifier.OutOfRangeException Thrown in case one of the read values is out of range.
	 */
	@Override
	public final CalibrationDataArchive getCalibrationDataArchive() throws ResourceException, OutOfRangeException, ExtractException {
		// The archive is built once and reused until resetCachedValues() clears it.
		if (calibrationData == null) {
			CalibrationDataArchive newCalibrationDataArchive;
			// In case the lut is invalid create data with default values.
			if (!isValid()) {
				// An invalid LUT is never read from the monitor; a default archive for this LUT
				// number is used instead.
				newCalibrationDataArchive = new CalibrationDataArchive(getLutNumber());
			} else {
				try {
					// The fixed archive is always 148 bytes with third argument 0. getRawData()
					// sends the same request.
					final byte[] rawData = dataHandler.readData(getLutCommand(Command.READ_CALIBRATION_DATA), 148, 0);
					newCalibrationDataArchive = CalibrationDataArchive.fromFixedSizeArchive(rawData, getLutNumber(),
							value -> gammaModelTypeConverter.fromInt(value), RealtekMonitor.BYTE_ORDER, 1);
					// Are user defined data stored?
					final Integer sizeOfUserDefinedDataArchive = newCalibrationDataArchive.getSizeOfUserDefinedDataArchive();
					// A second read, with the size the archive reports, runs only when user
					// defined data is stored.
					if (sizeOfUserDefinedDataArchive > 0) {
						final byte[] userDefinedData = dataHandler.readData(getLutCommand(Command.READ_CALIBRATION_DATA), 148, sizeOfUserDefinedDataArchive);
						newCalibrationDataArchive.readFixedSizeUserDefinedData(userDefinedData, RealtekMonitor.BYTE_ORDER, 1);
					}
				} catch (IOException e) {
					throw new ResourceException(e);
				}
			}

			// The cache is assigned only after every read succeeded, so a failed read leaves it
			// empty and the next call tries again.
			calibrationData = newCalibrationDataArchive;
		}
		return calibrationData;
	}

	/**
	 * Return the Gamma model as it is persisted.
	 * @return The gamma model persisted.
	 * @throws ResourceException Thrown in case something went wrong during the read.
	 */
	@Override
	public final GammaModelData getGammaModelData() throws ResourceException {
		try {
			return getCalibrationDataArchive().getGammaModelData();
		} catch (OutOfRangeException | ResourceException | ExtractException e) {
			throw new ResourceException(e);
		}
	}

	/**
	 * This method is used to read data from LUT identifier.
	 * @return Raw data.
	 * @throws ResourceException thrown in case of something went wrong.
	 */
	@Override
	public final byte[] getRawData() throws ResourceException {
		try {
			return dataHandler.readData(getLutCommand(Command.READ_CALIBRATION_DATA), 148, 0);
		} catch (IOException e) {
			throw new ResourceException(e);
		}
	}

	/**
	 * This method is used to verify that the luminance correction is enabled.
	 * This identifier does not support the luminance correction.
	 * @return Always LuminanceCorrectionState.DISABLED
	 */
	@Override
	public LuminanceCorrectionState getLuminanceCorrectionState() {
		return LuminanceCorrectionState.DISABLED;
	}

	/**
	 * Return the storage position by casting the LUT number.
	 * @return Storage position.
	 */
	@Override
	public final Long getStoragePosition() {
		return getLutNumber().getValue().longValue();
	}

	/**
	 * Realtek monitors do not support LUT locking.
	 * @return Always false as Realtek monitors not support LUT locking.
	 */
	@Override
	public boolean isLockable() throws ResourceException {
		return false;
	}

	/**
	 * This method reads enabled state from monitor.
	 * @return Returns if the gamma model data is activated or not.
	 * @throws ResourceException thrown in case something went wrong on reading the value from monitor.
	 */
	@Override
	public final boolean isActive() throws ResourceException {
		try {
			return enabled.read();
		} catch (IOException e) {
			throw new ResourceException(e);
		}
	}

	/**
	 * Verify if the LUT is locked.
	 * @return Always false as Realtek monitors do not support LUT locking.
	 */
	@Override
	public boolean isLocked() throws ResourceException {
		return false;
	}

	/**
	 * Check if the LUTs are deletable. Realtek monitors do not support deleting.
	 * @return Always false.
	 */
	@Override
	public boolean isLutDeletionSupported() {
		return false;
	}

	/**
	 * This method is used to determine if the LUT is valid. This result will be cached so that no unnecessary requests be sent out.
	 * @throws ResourceException thrown in case of an IO exception.
	 * @return If LUT is valid.
	 */
	@Override
	public final boolean isValid() throws ResourceException {
		if (valid == null) {
			try {
				final byte[] command = getLutCommand(Command.IS_LUT_VALID);
				// Asks for a 1 byte answer. Only the value 1 counts as valid; any other byte
				// caches false.
				final byte[] response = commProtocol.readCommand(command, (byte) 1, 15);
				valid = response[0] == 1;
			} catch (IOException e) {
				throw new ResourceException(e);
			}
		}
		return valid;
	}

	/**
	 * This operation does nothing.
	 * @throws ResourceException Never
	 */
	@Override
	public void prog() throws ResourceException {
		// do nothing
	}

	@Override
	public void progActivation() throws ResourceException {
		// do nothing
	}

	/**
	 * This method is the default implementation to activate the gamma model. The identifier is switched on.
	 */
	@Override
	protected final void doActivate() throws ResourceException {
		try {
			enabled.write(true);
		} catch (IOException e) {
			throw new ResourceException(e);
		}
	}

	/**
	 * The data matches only if every check passes: maximum luminance within 1.5, ambient light
	 * within 0.05, and the same minimum luminance flag.
	 */
	@Override
	protected final boolean doIsMatching(final GammaModelData data) throws ResourceException {

		GammaModelData ownData = getGammaModelData();

		// Verify if maximal target luminance values match.
		double threshold = 1.5;
		if (!data.getTargetMaxLuminance().valueEquals(ownData.getTargetMaxLuminance(), threshold, true)) {
			return false;
		}

		// Verify if ambient light values match.
		threshold = 0.05;
		if (!data.getAmbientLightValue().valueEquals(ownData.getAmbientLightValue(), threshold, true)) {
			return false;
		}

        // Verify if the setting for the minimal target luminance match
        if ( data.isTechnicalLumMinEnabled() != ownData.isTechnicalLumMinEnabled() ) {
            return false;
        }

        // Verify if minimal target luminance values match.
        if ( ownData.isTechnicalLumMinEnabled() ) {
            // Reached only when both sides have the flag enabled, because the flags were already
            // found equal.
            threshold = 0.05;
            if ( !data.getTargetMinLuminance().valueEquals(ownData.getTargetMinLuminance(), threshold, true)) {
                return false;
            }
        }

		return true;
	}

	/**
	 * We do not support a luminance correction.
	 */
	@Override
	public boolean isLuminanceCorrectionEnabled() {
		return false;
	}

    /**
     * Set the Gamma model as it should be persisted.
     *
     * @param gammaModelData The gamma model data to persist.
     * @throws ResourceException Thrown in case something went wrong during persisting the data.
     */
    @Override
    public void setGammaModelData(final GammaModelData gammaModelData) throws ResourceException {
        try {
            getCalibrationDataArchive().setGammaModelData(gammaModelData);
        } catch (OutOfRangeException | ExtractException e) {
            throw new ResourceException(e);
        }
    }

    /**
	 * This method is used to set raw data. This set method is not supported by Realtek monitor, only a warning is logged.
	 * @param data Archive object.
	 */
	@Override
	public void setRawData(final byte[] data) throws Exception {
		LogHelper.warn(this, "RealtekLutIdentifier#setRawData is not supported!");
	}

	/**
	 * The Real-tek monitor does not support setting the storage position.
	 * @param position ignored position value.
	 */
	@Override
	public void setStoragePosition(final Long position) throws OutOfRangeException, ResourceException {
		// do nothing
	}

	/**
	 * This method is used for deleting LUTs. This implementation is do nothing. Realtek monitors do not support deleting.
	 * @throws ResourceException Never
	 */
	@Override
	protected void doDelete() throws ResourceException {
		// do nothing
	}

	@Override
	protected GammaModelData doGetGammaModelData() throws ResourceException {
		return getGammaModelData();
	}

	/**
	 * This method would be used to lock or unlock the identifiers. As current Realtek monitors do not provide locking this method does nothing.
	 * @param lock Flag to lock or unlock the identifiers.
	 * @throws ResourceException Never
	 */
	@Override
	protected void doSetLocked(final boolean lock) throws ResourceException {
		// do nothing
	}

	/**
	 * This method erases the LUT.
	 */
	final void eraseLut() throws IOException {
		// Erasing changes what the monitor reports, so the cached archive and validity flag are
		// dropped.
		writeCommand(Command.ERASE_LUT, 500);
		resetCachedValues();
	}

	/**
	 * This method triggers the monitor to load all LUT data from flash to RAM.
	 */
	final void loadLutFromFromFlash() throws IOException {
		writeCommand(Command.LOAD_LUT_FROM_FLASH, 15);
	}

	/**
	 * This method reads all LUTs from flash.
	 */
	final Word[][] readLutFromFlash() throws IOException {
		// 1161 bytes hold three colour channels of 387 bytes each.
		final byte[] data = dataHandler.readData(getLutCommand(Command.READ_LUT_FROM_FLASH), 1161, 0);
		Word[][] result = new Word[3][];

		// Three color channels of 387 bytes each.
		for (int i = 0; i < 3; i++) {
			// Channel i starts at byte i * 387, giving offsets 0, 387 and 774.
			result[i] = new RealtekLutFormatConverter().fromRealtekFormat(data, i * 387, 387);
		}
		return result;
	}

	/**
	 * This method writes the active LUT to flash.
	 */
	final void writeActiveLutToFlash(final CalibrationDataArchive calibrationDataArchive) throws IOException {
		// Steps run in this order: the flash command (2000 timeout), then the calibration archive,
		// then VALIDATE, and only then activation. The monitor therefore marks the LUT valid only
		// after both steps.
		writeCommand(Command.FLASH_ACTIVE_LUT, 2000);
		dataHandler.writeData(getLutCommand(Command.WRITE_CALIBRATION_DATA), calibrationDataArchive
				.toFixedSizeArchive(value -> gammaModelTypeConverter.toInt(value), RealtekMonitor.BYTE_ORDER, 1), 0);
		writeCommand(Command.VALIDATE, 30);
		// Monitor LUT needs to be activated immediately.
		activate();
		// All cached values must be reset.
		resetCachedValues();
	}

	/**
	 * This method sends identifier LUT values and supplementary metadata to monitor.
	 * @param data 2D array of 16 bit values.
	 * @param calibrationData metadata used for calibration.
	 * @throws IOException thrown if there was a problem using the monitor protocol.
	 */
	final void writeLut(final Word[][] data, final CalibrationDataArchive calibrationData) throws IOException {
		// These asserts run only when assertions are enabled; otherwise data of the wrong size is
		// not caught here.
		assert data.length == 3;
		final byte[] lut = new byte[1161];
		for (int i = 0; i < 3; i++) {
			final byte[] collapsedData = new RealtekLutFormatConverter().toRealtekFormat(data[i]);
			assert collapsedData.length == 387;
			// Channel i is copied to offset 387 * i, filling all 1161 bytes.
			System.arraycopy(collapsedData, 0, lut, 387 * i, collapsedData.length);
		}
		final byte[] convertedCalibrationData = calibrationData.toFixedSizeArchive(value -> gammaModelTypeConverter.toInt(value),
				RealtekMonitor.BYTE_ORDER, 1);
		// Write the data.
		dataHandler.writeData(getLutCommand(Command.WRITE_LUT_TO_FLASH), lut, 0);
		dataHandler.writeData(getLutCommand(Command.WRITE_CALIBRATION_DATA), convertedCalibrationData, 0);

		writeCommand(Command.VALIDATE, 30);
		resetCachedValues();
	}

	/**
	 * Encapsulates the creation of the commands sent to the monitor. This method automatically reads
	 * the bank (page) field.
	 *
	 * @param subc DT subcommand to execute
	 * @return LUT-Command
	 */
	private byte[] getLutCommand(final Command subc) throws IOException {
		// Four bytes: job 0x03, subcommand, LUT number and bank. For LUT 2 in bank 1,
		// READ_CALIBRATION_DATA gives {0x03, 0x05, 0x02, 0x01}. The bank is read from the monitor
		// each time, so every command costs an extra read that can throw IOException.
		return new byte[]{COMMAND_LUT_JOB, subc.getCmd(), getLutNumber().getValue().byteValue(), lutBankReader.read()};
	}

	/**
	 * Caching - resets all cached values.
	 */
	private void resetCachedValues() {
		// Setting both to null makes the next getCalibrationDataArchive() or isValid() call ask
		// the monitor again.
		calibrationData = null;
		valid = null;
	}

	/**
	 * Sends a command to the monitor.
	 *
	 * @param c     command
	 * @param delay read timeout
	 * @throws IOException in case of communication problems or problems with the monitor protocol
	 */
	private void writeCommand(final Command c, final Integer delay) throws IOException {
		// The delay is passed as the protocol timeout. Callers use longer values for slow flash
		// operations: 500 for erase, 2000 for flashing.
		commProtocol.generalCommand(getLutCommand(c), delay);
	}

}
