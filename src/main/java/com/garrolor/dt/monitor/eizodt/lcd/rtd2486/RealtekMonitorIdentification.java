/*
 * Reads and writes the monitor's identification block: per-port EDID images and fixed-width ASCII
 * strings, all reached through commands whose first byte is IDDATA_COMMAND and whose second
 * selects a sub-job. The name, serial number and full data object are cached in fields;
 * validateData clears the name and serial caches, and writeEdid clears the data cache.
 * setAssetInfo drives a full update: gather current data from flash or from the input ports, apply
 * new values, then writeToFlash and finally loadEdidFromFlash to check the result against the
 * ports.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor.InputPort;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Map.Entry;

public class RealtekMonitorIdentification {

	private static final byte IDDATA_COMMAND = 0x0B;

	private static final byte RD_CMD = 0x02;

	private static final int OFFSET_STRINGS = 0x0900;

	private RealtekMonitorIdentificationData cachedData;

	private String cachedName;

	private String cachedSerialNumber;

	private final EizoDtHiResProtocol commProtocol;

	private final RealtekDataTransferHandler<byte[]> flashDataHandler;

	public RealtekMonitorIdentification(final EizoDtHiResProtocol commProtocol) {
		this.commProtocol = commProtocol;

		this.flashDataHandler = new RealtekDataTransferHandler<>(this.commProtocol, command -> command);
	}

	/**
	 * Erases the identification data in flash.
	 */
	public final void erase() throws IOException {
		this.commProtocol.generalCommand(cmd(5), 500);
	}
	
	/**
	 * Caches only a name read from valid data; while data is invalid it returns null and queries
	 * the device again on the next call.
	 */
	public final String getName() throws IOException {
		if (this.cachedName == null) {
			if (isDataValid()) {
				this.cachedName = readString(StringItem.NAME);
			}
		}
		return this.cachedName;
	}

	public final String getSerialNumber() throws IOException {
		if (this.cachedSerialNumber == null) {
			if (isDataValid()) {
				this.cachedSerialNumber = readString(StringItem.SERIALNUMBER);
			} else {
				// Unlike getName, this placeholder is cached, so it stays until validateData
				// resets the cache even if valid data appears later.
				this.cachedSerialNumber = "---";
			}
		}
		return this.cachedSerialNumber;
	}

	public final boolean isDataValid() throws IOException {
		// Reads one status byte with sub-job 4; only the value 1 counts as valid.
		final byte[] status = this.commProtocol.readCommand(cmd(4), (byte) 1, 15);
		return status[0] == 1;
	}

	public final void loadEdidFromFlash() throws IOException {
		// Sub-job 8 is sent first; then each flash EDID with a good header and checksum must equal
		// the EDID read back from its input port, otherwise an IOException names the port. EDIDs
		// failing those checks are skipped without error.
		this.commProtocol.generalCommand(cmd(8), 750);

		final Map<InputPort, byte[]> edid = readEdidFromFlash();
		for (final Entry<InputPort, byte[]> e : edid.entrySet()) {
			try {
				final EDIData edidData = EDIData.createFromFileData(e.getValue());
				final InputPort input = e.getKey();

				if (edidData.isHeaderOK() && edidData.isChecksumOK()) {

					final byte[] readEdid = readEdid(input);
					if (!Arrays.equals(edidData.getRawData(), readEdid))
						throw new IOException("EDID from flash does not match EDID at input port " + input);

					LogHelper.info(this, "EDID %s: OK!", input);
				}
			} catch (final InvalidDataFormatException err) {
				throw new IOException(err);
			}
		}
	}

	public final byte[] readEdid(final InputPort port) throws IOException {
		final byte cmd[] = { IDDATA_COMMAND, 0x06, InputPort.getPortId(port)};

		// DP EDIDs are read as 256 bytes, all other ports as 128, starting at offset 0.
		return this.flashDataHandler.readData(cmd, getEdidSize(port), 0, 150);
	}

	public final RealtekMonitorIdentificationData readFromFlash() throws IOException {
		if (!isDataValid()) {
			return null;
		}

		// The strings are read one by one after the EDIDs; the result comes from flash only, never
		// from the cached fields.
		final Map<InputPort, byte[]> edid = readEdidFromFlash();

		final String serialNumber = readString(StringItem.SERIALNUMBER);
		final String modelNumber = readString(StringItem.MODELNUMBER);
		final String mlfb = readString(StringItem.MLFB);
		final String hardwareVersion = readString(StringItem.HARDWARE_VERSION);
		final String date = readString(StringItem.MANUFACTURING_DATE);

		return new RealtekMonitorIdentificationData(edid, serialNumber, modelNumber, mlfb, date, hardwareVersion);
	}

	public final void setAssetInfo(final String name, final String serialNumber, final String modelNumber, final String mlfb, final Date manufacturingDate, final String hardwareVersion) throws IOException {
		final RealtekMonitorIdentificationData data;

		if (!isDataValid()) {
			// Without valid flash data the EDIDs come from the live input ports; a port whose read
			// fails is logged and left out of the map, and create() derives the serial number from
			// the EDIDs.
			final Map<InputPort, byte[]> edid = new EnumMap<>(InputPort.class);
			for (final InputPort p : InputPort.class.getEnumConstants()) {
				try {
					edid.put(p, readEdid(p));
				} catch (final IOException e) {
					LogHelper.error(this, "Error when reading EDID of %s port.", p.name());
				}
			}
			data = RealtekMonitorIdentificationData.create(edid);
		} else {
			data = readFromFlash();
		}

		// Null arguments keep the current values, so setSerialNumber changes only the serial
		// number and the EDID serial fields.
		final RealtekMonitorIdentificationData newData = data.applyData(name, serialNumber, modelNumber, mlfb, manufacturingDate, hardwareVersion);

		writeToFlash(newData);
		loadEdidFromFlash();
	}

	public final void setSerialNumber(final String serialNumber) throws IOException {
		setAssetInfo(null, serialNumber, null, null, null, null);
	}

	public final void writeEdid(final InputPort port, final byte[] edid) throws IOException {
		final byte cmd[] = { IDDATA_COMMAND, 0x07, InputPort.getPortId(port)};
		this.flashDataHandler.writeData(cmd, edid, 0, 150);
		// Dropping the cached data makes the next getData() read from flash again.
		this.cachedData = null;
	}

	public final void writeToFlash(final RealtekMonitorIdentificationData data) throws IOException {
		// Six items totalling 0x70 bytes, five of 0x10 plus the name's 0x20; their offsets tile
		// the buffer from 0x00 to 0x70 without overlap, so the order of the calls below does not
		// matter.
		final ByteBuffer buffer = ByteBuffer.allocate(StringItem.totalSize());

		StringItem.NAME.addToBuffer(buffer, data.getName());
		StringItem.SERIALNUMBER.addToBuffer(buffer, data.getSerialNumber());
		StringItem.MODELNUMBER.addToBuffer(buffer, data.getModelNumber());
		StringItem.MLFB.addToBuffer(buffer, data.getMlfb());
		StringItem.HARDWARE_VERSION.addToBuffer(buffer, data.getHardwareVersion());
		StringItem.MANUFACTURING_DATE.addToBuffer(buffer, data.getManufacturingDate());

		// The erase must precede every write; EDIDs then go to their fixed flash offsets with
		// sub-job 1, the strings to bank 0x0F at 0x2900, and validateData (sub-job 3) runs last.
		erase();
		for (final InputPort port : new InputPort[] { InputPort.VGA, InputPort.DVI, InputPort.DP}) {
			final byte[] edid = data.getEdid(port);
			if (edid != null) {
				final int offset = getEdidOffset(port);
				this.flashDataHandler.writeData(cmd(1), edid, offset);
			}
		}

		new RealtekMonitorFlash(this.commProtocol).write(0x0F, 0x2900, buffer.array());
		
		validateData();
	}

	final RealtekMonitorIdentificationData getData() throws IOException {
		if (this.cachedData == null) {
			final RealtekMonitorIdentificationData data = readFromFlash();
			if (data != null) {
				this.cachedData = data;
			} else {
				this.cachedData = new RealtekMonitorIdentificationData(Collections.<InputPort, byte[]>emptyMap(), "---", "---", "---", null, "---");
			}
		}
		return this.cachedData;
	}

	private byte[] cmd(final int subjob) {
		return new byte[] { IDDATA_COMMAND, (byte)subjob};
	}

	/**
	 * Regions start 0x300 apart, more than the largest EDID of 0x100 bytes.
	 */
	private final int getEdidOffset(final InputPort inputPort) throws IOException {
		switch (inputPort) {
		case VGA:
			return 0x0000;
		case DVI:
			return 0x0300;
		case DP:
			return 0x0600;
		default:
			throw new IOException("Invalid input port " + inputPort);
		}
	}

	private int getEdidSize(final InputPort port) {
		return InputPort.DP == port ? 0x0100 : 0x0080;
	}

	private Map<InputPort, byte[]> readEdidFromFlash() throws IOException {
		final Map<InputPort, byte[]> edid = new EnumMap<>(InputPort.class);

		for (final InputPort port : new InputPort[] { InputPort.VGA, InputPort.DVI, InputPort.DP}) {
			edid.put(port, this.flashDataHandler.readData(cmd(RD_CMD), getEdidSize(port), getEdidOffset(port)));
		}
		return edid;
	}

	private String readString(final StringItem item) throws IOException {
		// Items live at OFFSET_STRINGS plus the item offset, e.g. the serial number at 0x0920 for
		// 16 bytes; trim() strips the NUL padding along with spaces.
		final byte[] raw = this.flashDataHandler.readData(cmd(RD_CMD), item.size, OFFSET_STRINGS + item.offset);
		return new String(raw, StandardCharsets.US_ASCII).trim();
	}

	private void validateData() throws IOException {
		this.commProtocol.generalCommand(cmd(3), 15);

		this.cachedSerialNumber = null;
		this.cachedName = null;
	}

	private enum StringItem {
		HARDWARE_VERSION(0x60, 0x10),
		MANUFACTURING_DATE(0x50, 0x10),
		MLFB(0x40, 0x10),
		MODELNUMBER(0x30, 0x10),
		NAME(0x00, 0x20),
		SERIALNUMBER(0x20, 0x10);

		private final int offset;

		private final int size;

		StringItem(final int offset, final int size) {
			this.offset = offset;
			this.size = size;
		}

		static int totalSize() {
			int size = 0;
			for (final StringItem item : values()) {
				size += item.size;
			}
			return size;
		}

		void addToBuffer(final ByteBuffer buffer, final String string) {
			final String s = string != null ? string : "";
			// Null becomes an empty string padded with NULs to the item size; put copies exactly
			// size bytes at the item's offset, e.g. serial "1234" fills 0x20 to 0x2F with four
			// digits and twelve NULs.
			final byte[] bytes = StringHelper.ensureLength(s, this.size, '\0').getBytes(StandardCharsets.US_ASCII);
			buffer.position(this.offset);
			buffer.put(bytes, 0, this.size);
		}

	}
}
