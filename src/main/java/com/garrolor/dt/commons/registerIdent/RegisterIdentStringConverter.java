/*
 * Turns a RegisterIdent into the text from its name() and reads that text back through
 * RegisterIdent.valueOf, sharing one lazily created instance.
 */
package com.garrolor.dt.commons.registerIdent;

import com.garrolor.dt.commons.converter.StringConverter;

/**
 * A {@link StringConverter} for {@link RegisterIdent}s.
 * 
 * 
 */
public final class RegisterIdentStringConverter implements StringConverter<RegisterIdent> {

    private static final long serialVersionUID = 1L;
    private static RegisterIdentStringConverter instance;

    /**
     * Gets the singleton instance of this class.
     * 
     * @return a {@link RegisterIdentStringConverter}
     */
    public synchronized static RegisterIdentStringConverter instance() {
        // Because the method is synchronized, threads that call it first at the same time get one
        // shared instance instead of each creating their own.
        if (instance == null) {
            instance = new RegisterIdentStringConverter();
        }
        return instance;
    }

    @Override
    public String convertToString(RegisterIdent registerIdent) {
        // A null argument fails here with a NullPointerException.
        return registerIdent.name();
    }

    @Override
    public RegisterIdent createFromString(String string) {
        return RegisterIdent.valueOf(string);
    }
}
