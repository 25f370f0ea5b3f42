/*
 * Holds the identification values of one monitor in final fields: EDID images keyed by input port
 * plus serial number, model number, MLFB, manufacturing date text and hardware version. Updates go
 * through applyData, which returns a new instance and rewrites the name, serial number and
 * production week and year inside every EDID via applyDataToEdid. The monitor name has no field of
 * its own and is read back from the EDIDs by getName.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.edid.DetailedTimingDescriptions.DescriptorTextBlock;
import com.garrolor.dt.commons.edid.DetailedTimingDescriptions.DescriptorType;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.edid.WrongInputException;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor.InputPort;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class RealtekMonitorIdentificationData {

	private final Map<InputPort, byte[]> edid;

	private final String hardwareVersion;

	private final String manufacturingDate;

	private final String mlfb;

	private final String modelNumber;

	private final String serialNumber;

	public RealtekMonitorIdentificationData(
		final Map<InputPort, byte[]> edid,
		final String serial,
		final String modelNumber,
		final String mlfb,
		final String manufacturingDate,
		final String hardwareVersion
	) {
		this.edid = new EnumMap<>(edid);
		this.serialNumber = serial;
		this.modelNumber = modelNumber;
		this.mlfb = mlfb;
		this.manufacturingDate = manufacturingDate;
		this.hardwareVersion = hardwareVersion;
	}

	public static RealtekMonitorIdentificationData create(final Map<InputPort, byte[]> edid) {
		// The serial number comes from the first EDID, in the map's iteration order, that carries
		// a monitor-serial text descriptor; EDIDs that fail to parse are printed and skipped. The
		// other strings start empty and the hardware version as "01".
		String serialNumber = "";
		for (final byte[] rawEdid : edid.values()) {
			try {
				final EDIData handler = EDIData.createFromFileData(rawEdid);
				if (serialNumber.isEmpty()) {
					final DescriptorTextBlock serialNumberBlock = CollectionHelper.someoneOrNull(handler.getDetailedTimingDescriptions().getDescriptorBlocks(DescriptorType.MONITOR_SERIAL_NUMBER_TEXT));
					if (serialNumberBlock != null) {
						serialNumber = serialNumberBlock.getText();
					}
				}
			} catch (InvalidDataFormatException | IOException e) {
				e.printStackTrace();
			}
		}
		return new RealtekMonitorIdentificationData(edid, serialNumber, "", "", "", "01");
	}

	public static RealtekMonitorIdentificationData createAndAdaptEdid(
		final Map<InputPort, byte[]> edid,
		final String name,
		final String serialNumber,
		final String modelNumber,
		final String mlfb,
		final Date manufacturingDate,
		final String hardwareVersion
	) throws IOException {
		// Starting from all-null strings means any null argument leaves that value null in the
		// result.
		return new RealtekMonitorIdentificationData(edid, null, null, null, null, null).applyData(name, serialNumber, modelNumber, mlfb, manufacturingDate, hardwareVersion);
	}

	public final RealtekMonitorIdentificationData applyData(
		final String newName,
		final String newSerialNumber,
		final String newModelNumber,
		final String newMlfb,
		final Date newManufacturingDate,
		final String newHardwareVersion
	) throws IOException {
		final Map<InputPort, byte[]> newEdid = new EnumMap<>(InputPort.class);

		final Calendar calendar;
		// Calendar.getInstance() uses the default time zone and locale, which also decide how
		// WEEK_OF_YEAR is counted in applyDataToEdid.
		if (newManufacturingDate != null) {
			calendar = Calendar.getInstance();
			calendar.setTime(newManufacturingDate);
		} else {
			calendar = null;
		}

		// Each port's EDID is rebuilt; one that fails to parse aborts the whole call with an
		// IOException.
		for (final Entry<InputPort, byte[]> e : this.edid.entrySet()) {
			newEdid.put(e.getKey(), applyDataToEdid(e.getValue(), newName, newSerialNumber, calendar));
		}

		// Null arguments keep this instance's values; a new date is stored as text made of a
		// two-digit day, three-letter English month and four-digit year joined by hyphens.
		return new RealtekMonitorIdentificationData(
			newEdid,
			newSerialNumber != null ? newSerialNumber : this.serialNumber,
			newModelNumber != null ? newModelNumber : this.modelNumber,
			newMlfb != null ? newMlfb : this.mlfb,
			newManufacturingDate != null ? new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(newManufacturingDate) : this.manufacturingDate,
			newHardwareVersion != null ? newHardwareVersion : this.hardwareVersion
		);
	}

	public final byte[] getEdid(final InputPort port) {
		return this.edid.get(port);
	}

	public final String getHardwareVersion() {
		return this.hardwareVersion;
	}

	public final String getManufacturingDate() {
		return this.manufacturingDate;
	}

	public final String getMlfb() {
		return this.mlfb;
	}

	public final String getModelNumber() {
		return this.modelNumber;
	}

	public final String getName() {
		// Returns the first non-null monitor name in the map's iteration order, or null;
		// unparsable EDIDs are printed and skipped.
		for (final byte[] rawEdid : this.edid.values()) {
			try {
				final EDIData handler = EDIData.createFromFileData(rawEdid);
				final String name = handler.getMonitorName();
				if (name != null) {
					return name;
				}
			} catch (InvalidDataFormatException | IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public final String getSerialNumber() {
		return this.serialNumber;
	}

	@Override
	public final String toString() {
		return "RealtekMonitorIdentificationData [edid=" + this.edid + ", hardwareVersion=" + this.hardwareVersion + ", manufacturingDate=" + this.manufacturingDate + ", mlfb=" + this.mlfb + ", modelNumber=" + this.modelNumber + ", serialNumber=" + this.serialNumber + "]";
	}

	private byte[] applyDataToEdid(final byte[] rawEdid, final String monitorName, final String serial, final Calendar productionDate) throws IOException {
		final EDIData handler;
		try {
			handler = EDIData.createFromFileData(rawEdid);
		} catch (InvalidDataFormatException e) {
			throw new IOException(e);
		}
		// An EDID without a valid header is returned untouched, so its bytes stay as they were.
		if (!handler.isHeaderOK()) {
			return rawEdid;
		}
		try {
			if (monitorName != null) {
				handler.setMonitorName(monitorName);
			}
			if (serial != null) {
				int serialNumberInt;
				// The EDID numeric serial needs an int: the whole string is tried first, then its
				// last six characters. "12345678901" overflows int and falls back to 678901; "ABC"
				// is too short and "SN-ABCDEF" ends in letters, so both become 0 with a warning,
				// while the full text is still passed as the serial string.
				try {
					serialNumberInt = Integer.parseInt(serial);
				} catch (final NumberFormatException e) {
					try {
						serialNumberInt = Integer.parseInt(serial.substring(serial.length() - 6));
					} catch (final NumberFormatException | StringIndexOutOfBoundsException e1) {
						LogHelper.warn(RealtekMonitorIdentificationData.class, e1, "Invalid serial number: %s", serial);
						serialNumberInt = 0;
					}
				}
				handler.setMonitorSerialNumber(serial, serialNumberInt);
			}
			if (productionDate != null) {
				// Week and year are taken from the calendar built in applyData.
				handler.getProductIdentification().setProductionWeek(productionDate.get(Calendar.WEEK_OF_YEAR));
				handler.getProductIdentification().setProductionYear(productionDate.get(Calendar.YEAR));
			}
		} catch (WrongInputException e) {
			throw new IOException(e);
		}
		return handler.getRawData();
	}

}
