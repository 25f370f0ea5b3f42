/*
 * Exercises FileAccess and EgdBackupDataAccess on real files in a per-test temporary directory. A
 * backup object is saved to a created file, loaded back and read through the data access class,
 * which returns the monitor type, serial, notes and a formatted date. Files that are not
 * serialized backups load as null, and reading from a missing path fails with a file-access
 * reason. The last test covers how a target path becomes a temporary name while the target exists,
 * and how rename and delete finish the write.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The backup file the bridge writes and reads: its round trip, what the host reads from it, the
 * rejection of foreign files, and the temporary names used while a backup is written.
 */
class BackupFileTest {

	/**
	 * The field is not static, so each test gets a fresh directory and the temporary-name test
	 * starts with no existing backup.
	 */
	@TempDir
	Path dir;

	@Test
	void backupDataComesBackFromItsFile() throws Exception {
		final MonitorInfo monitorInfo = new MonitorInfo();
		monitorInfo.setType("DSC3012");
		monitorInfo.setSerialNumber("HXB1000778");
		monitorInfo.setWorkingHours(1200L);
		monitorInfo.setMonitorColorType(ColorType.COLOR);
		final EizoDtLcdBackupData backup = new EizoDtLcdBackupData(monitorInfo, QualityDataType.CREATE_MONITOR_BACKUP);
		// A fixed instant lets the expected date string be computed from the same value.
		final Date date = new Date(1_700_000_000_000L);
		backup.setDate(date);
		backup.setNotes("before calibration");
		backup.setGeneralPurposeRawData(new byte[] { 1, 2, 3 });
		backup.setMonitorBackupLutDataList(new ArrayList<>());

		final File file = dir.resolve("monitor.ser").toFile();
		// the file must exist before it is written
		assertThrows(IOException.class, () -> FileAccess.saveBackupDataToFile(file, backup));
		FileAccess.createFile(file);
		FileAccess.saveBackupDataToFile(file, backup);

		final EizoDtLcdBackupData loaded = (EizoDtLcdBackupData) FileAccess.loadBackupDataFromFile(file);
		assertArrayEquals(new byte[] { 1, 2, 3 }, loaded.getGeneralPurposeRawData());
		final EgdBackupDataAccess access = new EgdBackupDataAccess(file.getPath());
		assertEquals("DSC3012", access.getMonitorName());
		assertEquals("HXB1000778", access.getMonitorSerialNumber());
		assertEquals("before calibration", access.getComment());
		// SimpleDateFormat uses the JVM's default time zone, so the expected string is built with
		// the same ISO 8601 pattern rather than written as fixed text.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date), access.getCreatedDate());
	}

	@Test
	void filesWithoutTheBackupMarkerAreNotRead() throws Exception {
		final File foreign = dir.resolve("foreign.ser").toFile();
		// This object stream holds only a long and a class name, not what the loader expects, and
		// it must load as null rather than throw.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
			out.writeLong(2);
			out.writeObject(EizoDtLcdBackupData.class.getName());
		}
		assertNull(FileAccess.loadBackupDataFromFile(foreign));
		final File notSerialized = dir.resolve("plain.ser").toFile();
		// A plain DataOutputStream file has no object stream header at all, and it also loads as
		// null.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(notSerialized))) {
			out.writeUTF("no backup");
		}
		assertNull(FileAccess.loadBackupDataFromFile(notSerialized));

		// Reading from a path that does not exist fails with reason FILE_ACCESS.
		final BackupRestoreException missing = assertThrows(BackupRestoreException.class,
				() -> new EgdBackupDataAccess(dir.resolve("missing.ser").toString()).getMonitorName());
		assertEquals(BackupRestoreException.Reason.FILE_ACCESS, missing.getReason());
	}

	@Test
	void anExistingBackupIsWrittenUnderADatedTemporaryName() throws Exception {
		final String target = dir.resolve("backup.ser").toString();
		// While the target does not exist, the temporary path is the target itself.
		assertEquals(target, FileAccess.getTempFilePath(target));

		Files.writeString(Path.of(target), "old");
		final String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		final String temp = FileAccess.getTempFilePath(target);
		// Once the target exists, the name gains a suffix with today's yyyyMMdd before .ser.
		assertEquals(dir.resolve("backup_RadiCS" + day + ".ser").toString(), temp);
		Files.writeString(Path.of(temp), "new");
		// When that dated name is taken too, _0 is appended before the extension.
		assertEquals(dir.resolve("backup_RadiCS" + day + "_0.ser").toString(), FileAccess.getTempFilePath(target));

		// the finished temporary file replaces the old backup
		assertTrue(FileAccess.renameFile(temp, target));
		assertEquals("new", Files.readString(Path.of(target)));
		assertFalse(new File(temp).exists());
		// renameFile has already moved the temporary file away, yet deleteFile on that missing
		// path still returns true.
		assertTrue(FileAccess.deleteFile(temp));
	}
}
