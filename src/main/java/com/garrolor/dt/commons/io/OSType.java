/*
 * Identifies the host operating system from the os.name system property and gives each constant a
 * fixed numeric id that fromId looks up. detect matches lowercase substrings in a fixed order and
 * throws when none match. getMajorVersion parses os.version split at dots and returns -1 when any
 * component is not an integer.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;

public enum OSType {
    /**
     * Ids are explicit and differ from the ordinals; fromId searches by these numbers, so changing
     * one changes what a stored id maps to.
     */
    LINUX(1), MACOSX(3), SOLARIS(2), WINDOWS(0);

    public static OSType detect() throws UnknownOSTypeException {
        String osName = System.getProperty("os.name").toLowerCase();
        // Checks run in this order, so a name containing "win" resolves to WINDOWS before the
        // later tests are tried.
        if (osName.indexOf("win") >= 0) {
            return OSType.WINDOWS;
        } else if (osName.indexOf("linux") >= 0) {
            return OSType.LINUX;
        } else if (osName.indexOf("sunos") >= 0) {
            return OSType.SOLARIS;
        } else if (osName.startsWith("mac os x")) {
            return OSType.MACOSX;
        } else {
            throw new UnknownOSTypeException(new StringBuilder().append("os.name ").append(osName)
                    .append(" is unknown! Could not detect OSType!").toString());
        }
    }

    /**
     * Linear scan over the four constants; e.g. fromId(3) returns MACOSX, and fromId(4) throws.
     */
    public static OSType fromId(int id) throws IllegalArgumentException {
        for (OSType osType : OSType.values()) {
            if (osType.getId() == id) {
                return osType;
            }
        }
        throw new IllegalArgumentException(new StringBuilder().append("Unknown OSType-ID: ").append(id).toString());
    }

    public static int getMajorVersion() {
        int[] versionArray = getVersionArray();
        // E.g. os.version "10.0.19045" gives 10, while "5.15.0-91-generic" fails on "0-91-generic"
        // and yields -1.
        if (versionArray == null || versionArray.length < 1) {
            return -1;
        }
        return versionArray[0];
    }

    public static String getOSName() {
        return System.getProperty("os.name");
    }

    private static int[] getVersionArray() {
        // The argument is a regex, so the dot is escaped to split on a literal period.
        String[] versionStrings = System.getProperty("os.version").split("\\.");
        int[] result = new int[versionStrings.length];
        int resultIndex = 0;
        for (String versionString : versionStrings) {
            try {
                result[resultIndex] = Integer.parseInt(versionString);
                resultIndex++;
            } catch (NumberFormatException e) {
                LogHelper.error(OSType.class,
                        new StringBuilder().append("could not parse versionString ").append(versionString).append(": ")
                                .append(e).toString());
                // Any component that fails to parse discards the whole array instead of returning
                // the part parsed so far.
                return null;
            }
        }
        return result;
    }

    private final int id;

    private OSType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isLinux() {
        return equals(LINUX);
    }

    public boolean isMacOsX() {
        return equals(MACOSX);
    }

    public boolean isSolaris() {
        return equals(SOLARIS);
    }

    /**
     * Covers only LINUX and SOLARIS; MACOSX is not counted here.
     */
    public boolean isUnix() {
        if (isLinux() || isSolaris()) {
            return true;
        }
        return false;
    }

    public boolean isWindows() {
        return equals(WINDOWS);
    }
}
