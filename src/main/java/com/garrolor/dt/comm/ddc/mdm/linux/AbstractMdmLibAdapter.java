package com.garrolor.dt.comm.ddc.mdm.linux;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public abstract class AbstractMdmLibAdapter implements MdmLibAdapter {

	/**
	 * The collection is stored as given, not copied, and getAvailablePorts returns this same
	 * instance.
	 */
	private final Collection<String> availablePorts;

	/**
	 * Creates a new instance.
	 * 
	 * @param availablePorts
	 *            the supported ports of the class, never {@code null}
	 */
	public AbstractMdmLibAdapter(final Collection<String> availablePorts) {
		Verify.notNull("availablePorts", availablePorts);
		this.availablePorts = availablePorts;
	}

	/**
	 * Reads and returns the MDM graphics info string.
	 * 
	 * @return the MDM info string or {@code null}
	 */
	protected static final String readMdmGraphicString() {
		File graphicInfoFile;
		String result;

		result = null;
		graphicInfoFile = new File("/tmp/mdmGraphic");
		if (graphicInfoFile.exists()) {
			try {
				// Trimmed so that a trailing newline in the file still allows exact name matches,
				// such as the comparison in Mdm2LibAdapter.
				result = FileUtils.readFileToString(graphicInfoFile).trim();
			} catch (final IOException e) {
				// A read failure is logged and then treated like a missing file.
				LogHelper.warn(MdmDDCLinux.class, e, "Error when reading %s", graphicInfoFile.getName());
				result = null;
			}
		}

		return result;
	}

	@Override
	public final Collection<String> getAvailablePorts() {
		return availablePorts;
	}

}
