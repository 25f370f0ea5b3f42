package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;

/**
 * List of supported OS architectures.
 */
public enum OSArchitecture {

    ALPHA,
    ARM,
    POWER_PC,
    SPARC,
    X86_32,
    X86_64;

    /**
     * @return the detected OS architecture
     * @throws UnsupportedOSTypeException if the OS architecture cannot be detected
     * @throws UnsupportedOSArchitectureException if the OS architecture cannot be detected
     */
    public static OSArchitecture detect() throws UnsupportedOSTypeException {
        // os.arch reports the JVM's bitness, not the OS's. Querying Windows directly keeps a
        // 32-bit JVM on 64-bit Windows reported as X86_64.
        if (OSType.detect() == OSType.WINDOWS) {
            // on Windows the system bit width is determined via PlatformFunctionsWindows
            if (PlatformFunctionsWindows.is64BitWindows()) {
                return X86_64;
            } else {
                return X86_32;
            }
        } else {
            return detectFromEnv();
        }
    }

    /**
     * Determines the operating system architecture from the os.arch system property.
     * @return operating system architecture
     * @throws UnsupportedOSArchitectureException if the architecture is unknown
     */
    private static OSArchitecture detectFromEnv() throws UnsupportedOSTypeException {
        final String architecture = Env.getArchitecture().toLowerCase();
        // Order matters: "x86_64" also contains "x86", so the 64-bit tests must run first.
        if (architecture.contains("x86_64") || architecture.contains("amd64") || architecture.contains("x64")) {
            return X86_64;
        } else if (architecture.contains("i386") || architecture.contains("i486") || architecture.contains("i586")
                || architecture.contains("i686") || architecture.contains("x86")) {
            return X86_32;
        } else if (architecture.contains("ppc") || architecture.contains("powerpc")) {
            return POWER_PC;
        } else if (architecture.contains("sparc")) {
            return SPARC;
        } else if (architecture.contains("arm")) {
            return ARM;
        } else if (architecture.contains("alpha")) {
            return ALPHA;
        } else {
            // detect declares only UnsupportedOSTypeException, so this exception must be unchecked
            // or a subtype of it. Values such as "aarch64" match no test and end here.
            throw new UnsupportedOSArchitectureException("Unknown architecture (os.arch=" + architecture + ")");
        }
    }

}
