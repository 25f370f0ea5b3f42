package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.commons.io.FileUtils;

/**
 * Helps to find classes.
 */
public final class ClassFinder {

	/**
	 * Extension filter for FileUtils.listFiles when scanning directories; given without a leading
	 * dot.
	 */
	private static final String[] FILE_EXTENSIONS = { "class" };

	/** Is set to true, if we a running in the jboss environment */
	private static boolean jbossEnvironment = true;

	/**
	 * Should not be used.
	 */
	private ClassFinder() {
		// No need for instantiation
	}

	/**
	 * Find classes matching the lookup parameter in libraries that were loaded into the system by the JBoss class
	 * loader.
	 * 
	 * @param lookup
	 *            a class that all implementations have in common
	 * @param <T>
	 *            type parameter of the lookup class
	 * @return a set of all classes exiting in the loaded libraries that match the lookup parameter
	 */
	public static <T> Set<Class<? extends T>> findClasses(final Class<T> lookup) {
		// jbossEnvironment is static and reset to true on every call. Only an
		// IllegalStateException from the MBean lookup below clears it. Any other failure there
		// leaves it true and skips the classpath fallback, so an empty set is returned.
		Set<Class<? extends T>> foundClasses = new HashSet<Class<? extends T>>();
		jbossEnvironment = true;

		try {
			MBeanServer server = JBossMBeanServerLocator.locateJBoss();
			ObjectName name = new ObjectName("smfitact.dt.garrolor.com:loader=smfitact");
			// Each URL of the loader is scanned with url.getFile(), the path part of the URL, as
			// either a directory or a jar.
			URL[] urls = (URL[]) server.getAttribute(name, "URLs");
			for (URL url : urls) {
				try {
					// An I/O failure on one URL is logged and the remaining URLs are still
					// scanned.
					foundClasses.addAll(findClasses(lookup, url.getFile()));
				} catch (IOException e) {
					LogHelper.error(ClassFinder.class, e, "failed or interrupted I/O operations");
				}
			}
		} catch (IllegalStateException e) {
			/*
			 * If we get this exception, we are probably not running inside an jboss environment.
			 */
			LogHelper.info(ClassFinder.class, e, "Probably not running in an jboss environment");
			jbossEnvironment = false;
		} catch (MalformedObjectNameException e) {
			LogHelper.error(ClassFinder.class, e, "The format of the string does not correspond to a valid ObjectName");
		} catch (NullPointerException e) {
			LogHelper.error(ClassFinder.class, e, "an object is required -there is null object");
		} catch (AttributeNotFoundException e) {
			LogHelper.error(ClassFinder.class, e, "The specified attribute does not exist or cannot be retrieved");
		} catch (InstanceNotFoundException e) {
			LogHelper.error(ClassFinder.class, e, "The specified MBean does not exist in the repository");
		} catch (MBeanException e) {
			LogHelper.error(ClassFinder.class, e, "MBean Server Exception");
		} catch (ReflectionException e) {
			LogHelper.error(ClassFinder.class, e, "MBean Server Exception");
		}

		/*
		 * If we are not running inside an jboss environment, look up the target/classes folder below the basedir, or
		 * all libraries of the classpath if no basedir is set. Do not execute this part in the jboss case.
		 */
		if (!jbossEnvironment) {
			// The basedir property takes precedence. When it is set, only basedir/target/classes
			// is scanned and java.class.path is ignored.
			String baseDir = System.getProperty("basedir");
			if (baseDir == null) {
				String classPath = System.getProperty("java.class.path");
				String pathSeparator = System.getProperty("path.separator");
				List<String> classPathEntries = new ArrayList<String>();
				// Entries are split on the platform path separator. Repeated entries are dropped
				// so each location is scanned once.
				StringTokenizer st = new StringTokenizer(classPath, pathSeparator);
				while (st.hasMoreTokens()) {
					String fileName = st.nextToken();
					if (!classPathEntries.contains(fileName)) {
						classPathEntries.add(fileName);
					}
				}
				for (String classPathEntry : classPathEntries) {
					try {
						// Entries that are neither a directory nor a .jar are skipped with a
						// warning by findClasses(Class, File).
						foundClasses.addAll(findClasses(lookup, classPathEntry));
					} catch (IOException e) {
						LogHelper.error(ClassFinder.class, e, "failed or interrupted I/O operations");
					}
				}
			} else {
				try {
					foundClasses.addAll(findClasses(lookup, baseDir + "/target/classes"));
				} catch (IOException e) {
					LogHelper.error(ClassFinder.class, e, "failed or interrupted I/O operations");
				}
			}

		}

		return foundClasses;
	}

	/**
	 * Find classes implementing a specific interface.
	 * 
	 * @param lookup
	 *            the implemented interface to look for
	 * @param fileNames
	 *            list with all file names to look in
	 * @param <T>
	 *            type parameter
	 * @return list with all classes found that implement the given interface
	 */
	public static <T> Set<Class<T>> findClasses(final Class<T> lookup, final Collection<String> fileNames) {
		// Names are paths relative to a classes root or jar root. Each one that passes the filters
		// is loaded and checked against lookup.
		Set<Class<T>> classes = new HashSet<Class<T>>();

		for (String filename : fileNames) {
			// This tests for "class" without a dot, so the substring below always removes the last
			// six characters.
			if (filename.endsWith("class")) { // make sure we are looking at a class file

				/*
				 * Skip generated code from jboss and other libraries
				 */
				if (filename.indexOf("eizo") != -1) {

					// remove all endings from location to get a class name
					String className = filename.substring(0, filename.length() - ".class".length());
					// Both separators become dots, e.g. "WEB-INF/classes/com/garrolor/a/Foo.class"
					// turns into "WEB-INF.classes.com.eizo.a.Foo" and then "com.garrolor.a.Foo".
					className = className.replace('/', '.');
					className = className.replace('\\', '.');

					String warPattern = "WEB-INF.classes.";
					String jarPattern = ".jar.";

					// If code is from a war, we have to remove '/WEB-INF/classes/' from the prefix
					if (className.indexOf(warPattern) > -1) {
						int warStart = className.indexOf(warPattern);
						className = className.substring(warStart + warPattern.length());
					}

					// If code is in a jar, we have to remove everything up to the jar name
					if (className.indexOf(jarPattern) > -1) {
						// Everything through the first ".jar." is cut, e.g. "lib.x.jar.com.eizo.B"
						// gives "com.garrolor.B".
						int jarStart = className.indexOf(jarPattern);
						className = className.substring(jarStart + jarPattern.length());
					}

					try {
						// initialize=false loads the class without running its static
						// initializers. The context class loader decides which classes are
						// visible.
						Class<?> foundClass = Class.forName(className, false, Thread.currentThread()
								.getContextClassLoader());

						/*
						 * Only consider classes that are
						 * <ul>
						 * <li>not interfaces,</li>
						 * <li>implement the lookup interface or extend the lookup class and</li>
						 * <li>are not abstract</li>
						 * </ul>
						 */
						if (!foundClass.isInterface() && lookup.isAssignableFrom(foundClass)
								&& !Modifier.isAbstract(foundClass.getModifiers())) {
							LogHelper.info(ClassFinder.class, "Class found: " + className);
							// This unchecked cast holds because isAssignableFrom was checked just
							// above.
							classes.add((Class<T>) foundClass);
						}

					} catch (ClassNotFoundException e) {
						// Load failures are caught per class. One broken class is logged and does
						// not stop the scan of the rest.
						LogHelper.warn(ClassFinder.class, "Could not find class for class name " + className
								+ " at location " + filename);
					} catch (UnsatisfiedLinkError e) {
						LogHelper.error(ClassFinder.class, "Unsatified link error for class " + className);
					} catch (NoClassDefFoundError e) {
						LogHelper.error(ClassFinder.class, "No class definition found for class " + className);
					} catch (ExceptionInInitializerError e) {
						LogHelper.error(ClassFinder.class, "Exception in initializer for class " + className);
					}

				}
			}
		}

		return classes;
	}

	/**
	 * Find classes in a given location (file or directory).
	 * 
	 * @param lookup
	 *            the implemented interface to look for
	 * @param location
	 *            path pointing to either a jar file or a directory
	 * @param <T>
	 *            type parameter of the class to look for
	 * @return list with all classes found that implement the lookup interface/extend the lookup class
	 * @throws IOException
	 *             thrown in case of errors accessing the given location
	 */
	public static <T> Set<Class<T>> findClasses(final Class<T> lookup, final File location) throws IOException {
		// Returns an empty set for a location that is neither a directory nor a .jar file.
		Set<Class<T>> classes = new HashSet<Class<T>>();

		/*
		 * If the location is a directory, look for all class files in this directory and its subfolders. If it is a
		 * file, expect it to be a jar file.
		 */
		if (location.isDirectory()) {
			Collection<File> classFiles = FileUtils.listFiles(location, FILE_EXTENSIONS, true);
			List<String> classFileNames = new ArrayList<String>();
			for (File classFile : classFiles) {
				// The substring below strips the root plus one separator, e.g. root "/a/classes"
				// and file "/a/classes/com/garrolor/X.class" give "com/garrolor/X.class".
				String relativePath = classFile.getPath();

				// remove location part from complete file name
				// the result is the path as Class.forName expects it
				relativePath = relativePath.substring(location.getPath().length() + 1);

				classFileNames.add(relativePath);
			}

			classes = findClasses(lookup, classFileNames);

			return classes;
		}

		// we found the location as a jar file
		if (location.getName().endsWith(".jar")) {
			// The JarFile opened here is handed to the jar overload, which scans its entries.
			JarFile jarFile = new JarFile(location);
			try {
				classes = findClasses(lookup, jarFile);
			} finally {
				jarFile.close();
			}
		} else {
			LogHelper.warn(ClassFinder.class, "Skipping search location " + location.getPath());
		}

		return classes;
	}

	/**
	 * Find classes in a jar file.
	 * 
	 * @param lookup
	 *            the implemented interface to look for
	 * @param jarFile
	 *            jar file to look in
	 * @param <T>
	 *            type parameter
	 * @return list with all classes found that implement the lookup interface/extend the lookup class
	 */
	public static <T> Set<Class<T>> findClasses(final Class<T> lookup, final JarFile jarFile) {

		Set<String> fileNames = new HashSet<String>();

		// find all class files that are inside the jar file. Ignore dirs and all other files.
		for (Enumeration<JarEntry> jarEntries = jarFile.entries(); jarEntries.hasMoreElements();) {
			JarEntry jarEntry = jarEntries.nextElement();
			// Jar entry names always use '/' separators, which findClasses(Class, Collection)
			// turns into dots.
			if (jarEntry.isDirectory())
				continue;

			String entryName = jarEntry.getName();
			if (entryName.endsWith(".class")) {
				fileNames.add(entryName);
			}
		}

		return findClasses(lookup, fileNames);
	}

	/**
	 * Find classes in a given location (file or directory).
	 * 
	 * @param lookup
	 *            the implemented interface to look for
	 * @param fileName
	 *            the path pointing to either a jar file or a directory
	 * @param <T>
	 *            type parameter
	 * @return the found classes that implement the lookup interface/extend the lookup class
	 * @throws IOException
	 *             thrown in case of errors accessing the given location
	 */
	public static <T> Set<Class<T>> findClasses(final Class<T> lookup, final String fileName) throws IOException {
		return findClasses(lookup, new File(fileName));
	}
}
