/*
 * Reads and writes string properties in a java.util.prefs.Preferences node, with typed reads
 * inherited from the converter-based base class. Keys are built from the path elements, each
 * prefixed with '/'.
 */
package com.garrolor.dt.commons.lang.properties.impl;

import com.garrolor.dt.commons.lang.properties.api.Path;

import java.util.prefs.Preferences;

public class PreferencesBasedPropertyAccess extends AbstractPropertyAccess {

    private final Preferences preferences;

    public PreferencesBasedPropertyAccess(Preferences preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    public final void setString(Path path, String value) {
        preferences.put(pathToString(path), value);
    }

    @Override
    public final String getString(Path path, String def) {
        return preferences.get(pathToString(path), def);
    }

    /**
     * ("a", "b") becomes "/a/b", and a path with no elements gives "". A null path throws instead
     * of reaching the Preferences node.
     */
    protected final String pathToString(Path path) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        StringBuilder sb = new StringBuilder();
        for (final String element : path.getElements()) {
            sb.append("/");
            sb.append(element);
        }
        return sb.toString();
    }
}
