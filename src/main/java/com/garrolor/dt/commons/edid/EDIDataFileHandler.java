/*
 * Converts EDID byte arrays to and from a text format with a '#' header, a commented description
 * of the decoded EDIData, and then its hex string. Reading drops comment and blank lines and
 * checks the first remaining line against the accepted headers. It then parses the text as hex,
 * then as tab-separated hex, and otherwise keeps the file bytes as they are. The result must be
 * exactly Constants.EDID_SIZE bytes long.
 */
package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

public class EDIDataFileHandler implements DataFilehandler<byte[]> {

	@Override
	public final byte[] getDataStringAsByteArray(final byte[] _data) throws IOException {
		final Calendar cal = Calendar.getInstance();
		final StringBuffer buffer = new StringBuffer();
		buffer.append(String.format("# EDID-HexFile, generated %s \n", cal.getTime()));
		buffer.append("# (prefix comment-lines with a '#') \n");
		buffer.append("#                                          \n");

		final EDIData edid = new EDIData(_data);
		String line;
		// Prefixing each description line with '#' makes the reader skip it as a comment.
		BufferedReader reader = new BufferedReader(new StringReader(edid.toString()));
		while ((line = reader.readLine()) != null) {
			buffer.append("#" + line + "\n");
		}
		buffer.append(edid.getHexString());
		return buffer.toString().getBytes();
	}

	@Override
	public final byte[] readFromFile(final File _file) throws IOException, InvalidDataFormatException {
		// Reads the whole file into memory and delegates, so file and in-memory input share one
		// parsing path.
		final byte[] filedata = FileUtils.readFileToByteArray(_file);

		return this.readFromFileData(filedata);
	}

	public final byte[] readFromFileData(final byte[] filedata) throws IOException, InvalidDataFormatException {
		Verify.notNull("data", filedata);

		final BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(filedata)));

		final StringBuilder stringBuilder = new StringBuilder();
		String str = "";
		while ((str = br.readLine()) != null) {
			// Empty lines and lines starting with '#' or a space are skipped, so indented lines
			// count as comments too.
			if (str.equals("") || str.charAt(0) == '#' || str.charAt(0) == ' ' || str.charAt(0) == '\n') {
				continue;
			}

			// Only the first kept line is checked. It must start, ignoring case, with the
			// space-separated or tab-separated header, or match the third pattern from its second
			// character on. Any other first line is rejected before parsing.
			if (stringBuilder.length() == 0
				&& !str.regionMatches(true, 0, "00 ff ff ff ff ff ff 00", 0, "00 ff ff ff ff ff ff 00".length())
				&& !str.regionMatches(true, 0, "00\tff\tff\tff\tff\tff\tff\t00", 0, "00\tff\tff\tff\tff\tff\tff\t00".length())
				&& !str.regionMatches(true, 1, "\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D", 0, "\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D".length())) {
				throw new InvalidDataFormatException("No valid EDID file.");
			}

			stringBuilder.append(str + "\n");
		}
		final String all = stringBuilder.toString();
		byte[] edid;

		// first try the default hex format, then tab separated values, else use the raw file data
		try {
			edid = Converter.toByteArrayFromHexString(all).clone();
		} catch (final NumberFormatException e) {
			try {
				edid = Converter.toByteArrayFromHexString(all, null, null, "\t");
			} catch (final NumberFormatException e1) {
				// The untouched bytes still face the size check below, so they are kept only if
				// their count is exactly right.
				edid = filedata;
			}
		}

		if (edid.length != Constants.EDID_SIZE) {
			throw new InvalidDataFormatException("No valid EDID file");
		}

		return edid;
	}

	@Override
	public final void writeToFile(final File _file, final byte[] _data) throws IOException {
		final Calendar cal = Calendar.getInstance();
		final FileWriter writer = new FileWriter(_file);
		// The finally block closes the writer even when describing or writing the EDID throws.
		try {
			writer.write(String.format("# EDID-HexFile, generated %s \n", cal.getTime()));
			writer.write("# (prefix comment-lines with a '#') \n");
			writer.write("# \n");

			final EDIData edid = new EDIData(_data);
			String line;
			BufferedReader reader = new BufferedReader(new StringReader(edid.toString()));
			while ((line = reader.readLine()) != null) {
				writer.write("#" + line + "\n");
			}
			writer.write(edid.getHexString());
		} finally {
			writer.close();
		}
	}
}
