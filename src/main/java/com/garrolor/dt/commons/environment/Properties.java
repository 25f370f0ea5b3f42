package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class contains helper methods to retrieve configuration properties.
 *
 */
@Deprecated
public final class Properties {

    /**
     * This is the live system property object. Values loaded from the file become JVM-wide system
     * properties, and they replace any -D values with the same key.
     */
    private static final java.util.Properties PROPERTIES = System.getProperties();

    static {
        /* Set default property file name */
        StringBuilder propName = new StringBuilder(String.valueOf(System.getProperty("jboss.server.home.dir")));
        // String.valueOf turns a missing jboss.server.home.dir into the text "null", so the
        // default path becomes "null/conf/smfitact.properties".
        propName.append("/conf/smfitact.properties");

        /* Get property file name. If it's not provided use the default name. */
        String propFilename = System.getProperty("propertyfile", propName.toString());
        // Setting -Dpropertyfile to an empty string skips loading the file altogether.
        if ((propFilename != null) && (!"".equals(propFilename))) {
            try {
                FileInputStream filestream = new FileInputStream(propFilename);
                try {
                    PROPERTIES.load(filestream);
                } finally {
                    // The stream is closed even when load() throws.
                    filestream.close();
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file is not fatal. Only command-line and other system properties
                // remain available.
                LogHelper.info(Properties.class,
                        "Properties file %s does not exist! Will only have command line properties.",
                        new File(propFilename).getAbsolutePath());
            } catch (IOException ioe) {
                LogHelper.error(Properties.class, ioe, "IOException while processing properties file %s! Will only "
                        + "have command line properties", new File(propFilename).getAbsolutePath());
            }
        }
    }

    private Properties() {
        // utility class
    }

    /**
     * Get the value of a property of type Double array. If there isn't any value for this property, the defaultValues
     * will be used.
     * 
     * @param section name of the property section (e.g. debug.props)
     * @param type name of the property type (e.g. adjustment)
     * @param property name of the property
     * @param defaultValues values to be used if no property is defined
     * @return an array of the values of the property in the order they are defined.
     */
    @Deprecated
    public static double[] getDoubleArrayProperty(String section, String type, String property, double[] defaultValues) {
        String propString = getProperty(section, type, property);
        double[] result = null;
        String[] doubleStringArray = null;
        // Lookup falls back from section.type.property to section.type before the defaults are
        // used.
        if (propString == null) {
            if (defaultValues != null) {
                // The caller's array is returned itself, not a copy.
                result = defaultValues;
            } else {
                result = new double[0];
            }
        } else {
            // split property value into array
            doubleStringArray = propString.split(",");

            // get values from array
            result = new double[doubleStringArray.length];
            // Values are split on commas without trimming. An empty value "" splits into one empty
            // element, and Double.parseDouble("") throws NumberFormatException.
            for (int i = 0; i < doubleStringArray.length; i++) {
                result[i] = Double.parseDouble(doubleStringArray[i]);
            }
        }

        return result;
    }

    /**
     * Get the value of a property of type Double. If there isn't any value for this property, the defaultValue will be
     * used.
     * 
     * @param section name of the property section (e.g. debug.props)
     * @param type name of the property type (e.g. adjustment)
     * @param property name of the property
     * @param defaultValue value to be used if no property is defined
     * @return a Double
     */
    @Deprecated
    public static double getDoubleProperty(String section, String type, String property, double defaultValue) {
        double dblValue = defaultValue;
        // A present but malformed value throws NumberFormatException rather than falling back to
        // defaultValue.
        if (isPropertyPresent(section, type, property)) {
            dblValue = Double.parseDouble(getProperty(section, type, property));
        } else if (isPropertyPresent(section, type, null)) {
            dblValue = Double.parseDouble(getProperty(section, type, null));
        }
        return dblValue;
    }

    /**
     * Get the value of a property of type Integer array. If there isn't any value for this property, the defaultValues
     * will be used.
     * 
     * @param section name of the property section (e.g. debug.props)
     * @param type name of the property type (e.g. adjustment)
     * @param property name of the property
     * @param defaultValues values to be used if no property is defined
     * @return an array of the values of the property in the order they are defined.
     */
    @Deprecated
    public static int[] getIntArrayProperty(String section, String type, String property, int[] defaultValues) {
        String propString = getProperty(section, type, property);
        int[] result = null;
        String[] intStringArray = null;
        if (propString == null) {
            if (defaultValues != null) {
                result = defaultValues;
            } else {
                result = new int[0];
            }
        } else {
            // split property value into array
            intStringArray = propString.split(",");

            // get values from array
            result = new int[intStringArray.length];
            // Integer.parseInt does not accept surrounding spaces, so "1, 2" throws
            // NumberFormatException on " 2".
            for (int i = 0; i < intStringArray.length; i++) {
                result[i] = Integer.parseInt(intStringArray[i]);
            }
        }

        return result;
    }

    /**
     * Get the value of a property of type Integer. If there isn't any value for this property, the defaultValue will be
     * used.
     * 
     * @param section name of the property section (e.g. debug.props)
     * @param type name of the property type (e.g. adjustment)
     * @param property name of the property
     * @param defaultValue value to be used if no property is defined
     * @return an Integer
     * 
     */
    @Deprecated
    public static int getIntProperty(String section, String type, String property, int defaultValue) {
        int intValue = defaultValue;
        if (isPropertyPresent(section, type, property)) {
            // A present but malformed value throws NumberFormatException rather than falling back
            // to defaultValue.
            intValue = Integer.parseInt(getProperty(section, type, property));
        } else if (isPropertyPresent(section, type, null)) {
            intValue = Integer.parseInt(getProperty(section, type, null));
        }
        return intValue;
    }

    /**
     * Obtain a property that is given on the command line (as -D).
     * 
     * @param name The name of the property.
     * @param defaultValue The default value if no property is present.
     * @param mustExist If this parameter is set to true, an exception will be thrown if property is missing.
     * @return The property or default value.
     * @throws RuntimeException If the parameter mustExist was set to true and the property was not found.
     */
    @Deprecated
    public static String getProperty(String name, String defaultValue, boolean mustExist) throws RuntimeException {
        String p = PROPERTIES.getProperty(name, defaultValue);

        // With mustExist set, an empty value is treated the same as a missing one.
        if (mustExist && (p == null || "".equals(p))) {
            throw new RuntimeException("You must set the property " + name + "! (-D" + name + "=xxx)");
        }

        return p;
    }

    /**
     * Get the value of a property. If there isn't any value for this property, the value without the property part of
     * the key is used.
     * 
     * @param section name of the property section (e.g. debug.props, adjustment)
     * @param type name of the property type (e.g. DDC2Bi)
     * @param property name of the property
     * @return String property value or null if no property is defined
     */
    @Deprecated
    public static String getProperty(String section, String type, String property) {
        // For example, ("debug.props", "adjustment", "x") looks up "debug.props.adjustment.x"
        // first, then "debug.props.adjustment".
        String p = PROPERTIES.getProperty(formatKey(section, type, property));
        if (p != null) {
            return p;
        } else {
            return PROPERTIES.getProperty(formatKey(section, type, null));
        }
    }

    /**
     * Check if a property is given on the command line (as -D).
     * 
     * @param name The name of the property
     * @return True = the property is present, False = the property is NOT present
     */
    @Deprecated
    public static boolean isPropertyPresent(String name) {
        // A key that is present with an empty value still counts as present.
        return PROPERTIES.containsKey(name);
    }

    /**
     * Check if a property is given in the attribute file.
     * 
     * @param section name of the property section (e.g. debug.props)
     * @param type name of the property type (e.g. adjustment)
     * @param property name of the property
     * @return True = the property is present, False = the property is NOT present
     */
    @Deprecated
    public static boolean isPropertyPresent(String section, String type, String property) {
        // A null or empty property name checks only the two-part key section.type.
        if ((property != null) && (!"".equals(property))) {
            return isPropertyPresent(section + "." + type + "." + property);
        } else {
            return isPropertyPresent(section + "." + type);
        }
    }

    /*
     * Format the property accessors for internal use. If property is provided the formatedKey will be: section.type.property else formatedKey will
     * be: section.type
     */
    @Deprecated
    private static String formatKey(String section, String type, String property) {
        if ((property != null) && (!"".equals(property))) {
            return section + "." + type + "." + property;
        } else {
            return section + "." + type;
        }
    }
}
