/*
 * Backs typed property reads with a java.util.Properties table, given directly or loaded from a
 * classpath resource. Each key is the path elements joined with dots. Loading never throws: a
 * missing resource or an IOException is only logged and leaves an empty or partly filled table, so
 * getters then return their defaults.
 */
package com.garrolor.dt.commons.lang.properties.impl;

import com.garrolor.dt.commons.lang.properties.api.Path;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesBasedPropertyAccess extends AbstractPropertyAccess {

    private final Properties properties;

    /**
     * Reads the Properties via a ClassLoader
     *
     * @param classLoader
     *            which ClassLoader the properties file will be looked up
     * @param propertyFileName
     *            name of the properties file
     */

    public PropertiesBasedPropertyAccess(ClassLoader classLoader, String propertyFileName) {
        // Loading happens in a static helper because the this(...) call must come first in the
        // constructor.
        this(readPropertiesViaClassLoader(classLoader, propertyFileName));
    }

    public PropertiesBasedPropertyAccess(Properties properties) {
        super();
        this.properties = properties;
    }

    protected static final Properties readPropertiesFromInputStream(InputStream inputStream) {
        Properties toReturn = new Properties();
        try {
            // If load fails partway, the entries read before the IOException stay in the returned
            // table.
            toReturn.load(inputStream);
        } catch (IOException e) {
            LogHelper.error(PropertiesBasedPropertyAccess.class, e, "Error Reading properties from inputStream '%s'", inputStream);
        }
        return toReturn;
    }

    protected static final Properties readPropertiesViaClassLoader(ClassLoader classLoader, String propertyFileName) {
        InputStream inputStream = classLoader.getResourceAsStream(propertyFileName);
        // With a missing resource, a fresh empty table is returned, so every key reads as absent
        // and each getter yields its default.
        if (inputStream == null) {
            LogHelper.warn(PropertiesBasedPropertyAccess.class, "'%s' not found via ClassLoader '%s'", propertyFileName, classLoader);
            return new Properties();
        }
        return readPropertiesFromInputStream(inputStream);
    }

    @Override
    public final String getString(Path path, String def) {
        return properties.getProperty(pathToString(path), def);
    }

    @Override
    public final void setString(Path path, String value) {
        properties.setProperty(pathToString(path), value);
    }

    protected final String pathToString(Path path) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        StringBuilder sb = new StringBuilder();
        for (final String element : path.getElements()) {
            // A dot goes only between elements: ("a", "b", "c") becomes "a.b.c", a single element
            // stays as it is, and an empty path gives "".
            if (sb.length() > 0) {
                sb.append(".");
            }
            sb.append(element);
        }
        return sb.toString();
    }
}
