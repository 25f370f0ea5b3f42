/*
 * Encodes firmware with the two hires encoders and reads it back through the hires package
 * classes. It also builds Pixware zips in memory and reads them through PixwareFirmwarePackage.
 * Each test builds its own input: the hires tests from the MAIN and SECOND byte blocks, and the
 * Pixware test from an info file text and two Intel hex texts, zipped by the helpers at the
 * bottom. The temporary directory holds the hex file that the XML encoder reads by name.
 */
package com.garrolor.dt.commons.firmwareupgrade.hires;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwarePackage;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.InvalidDataFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * How firmware is packed for the update jobs: the hires update file (the plain block layout and the
 * gzip XML one) and the Pixware zip of Intel hex files with their line checksums and flasher flags.
 */
class FirmwarePackingTest {

	/**
	 * MAIN ends in a byte above 127 and SECOND is ASCII, so the two blocks differ in content and
	 * length (4 and 6 bytes), and a swapped or cut block fails the array checks.
	 */
	private static final byte[] MAIN = { 1, 2, 3, (byte) 0xC8 };
	private static final byte[] SECOND = { 'A', 'B', 'C', 'D', 'E', 'F' };

	@TempDir
	Path dir;

	@Test
	void hiresPackagesReadBothUpdateFileFormats() throws Exception {
		// The versions 2 and 15 become the text "2.015", with the minor part written as three
		// digits, and the type identifiers 5 and 7 come back as strings.
		final byte[] plain = new DefaultHiresFirmwareEncoder(FirmwareProgramType.MONITOR,
				new byte[][] { MAIN, SECOND }, Arrays.asList(2, 15), Arrays.asList(5L, 7L)).createFileData();
		final HiresFirmwarePackage monitor = new HiresFirmwarePackage(plain, "A5E1_ES03.upd", 2);
		assertEquals("2.015", monitor.getVersion());
		assertEquals(Arrays.asList("5", "7"), monitor.getTypeIdentifiers());
		assertEquals(plain.length, monitor.getFileSize());
		assertArrayEquals(MAIN, monitor.getMonitorProgram()[0]);
		assertArrayEquals(SECOND, monitor.getMonitorProgram()[1]);

		// For FPGA the four numbers form two versions, 3,7 and 1,12, shown as "3.007 - 1.012". The
		// blocks go in as SECOND then MAIN, so MAIN is block 1.
		final byte[] fpga = new DefaultHiresFirmwareEncoder(FirmwareProgramType.FPGA, new byte[][] { SECOND, MAIN },
				Arrays.asList(3, 7, 1, 12), Arrays.asList(19L)).createFileData();
		final HiresFpgaPackage fpgaPackage = new HiresFpgaPackage(fpga, "fpga.upd", 2);
		assertEquals("3.007 - 1.012", fpgaPackage.getVersion());
		assertArrayEquals(MAIN, fpgaPackage.getFpgaBlocks()[1]);

		// the gzip XML format carries text files such as hex files, by name
		final byte[] hex = ":0100000041BE\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII);
		final File file = Files.write(dir.resolve("boot.hex"), hex).toFile();
		// The XML encoder takes files rather than byte blocks, and getBootProgram must return the
		// file's bytes unchanged.
		final byte[] xml = new HiresXmlGzFirmwareEncoder(FirmwareProgramType.BOOT, new File[] { file },
				Arrays.asList(1, 4), Arrays.asList(21L, 22L)).createFileData();
		final HiresBootPackage boot = new HiresBootPackage(xml, "boot.upd");
		assertEquals("1.004", boot.getVersion());
		assertEquals(Arrays.asList("21", "22"), boot.getTypeIdentifiers());
		assertArrayEquals(hex, boot.getBootProgram());

		// a package of another program type is refused
		assertThrows(InvalidDataFormatException.class, () -> new HiresFirmwarePackage(xml, "boot.upd", 2));
	}

	@Test
	void decodedUpdateFileEqualsTheEncoderThatWroteIt() throws Exception {
		final DefaultHiresFirmwareEncoder encoder = new DefaultHiresFirmwareEncoder(FirmwareProgramType.MONITOR,
				new byte[][] { MAIN, SECOND }, Arrays.asList(2, 15), Arrays.asList(5L, 7L));
		// Decoding the encoder's own output must give an equal encoder with an equal hash code,
		// while changing only the minor version from 15 to 16 must make them unequal.
		final DefaultHiresFirmwareEncoder decoded = DefaultHiresFirmwareEncoder.createFromData(encoder.createFileData(),
				FirmwareProgramType.MONITOR, 2);
		assertEquals(encoder, decoded);
		assertEquals(encoder.hashCode(), decoded.hashCode());
		assertNotEquals(encoder, new DefaultHiresFirmwareEncoder(FirmwareProgramType.MONITOR,
				new byte[][] { MAIN, SECOND }, Arrays.asList(2, 16), Arrays.asList(5L, 7L)));
	}

	@Test
	void damagedUpdateFilesAreRefused() throws Exception {
		final byte[] plain = new DefaultHiresFirmwareEncoder(FirmwareProgramType.MONITOR,
				new byte[][] { MAIN, SECOND }, Arrays.asList(2, 15), Arrays.asList(5L)).createFileData();
		// The intact file decodes without error, so each failure below comes from the one change
		// it makes.
		DefaultHiresFirmwareEncoder.createFromData(plain, FirmwareProgramType.MONITOR, 2);

		// Both one byte short and one byte extra are refused, so the decoder checks the data
		// length exactly.
		assertThrows(InvalidDataFormatException.class, () -> DefaultHiresFirmwareEncoder
				.createFromData(Arrays.copyOf(plain, plain.length - 1), FirmwareProgramType.MONITOR, 2));
		assertThrows(InvalidDataFormatException.class, () -> DefaultHiresFirmwareEncoder
				.createFromData(Arrays.copyOf(plain, plain.length + 1), FirmwareProgramType.MONITOR, 2));
		// A copy, so plain stays intact; only byte 2 is changed, to 0x80.
		final byte[] negative = plain.clone();
		negative[2] = (byte) 0x80;
		assertThrows(InvalidDataFormatException.class,
				() -> DefaultHiresFirmwareEncoder.createFromData(negative, FirmwareProgramType.MONITOR, 2));
	}

	@Test
	void pixwarePackageListsItsHexFilesWithFlagsAndChecksums() throws Exception {
		// The names match the zip entries loader.hex and app.hex that zip() writes; File names the
		// first file and ExecuteFile names the second.
		final String inf = infFile("File = \"loader.hex\"", "ExecuteFile = \"app.hex\"");
		// The first hex line puts 01 02 03 04 at address 0x0010. Its checksum E2 is the two's
		// complement of the byte sum 04+00+10+00+01+02+03+04 = 0x1E, and 0x100 - 0x1E = 0xE2.
		final byte[] zip = zip(inf, ":0400100001020304E2\n:00000001FF\n", ":020000000A0BE9\n:00000001FF\n");
		final PixwareFirmwarePackage pkg = PixwareFirmwarePackage
				.createPackageFromInputStream(new ByteArrayInputStream(zip), "sdk2.zip");
		assertEquals("SDK2 RevE", pkg.getFirmwareType());
		// The file size is the byte count of the whole zip, not of one entry.
		assertEquals(zip.length, pkg.getFileSize());

		final List<DTHexFile> hexFiles = pkg.getHexFiles();
		assertEquals(2, hexFiles.size());
		// File: write enabled, no code execution; the last file also resets the monitor
		assertEquals(0x06, hexFiles.get(0).getFlags().intValue());
		assertEquals(0x0A, hexFiles.get(1).getFlags().intValue());
		// Flash data is indexed by address, so the four bytes at 0x0010 sit at indexes 0x10 to
		// 0x13.
		final byte[] flash = hexFiles.get(0).getFlashData();
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Arrays.copyOfRange(flash, 0x10, 0x14));
		assertArrayEquals(new byte[] { 0x0A, 0x0B }, Arrays.copyOf(hexFiles.get(1).getFlashData(), 2));

		// a line whose checksum does not match its bytes is refused
		final byte[] broken = zip(inf, ":0400100001020304E3\n:00000001FF\n", ":020000000A0BE9\n:00000001FF\n");
		// Building the package still succeeds with the bad checksum (E3 instead of E2), because
		// the hex lines are parsed only when getHexFiles is called.
		final PixwareFirmwarePackage brokenPackage = PixwareFirmwarePackage
				.createPackageFromInputStream(new ByteArrayInputStream(broken), "sdk2.zip");
		assertThrows(InvalidDataFormatException.class, brokenPackage::getHexFiles);

		// an info file naming no firmware file is no package
		assertThrows(InvalidDataFormatException.class, () -> PixwareFirmwarePackage.createPackageFromInputStream(
				new ByteArrayInputStream(zip(infFile(), "", "")), "empty.zip"));
	}

	/**
	 * Builds the info file from a type comment line and the given entries, then pads it with
	 * comment lines to at least 1200 characters, within that size range.
	 */
	private static String infFile(final String... entries) {
		final StringBuilder inf = new StringBuilder("; Firmware Type : SDK2 RevE\n");
		for (String entry : entries) {
			inf.append(entry).append('\n');
		}
		// the info file of a package has 1000 to 5000 bytes
		while (inf.length() < 1200) {
			inf.append("; comment line of the firmware package\n");
		}
		return inf.toString();
	}

	/**
	 * Writes sdk2.inf, loader.hex and app.hex as US-ASCII entries. The zip stream is closed before
	 * toByteArray so that the zip's central directory is written.
	 */
	private static byte[] zip(final String inf, final String loader, final String app) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String[] entry : new String[][] { { "sdk2.inf", inf }, { "loader.hex", loader }, { "app.hex", app } }) {
				zip.putNextEntry(new ZipEntry(entry[0]));
				zip.write(entry[1].getBytes(StandardCharsets.US_ASCII));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
