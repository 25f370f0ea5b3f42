package com.garrolor.dt.patgen.idents;

import com.garrolor.dt.commons.io.FileBlobDAOBean;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.patgen.testpattern.ImageBlob;

/**
 * Utility class that is able to import {@link TestpatternInfo}s from previous SMfit Total Care.
 *
 */
public final class TestpatternInfoImporter {

	private TestpatternInfoImporter() {
		;
	}

	/**
	 * Imports a {@link TestpatternInfo} that has been serialized with SMfit Total Care v1.0.
	 * 
	 * @param userDefinedTestpattern flag that indicates if the corresponding testpattern is defined by image
	 */
	public static TestpatternInfo importFromRelease1Dot0(final String identifier, final Boolean userDefinedTestpattern) {
		// Null and empty identifiers both yield null before any lookup.
		if (identifier == null || "".equals(identifier)) {
			LogHelper.warn(TestpatternInfoImporter.class, "identifier should not be null or empty -> will return null.");
			return null;
		}

		// A null flag counts as false. The name is then tried as an enum constant first, and an
		// unknown name falls through to the image lookup. A true flag goes straight to the image
		// lookup.
		if (userDefinedTestpattern == null || !userDefinedTestpattern.booleanValue()) {
			try {
				return new DefaultTestpatternInfo(TestpatternIdent.valueOf(identifier));
			} catch (final IllegalArgumentException e) {
				LogHelper.warn(TestpatternInfoImporter.class, e,
						"Could not get valueOf %s as TestpatternIdent -> Will try userdefined");
			}
		}

		// Looked up by file name, which matches ImageBasedTestpatternInfo's identifier.
		final ImageBlob imageBlob = FileBlobDAOBean.instance().findByFileName(ImageBlob.class, identifier);
		if (imageBlob == null) {
			LogHelper.warn(TestpatternInfoImporter.class,
					"Could not import the JobSetting stored from a previous SMfit Total Care version");
			return null;
		}
		return new ImageBasedTestpatternInfo(imageBlob);
	}
}
