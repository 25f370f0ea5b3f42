package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.collections.HashSetMultiHashMap;
import com.garrolor.dt.commons.collections.MultiMap;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.IOException;

/**
 * This class handles loading library files which are using the Java Native
 * Interface (JNI).
 * 
 */
public final class JNILoader {
    /**
     * Holds class and suffix pairs, recorded only after a load succeeds. One class can be recorded
     * under several suffixes.
     */
    private static MultiMap<Class<?>, String, ?> loadedJniLibraries = new HashSetMultiHashMap<Class<?>, String>();

    private JNILoader() {

    }

    /**
     * Checks if the library was loaded for the class.
     * 
     * @param jniClass
     *            The class which uses the library.
     * @return True if the library is loaded for this class.
     */
    public static boolean isLibraryLoaded(Class<?> jniClass) {
        return isLibraryLoaded(jniClass, getOSSuffix());
    }

    /**
     * Checks if the library was loaded for this class with the specified
     * arch/OS suffix.
     * 
     * @param jniClass
     *            The class which uses the library.
     * @param archOrOsSuffix
     *            The arch/OS suffix.
     * @return True if the library is loaded for this class.
     */
    public static boolean isLibraryLoaded(Class<?> jniClass, String archOrOsSuffix) {
        return loadedJniLibraries.contains(jniClass, archOrOsSuffix);
    }

    /**
     * Loads the native library named after the class.
     * 
     * @param jniClass
     *            The class which will be using the library.
     */
    public static void loadLibrary(Class<?> jniClass) {
        loadLibrary(jniClass, getOSSuffix());
    }

    /**
     * Loads the native library named after the class and records it under
     * the given suffix.
     * 
     * @param jniClass
     *            The class which will be using the library.
     * @param archOrOsSuffix
     *            The OS and/or arch suffix.
     */
    public static void loadLibrary(Class<?> jniClass, String archOrOsSuffix) {
        try {
            // UnsatisfiedLinkError is not caught here and reaches the caller. An IOException is
            // only logged, and with assertions off the call returns normally.
            sysLoadLibrary(jniClass, archOrOsSuffix);
        } catch (IOException exception) {
            LogHelper.fatal(jniClass, exception, "error fatal failed or  interrupted I/O operations");
            assert false;
        }
    }

    /**
     * Tries to load the native library named after the class.
     * 
     * @param jniClass
     *            The class which will be using the library.
     * @return Returns status when loading library.
     */
    public static boolean tryLoadLibrary(Class<?> jniClass) {
        return tryLoadLibrary(jniClass, getOSSuffix());
    }

    /**
     * Tries to load the native library named after the class and records it
     * under the given suffix.
     * 
     * @param jniClass
     *            The class which will be using the library.
     * @param archOrOsSuffix
     *            The OS and/or arch suffix.
     * @return true if the library could be loaded
     */
    public static boolean tryLoadLibrary(Class<?> jniClass, String archOrOsSuffix) {
        // A library that cannot be found or linked gives false instead of an error.
        try {
            sysLoadLibrary(jniClass, archOrOsSuffix);
            return true;
        } catch (IOException exception) {
            return false;
        } catch (UnsatisfiedLinkError error) {
            return false;
        }
    }

    private static String getArchitectureIdent() {
        String arch = System.getProperty("os.arch");
        // x86_64 and amd64 share one name, ppc is rejected, and every other architecture is
        // treated as i386.
        if (arch.equalsIgnoreCase("x86_64")) {
            return "x86_64";
        }
        if (arch.equalsIgnoreCase("amd64")) {
            return "x86_64";
        }
        if (arch.startsWith("ppc")) {
            throw new UnsupportedOSTypeException("loadLibrary does not support Arch " + arch + "!");
        }
        return "i386";
    }

    private static String getOSSuffix() {
        switch (OSType.detect()) {
            case LINUX:
                return "." + getArchitectureIdent() + ".so";
            case MACOSX:
                return "." + getArchitectureIdent() + ".dylib";
            case WINDOWS:
                return ".dll";
            default:
                // Also reached from isLibraryLoaded and the one-argument load methods on any other
                // system.
                throw new UnsupportedOSTypeException("loadLibrary does not support OS " + OSType.getOSName() + "!");
        }
    }

    private static void sysLoadLibrary(Class<?> jniClass, String osSuffix) throws IOException {
        // System.loadLibrary adds the platform prefix and extension, so on 64-bit Linux a class
        // Foo loads libFoo.x86_64.so. The suffix argument only keys the record.
        if (OSType.detect().equals(OSType.WINDOWS)) {
            System.loadLibrary(jniClass.getSimpleName());
        } else {
            System.loadLibrary(jniClass.getSimpleName() + "." + getArchitectureIdent());
        }
        // Recorded only after the load returns, so a failed load leaves isLibraryLoaded false.
        loadedJniLibraries.add(jniClass, osSuffix);
    }

}
