/*
 * Builds and persists a firmware package from an uploaded zip, or from an info file on disk, by
 * parsing the .inf file into key/value lines and comment lines. Each File or ExecuteFile line
 * pulls the named image into a PixwareFirmwareFile with flash flags, and the last image also gets
 * the reset flag. The first Firmware Type comment becomes the package's single type identifier.
 * The info file blob is kept, and getHexFiles parses it again so hex files come out in the order
 * the info file lists them.
 */
package com.garrolor.dt.commons.firmwareupgrade.pixware;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwarePackage;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.FileBlob;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.ResourceHelper;
import com.garrolor.dt.commons.io.ZipUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.LineIterator;

/**
 * Contains firmware updates in the Pixware format
 */
@Entity
public class PixwareFirmwarePackage extends FirmwarePackage {

	/**
	 * Contains information about a single line in the info file.
	 *
	 */
	private static class InfoFileLine {
		private final boolean comment;
		private final String key;
		private final String value;

		public InfoFileLine(String key, String value, boolean comment) {
			super();
			this.key = key;
			this.value = value;
			this.comment = comment;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public boolean isComment() {
			return comment;
		}

		/**
		 * This matches only when the comment kind agrees and the key equals theKey ignoring case.
		 * So 'file = "a.hex"' counts as a File entry, but '; File: a.hex' does not.
		 */
		public boolean isProperty(boolean inComment, String theKey) {
			if (inComment == isComment() && theKey.equalsIgnoreCase(getKey())) {
				return true;
			}
			return false;
		}

	}

	private static final long serialVersionUID = 1L;

	/**
	 * Serves both as the key of parsed comment lines and as the key of the entry readInfoFile adds
	 * for a free-standing type line.
	 */
	private static final String FIRMWARE_TYPE = "Firmware Type";
	private List<PixwareFirmwareFile> firmwareFiles;

	private FileBlob infoFile;

	/**
	 * For JPA
	 */
	@Deprecated
	protected PixwareFirmwarePackage() {
		// needed for jpa
	}

	/**
	 * The type is kept as a one-element identifier list, and a null type is stored as an empty
	 * string, which getFirmwareType then returns. The package date comes from the info file's
	 * upload date.
	 */
	private PixwareFirmwarePackage(String zipFileName, long zipFileSize, FileBlob infofile,
			List<PixwareFirmwareFile> files, String firmwareType) {

		this.infoFile = infofile;
		setDate(infoFile.getUploadDate());
		setFirmwareFiles(files);
		setFileSize(zipFileSize);
		setName(zipFileName);
		List<String> typeIdentifiers = new ArrayList<>(1);
		typeIdentifiers.add(firmwareType == null ? "" : firmwareType);
		setTypeIdentifiers(typeIdentifiers);
	}

	public static PixwareFirmwarePackage createPackageFromInputStream(InputStream inputStream, String uploadFileName)
			throws IOException, InvalidDataFormatException {

		Verify.notNull("inputStream", inputStream);

		// The whole upload is buffered so that its length becomes the package size and the same
		// bytes can be unzipped from memory.
		final byte[] data = ResourceHelper.extractStreamData(inputStream);
		final long uploadFileSize = data.length;
		final Map<String, FileBlob> files = ZipUtils.unzip(new ByteArrayInputStream(data));

		FileBlob infFile = null;
		// Takes the first entry with the exact lower-case extension "inf", in the map's iteration
		// order, and ignores any others.
		for (Map.Entry<String, FileBlob> entry : files.entrySet()) {
			if ("inf".equals(FilenameUtils.getExtension(entry.getKey()))) {
				infFile = entry.getValue();
				break;
			}
		}

		if (infFile == null) {
			throw new InvalidDataFormatException("Expected an .inf within the archive, but found none!");
		}

		// The info file size is checked against 1000 to 5000, with InvalidDataFormatException
		// given as the failure type.
		Verify.range("Filesize", 1000L, 5000L, infFile.getFileSize(), InvalidDataFormatException.class);

		String firmwareType = null;
		final List<PixwareFirmwareFile> firmwareFiles = new ArrayList<>();

		for (InfoFileLine line : readInfoFile(infFile)) {
			String lineValue = line.getValue();
			if (line.isProperty(true, FIRMWARE_TYPE)) {
				if (firmwareType == null) {
					firmwareType = lineValue;
				}
			} else if (line.isProperty(false, "File")) {
				// File entries are flashed with code execution disabled (0x02|0x04 = 0x06), while
				// ExecuteFile entries get only the flash-write flag (0x02).
				firmwareFiles.add(createPixwareFirmwareFile(readFileData(files, lineValue), lineValue,
						PixwareFlasherFlag.FLASH_WRITE_ENABLE, PixwareFlasherFlag.DISABLE_CODE_EXECUTION));
			} else if (line.isProperty(false, "ExecuteFile")) {
				firmwareFiles.add(
						createPixwareFirmwareFile(readFileData(files, lineValue), lineValue, PixwareFlasherFlag.FLASH_WRITE_ENABLE));
			}
		}
		if (firmwareFiles.size() <= 0) {
			throw new InvalidDataFormatException("No files found specified in "
					+ infFile.getFileName());
		}
		// set the last file in the list as the file that will reset the device after
		// completion.
		PixwareFirmwareFile lastFile = firmwareFiles.get(firmwareFiles.size() - 1);
		// This add relies on createPixwareFirmwareFile returning a mutable HashSet. With only one
		// listed file, that file both flashes and triggers the reset.
		lastFile.getFlasherFlags().add(PixwareFlasherFlag.RESET_AFTER_FILE_DOWNLOADED);

		return new PixwareFirmwarePackage(uploadFileName, uploadFileSize, infFile, firmwareFiles, firmwareType);
	}

	private static byte[] readFileData(Map<String, FileBlob> files, String lineValue) throws InvalidDataFormatException {
		// Entries are looked up under the lower-cased line value, so "Main.HEX" finds data only if
		// the map holds the key "main.hex".
		FileBlob fileBlob = files.get(lineValue.toLowerCase());
		if (fileBlob == null || fileBlob.getData() == null) {
			throw new InvalidDataFormatException(String.format(
					"Could not find the data in the FileBlob for INF file line %s!", lineValue));
		}
		return fileBlob.getData();
	}

	/**
	 * @param zipFileName
	 *            the original file name of the package that is uploaded. (the file name of the zip)
	 * @param zipFileSize
	 *            the original file size of the zip file.
	 * @param infoFile
	 *            the info file describing the firmware files next to it.
	 * @return a fully initialized package based on the information of the given info file.
	 * @throws InvalidDataFormatException
	 *             if the given file does not represent a pixware package.
	 */
	@Deprecated
	public static PixwareFirmwarePackage createFromInfoFile(String zipFileName, long zipFileSize, File infoFile)
			throws IOException, InvalidDataFormatException {

		Verify.range("Filesize", 1000L, 5000L, infoFile.length(), InvalidDataFormatException.class);

		File path = infoFile.getParentFile();

		final FileBlob infFileBlob = new FileBlob(infoFile);

		String firmwareType = null;
		final List<PixwareFirmwareFile> firmwareFiles = new ArrayList<>();
		for (InfoFileLine line : readInfoFile(infFileBlob)) {
			String lineValue = line.getValue();
			if (line.isProperty(false, "File")) {
				firmwareFiles.add(createPixwareFirmwareFile(
						FileUtils.readFileToByteArray(resolveListedFile(path, lineValue)), lineValue,
						PixwareFlasherFlag.FLASH_WRITE_ENABLE, PixwareFlasherFlag.DISABLE_CODE_EXECUTION));
			} else if (line.isProperty(false, "ExecuteFile")) {
				firmwareFiles.add(createPixwareFirmwareFile(
						FileUtils.readFileToByteArray(resolveListedFile(path, lineValue)), lineValue,
						PixwareFlasherFlag.FLASH_WRITE_ENABLE));
			} else if (line.isProperty(true, FIRMWARE_TYPE)) {
				if (firmwareType == null) {
					firmwareType = lineValue;
				}
			}
		}
		if (firmwareFiles.size() <= 0) {
			throw new InvalidDataFormatException("No files found specified in "
					+ infoFile);
		}
		// set the last file in the list as the file that will reset the device after
		// completion.
		PixwareFirmwareFile lastFile = firmwareFiles.get(firmwareFiles.size() - 1);
		lastFile.getFlasherFlags().add(PixwareFlasherFlag.RESET_AFTER_FILE_DOWNLOADED);

		return new PixwareFirmwarePackage(zipFileName, zipFileSize, new FileBlob(infoFile), firmwareFiles,
				firmwareType);
	}

	private static File resolveListedFile(File path, String name) throws IOException, InvalidDataFormatException {
		// Both paths are made canonical, so ".." segments are resolved before the prefix test. For
		// example, "sub/a.hex" stays inside, while "../a.hex" lands in the parent directory and is
		// rejected. A null directory falls back to the current directory.
		File base = (path == null ? new File("") : path).getCanonicalFile();
		File file = new File(path, name).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath())) {
			throw new InvalidDataFormatException(String.format(
					"File %s listed in the INF file is outside of its directory!", name));
		}
		return file;
	}

	private static PixwareFirmwareFile createPixwareFirmwareFile(byte[] fileData, String filename,
			PixwareFlasherFlag... flags)
			throws IOException {
		// Each file gets its own set, so adding the reset flag to the last file leaves the others
		// untouched, and duplicate flags collapse.
		Set<PixwareFlasherFlag> flagsSet = new HashSet<>();
		for (PixwareFlasherFlag flag : flags) {
			flagsSet.add(flag);
		}
		return new PixwareFirmwareFile(filename, fileData, flagsSet);
	}

	private static String readFirmwareTypeFromLine(String line) {
		// The key must appear after the first character, and the type is whatever follows the
		// first colon, trimmed. For example, ";Firmware Type: ABC" (no blank after the ';', so the
		// main pattern fails) has the key at index 1 and yields "ABC". A line without a colon
		// yields null.
		if (line.indexOf(FIRMWARE_TYPE) > 0) {
			String[] split = line.split(":", 2);
			if (split.length == 2) {
				return split[1].trim();
			}
		}
		return null;
	}

	private static List<InfoFileLine> readInfoFile(FileBlob fileBlob) {
		Reader reader = new InputStreamReader(new ByteArrayInputStream(fileBlob.getData()));

		LineIterator lines = new LineIterator(reader);

		// The first alternative matches 'key = "value"' lines, where the key excludes ';' and
		// surrounding blanks, so 'File = "a.hex"' gives group 2 "File" and group 3 "a.hex". The
		// second matches ';', at least one blank, then 'key: value', filling groups 5 and 6.
		Pattern pattern = Pattern.compile("(\\s*([^;]*\\S)\\s*=\\s*\"(.*)\"\\s*)|(;\\s+(.*\\S)\\s*:\\s*(.*\\S)\\s*)");

		List<InfoFileLine> list = new LinkedList<>();

		// Lines matching neither pattern are tried as a type line only until one yields a type;
		// after that they are skipped.
		String firmwareType = null;

		while (lines.hasNext()) {
			String line = lines.nextLine();
			Matcher matcher = pattern.matcher(line);

			if (matcher.matches()) {
				if (matcher.group(1) != null) {
					// key = value
					list.add(new InfoFileLine(matcher.group(2), matcher.group(3), false));
				} else if (matcher.group(4) != null) {
					// comment
					list.add(new InfoFileLine(matcher.group(5), matcher.group(6), true));
				}
			} else if (firmwareType == null) {
				// at the first place where no key value pair occurs, there
				// may be the firmware type.
				firmwareType = readFirmwareTypeFromLine(line);
				if (firmwareType != null) {
					// Stored as a comment entry, so callers find it with the same isProperty(true,
					// FIRMWARE_TYPE) check as a parsed comment.
					list.add(new InfoFileLine(FIRMWARE_TYPE, firmwareType, true));
				}
			}
		}
		LineIterator.closeQuietly(lines);
		return list;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	public List<PixwareFirmwareFile> getFirmwareFiles() {
		return firmwareFiles;
	}

	/**
	 * @return - the firmware type
	 */
	@Transient
	public String getFirmwareType() {
		// If there is more than one identifier, an error is logged and the first one is returned.
		// An empty list gives an empty string.
		if (getTypeIdentifiers().size() > 0) {
			if (getTypeIdentifiers().size() != 1) {
				// there should only be one type identifier for a package that
				// is why this case logs an error.
				LogHelper.error(this, "Package contained %s idenifiers, returning the first one!", getTypeIdentifiers()
						.size());
			}
			return getTypeIdentifiers().get(0);
		}
		return "";
	}

	@Transient
	public final List<DTHexFile> getHexFiles() throws InvalidDataFormatException {
		// Order follows the info file's lines, not the stored list. Each File or ExecuteFile line
		// takes the first stored file whose name matches ignoring case, and a line with no match
		// adds nothing.
		List<DTHexFile> hexFiles = new ArrayList<>(getFirmwareFiles().size());

		for (InfoFileLine line : readInfoFile(getInfoFile())) {
			if (line.isProperty(false, "File") || line.isProperty(false, "ExecuteFile")) {
				for (PixwareFirmwareFile fw : getFirmwareFiles()) {
					if (fw.getFileName().equalsIgnoreCase(line.getValue())) {
						hexFiles.add(fw.createHexFile());
						break;
					}
				}
			}
		}

		return hexFiles;
	}

	@OneToOne(cascade = { CascadeType.ALL })
	public FileBlob getInfoFile() {
		return infoFile;
	}

	public void setInfoFile(FileBlob infoFile) {
		this.infoFile = infoFile;
	}

	@Override
	public final boolean valueEquals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The superclass equals must pass first, then the runtime classes must match, and the two
		// file lists must be either both null or both set.
		if (!super.equals(obj)) {
			return false;
		}
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		PixwareFirmwarePackage other = (PixwareFirmwarePackage) obj;
		if (firmwareFiles == null) {
			if (other.firmwareFiles != null) {
				return false;
			}
		} else if (other.firmwareFiles == null) {
			return false;
		}

		// Containment is checked from this side only, using the files' equals, so the other
		// package may hold extra files and still compare equal.
		for (PixwareFirmwareFile firmwareFile : getFirmwareFiles()) {
			if (!other.getFirmwareFiles().contains(firmwareFile)) {
				return false;
			}
		}
		return true;
	}

	protected void setFirmwareFiles(List<PixwareFirmwareFile> firmwareFiles) {
		this.firmwareFiles = firmwareFiles;
	}

}
