/*
 * Quality grades from best to worst; each constructor checks that the given number equals the
 * constant's ordinal, on which comparisons depend.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.verifier.Verify;

public enum QualityClassification {
	EXCELLENT(0),
	GOOD(1),
	FAIR(2),
	POOR(3);

	private QualityClassification(final int expectedOrdinal) {
		Verify.equals("this.ordinal()", Integer.valueOf(ordinal()), "expectedOrdinal", Integer.valueOf(expectedOrdinal), IllegalArgumentException.class);
	}

}
