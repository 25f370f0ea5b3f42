package com.garrolor.dt.comm.ddc.api;

import com.garrolor.dt.comm.ddc.mdm.linux.MdmDDCLinux;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public final class LinuxDDCDeviceNameHelper {
	private LinuxDDCDeviceNameHelper() {}

	/**
	 * Returns absolute paths of writable /dev/i2c-* files, followed by the ports MdmDDCLinux
	 * reports. A new mutable list is built on every call.
	 */
	public static final List<String> detectAvailableDDCPortNames() {
		List<String> result = detectAccessibleFileNames(new File("/dev/"), "i2c-*");
		result.addAll(MdmDDCLinux.getAvailablePorts());
		return result;
	}

	/**
	 * Detects the accessible file names by wildCard comparison.
	 * 
	 * Example: For the current directory use: detectAccessibleFileNames( new File("."), "*")
	 * 
	 * @param parentDirectory
	 *            the parentDirectory to check.
	 * @param filenameWildCards
	 *            the fileNames resp. the wildcard to look for
	 * @return return the found filenames (will return a empty list if
	 *         filenameWildCards is empty as well!)
	 */
	private static final List<String> detectAccessibleFileNames(File parentDirectory, String... filenameWildCards) {
		List<String> result = new ArrayList<String>();
		if (filenameWildCards.length == 0) {
			return result;
		}

		// Only a warning, and listing still goes ahead. For a non-directory listFiles returns
		// null, which gives the empty result below.
		if (!parentDirectory.isDirectory()) {
			LogHelper.warn(LinuxDDCDeviceNameHelper.class, "%s is not a directory!", parentDirectory);
		}

		// The cast selects the FilenameFilter overload of listFiles. WildcardFileFilter implements
		// both filter interfaces, so without the cast the call is ambiguous.
		File[] potentialDDCDevices = parentDirectory.listFiles((FilenameFilter) new WildcardFileFilter(filenameWildCards));
		if (potentialDDCDevices == null) {
			return result;
		}
		for (File potentialDDCDevice : potentialDDCDevices) {

			// Files without write permission are left out, because DDC access has to write to the
			// device.
			if (!potentialDDCDevice.canWrite()) {
				LogHelper.debug(LinuxDDCDeviceNameHelper.class, "Can't write to %s", potentialDDCDevice);
				continue;
			}

			LogHelper.debug(LinuxDDCDeviceNameHelper.class, "Writing to %s is possible.", potentialDDCDevice);
			result.add(potentialDDCDevice.getAbsolutePath());
		}

		return result;
	}
}
