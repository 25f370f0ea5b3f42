/*
 * Reads, writes, validates, erases and copies a display's LUT calibration data set, which is kept
 * in a DATA and a BACKUP location, by sending byte commands that all begin with job byte 0x04.
 * Short commands go straight through the shared protocol, while bulk reads and writes go through a
 * RealtekDataTransferHandler that builds its command bytes with getCommand. The stored layout puts
 * the luminance curve at 0x0, the red, green and blue curves at 0x1000, 0x2000 and 0x3000, and the
 * color matrix at 0x4000. The 12 bytes of backlight data sit at 0x4048, followed by 16-bit header
 * fields and a date. Reads check validity first and return null when the set is not valid.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.carchive.ByteBufferDateGetterSetter;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

class RealtekLutCalibrationDataHandler {
	/**
	 * First byte of every command this class sends; the second byte is a Command value and the
	 * bytes after it are locations.
	 */
	private static final byte COMMAND_LUTCALDATA_JOB = 0x04;
	private enum Command {
		COPY_DATA((byte) 0x06),
		ERASE_DATA((byte) 0x05),
		IS_DATA_VALID((byte) 0x04), 
		READ_DATA((byte) 0x02), 
		VALIDATE_DATA((byte) 0x03), 
		WRITE_DATA((byte) 0x01); 
		
		private final byte cmd;
		
		private Command(byte cmd){
			this.cmd = cmd;
		}
		
		final byte getCmd(){
			return cmd;
		}			
	}
	
	/**
	 * Selects which stored set a command acts on; COPY_DATA takes two of these, source first, then
	 * destination.
	 */
	private enum Location { 
		BACKUP((byte) 0x01), 
		DATA((byte) 0x0);
		
		private final byte byteValue;
		
		private Location(byte byteValue){
			this.byteValue = byteValue;
		}
		
		final byte getByteValue(){
			return this.byteValue;
		}
	}

	
	/**
	 * Pairs an operation with a location as raw bytes, so getCommand can build the three-byte
	 * command from it.
	 */
	private static class CommandAndLocation{
		private final byte command;
		private final byte location;
		
		CommandAndLocation(Command command, Location location){
			this.command = command.getCmd();
			this.location = location.getByteValue();
		}
		
		final byte getCommand(){
			return command;
		}
		
		final byte getLocation(){
			return location;
		}
	}

	/**
	 * Start of each table in the stored set; the curve tables sit one flash sector apart, so the
	 * color matrix begins at 4 * 4096.
	 */
	private enum Offset {
		BLUE(0x3000), 
		COLOR_MATRIX(0x4000),
		GREEN(0x2000), 
		LUMINANCE(0x0), 
		RED(0x1000);

		private final int value;

		private Offset(int value) {
			this.value = value;
		}
	}
	
	private static final int FLASH_SECTOR_COUNT = 5;

	private static final int FLASH_SECTOR_SIZE = 4096;

	/**
	 * Bytes of backlight data: two shorts for the setpoints and two floats for their luminances, 2
	 * + 2 + 4 + 4.
	 */
	private static final int SIZE_BRF = 12;

	private static final short FLAGS_LUM_VALUES_AVAILABLE = 0x1;
	private static final short FLAGS_COLOR_VALUES_AVAILABLE = 0x2;
	private final EizoDtHiResProtocol protocol;
	private final RealtekDataTransferHandler<CommandAndLocation> dataHandler;

	RealtekLutCalibrationDataHandler(EizoDtHiResProtocol protocol){
		this.protocol = protocol;
		// getCommand is handed over as the function that maps a CommandAndLocation to its command
		// bytes for bulk transfers.
		this.dataHandler = new RealtekDataTransferHandler<>(protocol, this::getCommand);
	}
	
	public final void createBackupData() throws IOException{
		// The backup is erased before the copy; the four-byte command names DATA as the source and
		// BACKUP as the destination.
		eraseData(Location.BACKUP);
		protocol.generalCommand(new byte[] {COMMAND_LUTCALDATA_JOB, 
				Command.COPY_DATA.getCmd(),
				Location.DATA.getByteValue(),
				Location.BACKUP.getByteValue()},
				Integer.valueOf(1000));
	}
	
	public final void eraseBackup() throws IOException{
		eraseData(Location.BACKUP);
	}

	public final void eraseData() throws IOException{
		eraseData(Location.DATA);
	}

	/**
	 * @return <b>{@code true}</b> if a backup of the LUT calibration data set is valid or <b>{@code false}</b> if not.
	 * @throws IOException if the backup of the LUT calibration data set cannot be accessed.
	 */
	public boolean isBackupValid() throws IOException{
		return isDataValid(Location.BACKUP);
	}

	/**
	 * @return <b>{@code true}</b> if the current active LUT calibration data set is valid or <b>{@code false}</b>
	 *         if not.
	 * @throws IOException if the current active LUT calibration data set cannot be accessed.
	 */
	public boolean isDataValid() throws IOException{
		return isDataValid(Location.DATA);
	}

	/**
	 * @return the active set of calibration data as read from the display.
	 * @throws IOException 
	 *             if the data set cannot be accessed.
	 */
	public final BacklightResponseFunction readBacklightResponseFunction() throws IOException{
		return readBacklightResponseFunction(Location.DATA);
	}

	/**
	 * @return the active set of calibration data as read from the display.
	 * @throws IOException
	 *             if the data set cannot be accessed.
	 */
	public final DisplayResponseFunction readDisplayResponseFunction() throws IOException {
		return readDisplayResponseFunction(Location.DATA);
	}

	public final void restoreBackupData() throws IOException{
		// Reverse of createBackupData: the active set is erased first, then BACKUP is copied into
		// DATA.
		eraseData(Location.DATA);
		protocol.generalCommand(new byte[] {COMMAND_LUTCALDATA_JOB, 
				Command.COPY_DATA.getCmd(),
				Location.BACKUP.getByteValue(),
				Location.DATA.getByteValue()},
				Integer.valueOf(1000));
	}

	public final void writeCalibrationData(DisplayResponseFunction displayResponseFunction, BacklightResponseFunction backlightResponseFunction, GctOutputDepth gctOutputDepth) throws IOException{
		writeCalibrationData(displayResponseFunction, backlightResponseFunction, gctOutputDepth, Location.DATA);
	}


	
	private void eraseData(Location location) throws IOException{
		protocol.generalCommand(getCommand(new CommandAndLocation(Command.ERASE_DATA, location)),
				Integer.valueOf(300));
	}
	
	/**
	 * Builds [0x04, command, location]; for example, erasing the backup gives 0x04 0x05 0x01.
	 */
	private byte[] getCommand(CommandAndLocation commandAndLocation) {
		return new byte[]{COMMAND_LUTCALDATA_JOB, commandAndLocation.getCommand(), 
				commandAndLocation.getLocation()};
	}
	
	private boolean isDataValid(Location location) throws IOException{
		// Asks for one byte back; the set counts as valid when that byte, read as a signed Java
		// byte, is greater than zero.
		return protocol.readCommand(getCommand(new CommandAndLocation(Command.IS_DATA_VALID, location)),
				(byte) 1, 
				Integer.valueOf(15))[0] > 0;
	}
	
	private BacklightResponseFunction readBacklightResponseFunction(Location location) throws IOException{
		if (!isDataValid(location)){
			return null;
		}
		
		// 0x4000 + 72 = 0x4048, the offset from which the 12 bytes of backlight data are read.
		int offset = Offset.COLOR_MATRIX.value + 72;
		int length = SIZE_BRF;
		ByteBuffer data = ByteBuffer.wrap(dataHandler.readData(new CommandAndLocation(Command.READ_DATA, location), 
				length, 
				offset));
			data.order(RealtekMonitor.BYTE_ORDER);
	        int minSetpoint = data.getShort();
	        int maxSetpoint = data.getShort();
	        float minLuminance = data.getFloat();
	        float maxLuminance = data.getFloat();
	 
	        // The min and max setpoints, read in RealtekMonitor.BYTE_ORDER, become the points of a
	        // new function.
	        BacklightResponseFunction brf = new BacklightResponseFunction();
	        brf.put((long) minSetpoint, new LuminanceValue(minLuminance));
	        brf.put((long) maxSetpoint, new LuminanceValue(maxLuminance));
	        
	        return brf;
	}
	
	
	private DisplayResponseFunction readDisplayResponseFunction(Location location) throws IOException {
		if (!isDataValid(location)){
			return null;
		}
		
		int offset;
		int length;
		// The flags decide how much is read, so they are fetched before the table data.
		short flags = readFlags(location);
		
		if ((flags & FLAGS_COLOR_VALUES_AVAILABLE) > 0){
			// Color case: reads from the red table through the end of the color matrix block,
			// 0x4048 - 0x1000 = 12360 bytes.
			offset = Offset.RED.value;
			length = Offset.COLOR_MATRIX.value + 72 - offset;
		} else {
			// Luminance only: reads just the first sector, 4096 bytes.
			offset = Offset.LUMINANCE.value;
			length = FLASH_SECTOR_SIZE;
		}
		
		short entries = readNumberOfEntries(location);
		ByteBuffer data = ByteBuffer.wrap(dataHandler.readData(new CommandAndLocation(Command.READ_DATA, location), 
				length, 
				offset));
		data.order(RealtekMonitor.BYTE_ORDER);
		// Table offsets are given relative to the start of the read; with a color read starting at
		// 0x1000, red maps to 0 and the color matrix to 0x3000.
		return DisplayResponseFunction.importData(data, 
				entries, 
				Offset.LUMINANCE.value,
				Offset.RED.value - offset, 
				Offset.GREEN.value - offset, 
				Offset.BLUE.value - offset, 
				Offset.COLOR_MATRIX.value - offset);
	}
	
	private short readFlags(Location location) throws IOException{
		// Fifth header short: 0x4048 + 12 + 4 * 2 = 0x405C, where writeCalibrationData stores the
		// flags.
		int offset = Offset.COLOR_MATRIX.value + 72 + SIZE_BRF + 4
				* Short.BYTES;
		ByteBuffer buffer = ByteBuffer.wrap(dataHandler.readData(new CommandAndLocation(Command.READ_DATA, location), 
				Short.BYTES, 
				offset));
		buffer.order(RealtekMonitor.BYTE_ORDER);
		return buffer.getShort();
	}
	
	private short readNumberOfEntries(Location location) throws IOException{
		// Fourth header short: 0x4048 + 12 + 3 * 2 = 0x405A, where writeCalibrationData stores the
		// entry count.
		int offset = Offset.COLOR_MATRIX.value + 72 + SIZE_BRF + 3
				* Short.BYTES;
		ByteBuffer buffer = ByteBuffer.wrap(dataHandler.readData(new CommandAndLocation(Command.READ_DATA, location), 
				Short.BYTES, 
				offset));
		buffer.order(RealtekMonitor.BYTE_ORDER);
		return buffer.getShort();
	}
	
	private void writeCalibrationData(DisplayResponseFunction displayResponseFunction, BacklightResponseFunction backlightResponseFunction, GctOutputDepth gctOutputDepth, Location location) throws IOException {
		// The full distinct-value count is stored in the header even above the cap; for example,
		// 4096 distinct values give 1024 entries.
		int numberOfDistinctiveValues = gctOutputDepth.getNumberOfDistinctValues();
		// There are at most 1024 entries of 4 bytes each; the buffer holds all five flash sectors,
		// which the export fills at its fixed offsets.
		int entries = Math.min(1024, numberOfDistinctiveValues);
		
		// Room for all five sectors, 5 * 4096 = 20480 bytes; only the part up to the final
		// position is sent.
		ByteBuffer buffer = ByteBuffer.allocate(FLASH_SECTOR_COUNT * FLASH_SECTOR_SIZE);
		buffer.order(RealtekMonitor.BYTE_ORDER);
		try {
			displayResponseFunction.export(buffer, 
					entries, 
					Offset.LUMINANCE.value,
					Offset.RED.value, 
					Offset.GREEN.value, 
					Offset.BLUE.value,
					Offset.COLOR_MATRIX.value);
			
			// The backlight data is exported at the position the curve export left, and the
			// position is then moved past its 12 bytes by hand.
			int position = buffer.position();
			backlightResponseFunction.export(buffer, position);
			buffer.position(position + SIZE_BRF);
		} catch (FunctionException e) {
			// A FunctionException from either export reaches callers as an IOException.
			throw new IOException(e);
		}
		
		// Five header shorts follow: a constant 0x0001, the max driving level, the distinct-value
		// count, the entry count and the flags.
		buffer.putShort((short) 0x0001);
		buffer.putShort((short) gctOutputDepth.getMaxAbsoluteDrivingLevel());
	    buffer.putShort((short) numberOfDistinctiveValues);
	    buffer.putShort((short) entries);
	    
	    // For example, a color function gives 0x1 | 0x2 = 0x3.
	    short flags = FLAGS_LUM_VALUES_AVAILABLE;
	    if (displayResponseFunction.isColor()){
	    	flags |= FLAGS_COLOR_VALUES_AVAILABLE;
	    }
	    buffer.putShort(flags);
	    
		Date date = displayResponseFunction.getDate();
	    // When the function carries no date, the current time is stored.
	    new ByteBufferDateGetterSetter().set(buffer, date != null? date : new Date());
	    
	    
	    // flip sets the limit to the bytes written, so only that prefix is copied into data and
	    // written from offset 0.
	    buffer.flip();
	    byte[] data = new byte[buffer.limit()];
	    buffer.get(data);
	    dataHandler.writeData(new CommandAndLocation(Command.WRITE_DATA, location), data, 0);
	    
	    // Validation is sent only after all of the data has been written.
	    protocol.generalCommand(getCommand(new CommandAndLocation(Command.VALIDATE_DATA, location)),
				Integer.valueOf(30));
	}
}
