/*
 * Writes monitor backups and reads them back in three ways: as a file printed by
 * MonitorBackupData's main method in a child JVM, through ExternalizableWrapper on object streams,
 * and through the quality data DAO. createEizoDtLcdBackup builds the backup the tests share. The
 * checks after each round trip compare against its values: firmware 2.15, general purpose bytes 1
 * 2 3, one LUT with the words 0x0102 and 0xFFFE, and a backlight register value of 480.
 * indexOfMonitorBackupVersion finds the version long in the serialized bytes so that one test can
 * change it.
 */
package com.garrolor.dt.commons.quality.data.monitorBackup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.converter.LongStringConverter;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataDAO;
import com.garrolor.dt.commons.quality.data.QualityDataDAOBean;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The backup reader, which prints every backup file of its directory, and the round trips that
 * backups rest on: the project's serializer and the database through the quality data DAO.
 */
class MonitorBackupDataTest {

	@TempDir
	Path dir;

	@Test
	void readerPrintsEveryBackupFileOfItsDirectory() throws Exception {
		// the directory the code names, relative to the working directory of the program
		final File backups = dir.resolve("y:").resolve("monitorbackup").toFile();
		assertTrue(backups.mkdirs());
		// The output is expected to start with this file name.
		try (OutputStream out = new FileOutputStream(new File(backups, "RX350-21030001.bak"))) {
			out.write(serialize(createEizoDtLcdBackup("21030001")));
		}

		// Runs MonitorBackupData's main in a separate JVM with the same class path and with the
		// temporary directory as working directory, so the relative backup directory above is the
		// one it reads. Stderr is merged into stdout so a failure shows up in the assertion
		// message.
		final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), MonitorBackupData.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe;
		// readAllBytes returns once the child closes its output.
		final String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// exitValue is valid only after waitFor returned true; the captured output serves as the
		// failure message.
		assertEquals(0, process.exitValue(), output);

		assertTrue(output.startsWith("RX350-21030001.bak"), output);
		assertTrue(output.contains("serialNumber=21030001"), output);
		assertTrue(output.contains("MonitorBackupData [firmwareVersion=2.15"), output);
		assertTrue(output.contains("RegisterValue[ident=BACKLIGHT_BRIGHTNESS, valueAsString=480]"), output);
	}

	@Test
	void backupsSurviveTheProjectSerializer() throws Exception {
		final EizoDtLcdBackupData eizo = createEizoDtLcdBackup("21030001");
		// The copy goes through ExternalizableWrapper on object streams, and assertNotSame
		// confirms that a new object was built rather than the same one returned.
		final EizoDtLcdBackupData eizoRead = (EizoDtLcdBackupData) deserialize(serialize(eizo));
		assertNotSame(eizo, eizoRead);
		assertEquals(eizo.getDate(), eizoRead.getDate());
		assertEquals(eizo.getHostName(), eizoRead.getHostName());
		assertEquals("2.15", eizoRead.getFirmwareVersion());
		assertArrayEquals(new byte[] { 1, 2, 3 }, eizoRead.getGeneralPurposeRawData());
		final MonitorBackupLutData lut = eizoRead.getMonitorBackupLutDataList().get(0);
		assertEquals(new LutNumber(1), lut.getNumber());
		assertEquals(2, lut.getLutRawData().length);
		assertEquals(0x0102, lut.getLutRawData()[0].intValue());
		assertEquals(0xFFFE, lut.getLutRawData()[1].intValue());
		assertEquals(Long.valueOf(480), eizoRead.getRegisterValueMap().get(RegisterIdent.BACKLIGHT_BRIGHTNESS).getValue());
		assertEquals("21030001", eizoRead.getMonitorInfo().getSerialNumber());
		// a monitor without general purpose data is backed up too
		eizo.setGeneralPurposeRawData(null);
		// A null general purpose array comes back as an empty array, not as null.
		assertEquals(0, ((EizoDtLcdBackupData) deserialize(serialize(eizo))).getGeneralPurposeRawData().length);
		// and so is a monitor that reports no working hours
		final NanaoBackupData noHours = new NanaoBackupData(new MonitorInfo(), QualityDataType.CREATE_MONITOR_BACKUP);
		// Missing working hours stay null through the round trip.
		assertNull(((NanaoBackupData) deserialize(serialize(noHours))).getMonitorInfo().getWorkingHours());

		// NanaoBackupData keeps its own LUT type. Backlight and direct matrix must survive, and
		// the list must hold only the one LUT that was added.
		final NanaoBackupData nanao = new NanaoBackupData(createMonitorInfo("77000001"),
				QualityDataType.CREATE_MONITOR_BACKUP);
		final NanaoBackupLutData nanaoLut = new NanaoBackupLutData();
		nanaoLut.setNumber(new LutNumber(3));
		nanaoLut.setBacklight(55L);
		nanaoLut.setDirectMatrix(new byte[] { 4, 5 });
		nanao.getLutDataList().add(nanaoLut);
		nanao.setActiveLutNumber(new LutNumber(3));
		final NanaoBackupData nanaoRead = (NanaoBackupData) deserialize(serialize(nanao));
		assertEquals(1, nanaoRead.getLutDataList().size());
		assertEquals(Long.valueOf(55), nanaoRead.getLutDataList().get(0).getBacklight());
		assertArrayEquals(new byte[] { 4, 5 }, nanaoRead.getLutDataList().get(0).getDirectMatrix());

		// a backup written by a newer version is refused, not misread
		final byte[] newer = serialize(eizo);
		final int versionOffset = indexOfMonitorBackupVersion(newer);
		// Index 7 is the low byte of the long, which Java object streams write big-endian, so the
		// stored version becomes 2.
		newer[versionOffset + 7] = 2;
		assertThrows(UnsupportedSerialVersionUIDException.class, () -> deserialize(newer));
	}

	@Test
	void backupsSurviveTheDatabase() {
		// Uses the shared DAO instance, so this test runs against whatever database that DAO is
		// set up for.
		final QualityDataDAO dao = QualityDataDAOBean.instance();
		final EizoDtLcdBackupData backup = createEizoDtLcdBackup("55500001");
		// After clear, the lookup is expected to return a new object, so the checks below read
		// what was stored rather than the merged instance.
		final EizoDtLcdBackupData saved = dao.merge(backup);
		dao.clear();

		// The key "dev-55500001" is the first MonitorInfo argument, which createMonitorInfo builds
		// from the serial.
		final EizoDtLcdBackupData found = dao.findNewestQualityData(EizoDtLcdBackupData.class, saved.getHostName(),
				"dev-55500001");
		assertNotSame(saved, found);
		assertEquals(saved.primaryKey(), found.primaryKey());
		assertEquals("2.15", found.getFirmwareVersion());
		assertArrayEquals(new byte[] { 1, 2, 3 }, found.getGeneralPurposeRawData());
		assertEquals("55500001", found.getMonitorInfo().getSerialNumber());
		assertEquals(1, found.getMonitorBackupLutDataList().size());
		assertArrayEquals(new byte[] { 9 }, found.getMonitorBackupLutDataList().get(0).getLutIdentifierRawData());
		assertEquals(Long.valueOf(480), found.getRegisterValueMap().get(RegisterIdent.BACKLIGHT_BRIGHTNESS).getValue());
	}

	private static MonitorInfo createMonitorInfo(final String serial) {
		// The checks rely on the first and third arguments: "dev-" plus the serial is the key the
		// database test looks up, and the serial is what getSerialNumber returns.
		return new MonitorInfo("dev-" + serial, "RX350", serial, null, "RX350", "Garrolor", 1234L, 35.5,
				MonitorTechnology.LCD, ColorType.GRAYSCALE, ColorDepth._8BIT, null, null);
	}

	private static EizoDtLcdBackupData createEizoDtLcdBackup(final String serial) {
		final EizoDtLcdBackupData data = new EizoDtLcdBackupData(createMonitorInfo(serial),
				QualityDataType.CREATE_MONITOR_BACKUP);
		data.setFirmwareVersion("2.15");
		data.setGeneralPurposeRawData(new byte[] { 1, 2, 3 });
		data.addRegisterValue(new RegisterValue<Long>(RegisterIdent.BACKLIGHT_BRIGHTNESS, 0x82, 480L,
				LongStringConverter.class));
		data.getMonitorBackupLutDataList().add(new MonitorBackupLutData(new byte[] { 9 },
				new Word[] { new Word(0x0102), new Word(0xFFFE) }, 0L, new LutNumber(1),
				true));
		return data;
	}

	/**
	 * Writes through ExternalizableWrapper inside an ObjectOutputStream; closing the stream before
	 * toByteArray flushes its buffered block data.
	 */
	private static byte[] serialize(final MonitorBackupData data) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			ExternalizableWrapper.writeExternalizableToStream(data, out);
		}
		return bytes.toByteArray();
	}

	/**
	 * The reverse of serialize; the cast expects the stream to hold a MonitorBackupData.
	 */
	private static MonitorBackupData deserialize(final byte[] data) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return (MonitorBackupData) ExternalizableWrapper.createExternalizableFromStream(in);
		}
	}

	/** Offset of the long version that MonitorBackupData writes after its quality data. */
	private static int indexOfMonitorBackupVersion(final byte[] data) {
		// the version long (1) is followed by the firmware version string "2.15"
		final byte[] marker = { 0, 0, 0, 0, 0, 0, 0, 1 };
		final byte[] text = "2.15".getBytes(Charset.forName("UTF-8"));
		// The bound keeps i plus the 8 marker bytes, the 3 header bytes and the 4 text bytes
		// inside the array, so no index below runs past its end.
		for (int i = 0; i + marker.length + text.length + 3 < data.length; i++) {
			boolean match = true;
			// match carries over into the second loop, so the text is compared only where all 8
			// marker bytes matched.
			for (int k = 0; k < marker.length && match; k++) {
				match = data[i + k] == marker[k];
			}
			for (int k = 0; k < text.length && match; k++) {
				// TC_STRING, two length bytes, then the text
				match = data[i + marker.length + 3 + k] == text[k];
			}
			if (match) {
				return i;
			}
		}
		// Fails the test when the data holds no version long followed by the firmware text.
		throw new AssertionError("version not found");
	}
}
