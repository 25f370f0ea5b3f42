package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.lang.InetAddressUtils;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.properties.DTProperties;
import com.garrolor.dt.commons.properties.PropertyKey;

import java.io.File;
import java.net.URL;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides environment information.
 */
public final class Env {

    /**
     * The different release types.
     */
    public enum ReleaseType {

        /**
         * Default type.
         */
        DEFAULT,

        /**
         * GE edition.
         */
        GE,

        /**
         * MDM edition.
         */
        MDM,

        /**
         * MDM LMM edition.
         */
        LMM,

        /**
         * MDM 1E edition.
         */
        MDM_1E,

        /**
         * MDM 1GE edition.
         */
        MDM_1GE,

        /**
         * Toyon edition.
         */
        TOYON
    }

    /**
     * ReleaseType.
     */
    private static ReleaseType releaseType;

    /**
     * All members are static, so instances are never needed.
     */
    private Env() {
        // hidden constructor
    }

    /**
     * @return the architecture
     */
    public static String getArchitecture() {
        return System.getProperty("os.arch");
    }

    /**
     * EARName
     * @return name of EAR where this JAR is included
     */
    public static String getEARName() {
        // The URL of this class file reveals the archive it was loaded from.
        final String resource = Env.class.getSimpleName() + ".class";
        final URL url = Env.class.getResource(resource);
        if (url == null) {
            /* should never happen */
            assert false;
            return "";
        } else {
            // Takes the first path segment ending in ".ear/". For example
            // ".../app.ear/lib/x.jar!/..." gives "app".
            final Pattern pattern = Pattern.compile("/([^/]+)\\.ear/");
            final Matcher matcher = pattern.matcher(url.getPath());
            if (matcher.find()) {
                return matcher.group(1);
            } else {
                // Returns an empty string rather than null when not running inside an EAR.
                LogHelper.info(Env.class, "Cannot determine EAR name: this is true in unit tests.");
                return "";
            }
        }
    }

    /**
     * @return the file.separator system property, which is "/" on Linux, and "\" on Windows
     */
    public static String getFileSeparator() {
        return System.getProperty("file.separator");
    }

    /**
     * @return the host's inet address of this JVM (IPv4 or IPv6)
     */
    public static String getHostAddress() {
        return InetAddressUtils.getLocalHostAddress();
    }

    /**
     * @return host name
     */
    public static String getHostname() {
        return InetAddressUtils.getLocalHostName();
    }

    /**
     * @return JBoss server home directory
     */
    public static String getJbossServerDirectory() {
        return System.getProperty("jboss.server.home.dir");
    }
    /**
     * @return the user home directory of this JVM
     */
    public static String getUserHomeDirectory() {
        return System.getProperty("user.home");
    }
    /**
     * @return JBoss server temp directory
     */
    public static String getJbossServerTmpDirectory() {
        return System.getProperty("jboss.server.temp.dir");
    }

    /**
     * @return the line.separator system property, which is "\n" on Linux, and "\r\n" on Windows
     */
    public static String getLineSeparator() {
        return System.getProperty("line.separator");
    }

    /**
     * @return MDM version information
     */
    public static final String getMdmVersionInfo() {
        // Fixed constant, independent of the "version" bundle read by getProductVersion.
        return "A01I";
    }

    /**
     * @return OS name
     */
    public static String getOsName() {
        return System.getProperty("os.name");
    }
    /**
     * @return OS version (concrete value is OS dependent)
     */
    public static String getOsVersionString() {
        return System.getProperty("os.version");
    }

    /**
     * @return the path.separator system property, which is ":" on Linux, and ";" on Windows
     */
    public static String getPathSeparator() {
        return System.getProperty("path.separator");
    }

    /**
     * @return product build
     */
    public static String getProductBuild() {
        return MessageFormat.getMessageFromBundle("version", "build");
    }

    /**
     * @return product name
     */
    public static String getProductName() {
        return MessageFormat.getMessageFromBundle("version", "name");
    }

    /**
     * @return product version
     */
    public static String getProductVersion() {
        return MessageFormat.getMessageFromBundle("version", "version");
    }

    /**
     * @return release type
     */
    public static ReleaseType getReleaseType() {
        // Lazy cache without synchronization. Concurrent first calls may both compute, but they
        // get the same value.
        if (releaseType == null) {
            releaseType = determineReleaseType();
        }
        return releaseType;
    }
    /**
     * @return the SMfitMon driver path
     */
    public static String getSMfitMonDriverPath() {
        // If jboss.server.home.dir is unset, string concatenation yields "null/data/driver". The
        // DRIVER_PATH property overrides this default.
        final String defaultDriverPath = Env.getJbossServerDirectory() + File.separator + "data" + File.separator
                + "driver";
        return DTProperties.getProperty(PropertyKey.SMfitMon.DRIVER_PATH, null, defaultDriverPath);
    }

    /**
     * @return the default time zone id of server
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * @return the default temporary file directory
     * @see #getJbossServerTmpDirectory
     */
    public static String getTmpFolder() {
        // Falls back to the JVM temp directory when the JBoss temp property is unset or empty.
        final String tmpFolder = getJbossServerTmpDirectory();
        if ((tmpFolder == null) || (tmpFolder.length() == 0)) {
            return System.getProperty("java.io.tmpdir");
        }
        return tmpFolder;
    }

    /**
     * @return the username of the user who started this JVM
     */
    public static boolean isActuateOnlyPlaceholderNeverUsed() {
        // Always returns false.
        return false;
    }

    /**
     * @return the username of the user who started this JVM
     */
    public static String getUsername() {
        return System.getProperty("user.name");
    }

    /**
     * @return true if the system property smfit.startup is "install", otherwise false
     */
    public static boolean isActuateOnly() {
        // Only the exact, case-sensitive value "install" counts. An unset property gives false.
        return "install".equals(System.getProperty("smfit.startup"));
    }

    /**
     * Always DEFAULT. getReleaseType caches the result.
     */
    private static final ReleaseType determineReleaseType() {
        return ReleaseType.DEFAULT;
    }
}
