package com.garrolor.dt.patgen.api;

import com.garrolor.dt.patgen.idents.TestpatternInfo;

/**
 * Patterns draw only through ExtGraphics, so the generator decides where the output goes.
 */
public interface Testpattern {

    /**
     * Clones the current testpattern.
     *
     * @return a clone of this testpattern
     */
    Testpattern clone();

    /**
     * Draws the testpattern.
     *
     * @param g
     *            ExtGraphics reference
     */
    void draw(ExtGraphics g);

    /**
     * Gets the testpattern info.
     *
     * @return the testpattern info
     */
    TestpatternInfo getTestpatternInfo();

    /**
     * The flag the pattern reports for color correction.
     */
    boolean useColorCorrection();

}
