package com.garrolor.dt.patgen.factory;

import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.ImageBasedTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;
import com.garrolor.dt.patgen.testpattern.ImageBasedTestpattern;

/**
 * This Factory Creates a Testpattern based on a {@link TestpatternIdent} or {@link TestpatternInfo}
 *
 */

public final class TestpatternFactory {
    /**
     * Holds only static factory methods, so it is never instantiated.
     */
    private TestpatternFactory() {

    }

    /**
     * Creates a new Testpattern based on the ImageBasedTestpatternInfo
     * @param testpatternInfo the ImageBasedTestpattern param
     * @return the Testpattern
     */
    public static Testpattern createTestpattern(ImageBasedTestpatternInfo testpatternInfo) {
        // Image-based patterns are built directly from their info and are never looked up in the
        // ident map in Testpatterns.
        return new ImageBasedTestpattern(testpatternInfo);
    }

    /**
     * Creates a new Testpattern based on the TestpatternInfo param
     * @param testpatternInfo the TestpatternInfo to create the Testpattern
     * @throws IllegalArgumentException if the TestpatternInfo is not expected
     * @return the Testpattern
     */
    public static Testpattern createTestpattern(TestpatternInfo testpatternInfo) {
        // A null info matches neither instanceof check and ends in the IllegalArgumentException,
        // with "null" in the message.
        if (testpatternInfo instanceof DefaultTestpatternInfo) {
            return Testpatterns.createTestpatternFromInfo((DefaultTestpatternInfo) testpatternInfo);
        }
        if (testpatternInfo instanceof ImageBasedTestpatternInfo) {
            // The cast selects the ImageBasedTestpatternInfo overload when compiling, so this call
            // does not come back into this method.
            return createTestpattern((ImageBasedTestpatternInfo) testpatternInfo);
        }
        throw new IllegalArgumentException("Unsupported type of TestpatternInfo: " + testpatternInfo);
    }

    /**
     * Creates a new Testpattern based on the TestpatternIdent param
     * @param testpatternIdent the Identifier that represents a specific Testpattern
     * @throws IllegalArgumentException if the TestpatternIdent is not mapped to a Testpattern class
     * @return the Testpattern
     */
    public static Testpattern createTestpattern(TestpatternIdent testpatternIdent) {
        // Unmapped idents fail inside Testpatterns with an IllegalArgumentException.
        return Testpatterns.createTestpattern(testpatternIdent);
    }
}
