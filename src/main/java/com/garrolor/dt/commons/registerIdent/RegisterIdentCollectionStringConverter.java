package com.garrolor.dt.commons.registerIdent;

import com.garrolor.dt.commons.converter.CollectionStringConverter;

/**
 * A {@link CollectionStringConverter} for {@link RegisterIdent}s.
 * 
 * 
 */
public final class RegisterIdentCollectionStringConverter extends CollectionStringConverter<RegisterIdent> {

    private static final long serialVersionUID = 1L;
    private static RegisterIdentCollectionStringConverter instance;

    /**
     * Private constructor.
     */
    private RegisterIdentCollectionStringConverter() {
        // Each element is converted by the shared RegisterIdentStringConverter singleton, so
        // single idents and collections use the same string form.
        super(RegisterIdentStringConverter.instance());
    }

    /**
     * Gets the singleton instance of this class.
     * 
     * @return a {@link RegisterIdentCollectionStringConverter}
     */
    public synchronized static RegisterIdentCollectionStringConverter instance() {
        // Created lazily on first call; the synchronized method keeps two threads from building
        // separate instances.
        if (instance == null) {
            instance = new RegisterIdentCollectionStringConverter();
        }
        return instance;
    }
}
