/*
 * Checked exception that logs the given text as an error when it is created, without storing it as
 * its message.
 */
package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.logging.LogHelper;

public class TestpatternException extends Exception {

    private static final long serialVersionUID = 5161823277345663296L;

    public TestpatternException(String ex) {
        LogHelper.error(getClass(), "TestpatternException: " + ex);
    }

}
