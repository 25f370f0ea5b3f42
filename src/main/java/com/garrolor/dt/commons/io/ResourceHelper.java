package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public final class ResourceHelper {

	private ResourceHelper() {
		// No constructor for utility class
	}

	/**
	 * The stream is closed after reading, also when reading fails.
	 */
	public static byte[] extractResourceContent(Class<?> resourceClass, String suffix)
			throws IOException {
		InputStream inputStream = getInputStream(resourceClass, suffix);
		return extractStreamData(inputStream);
	}

	/**
	 * If <code>suffix</code> starts with '.' it is used as class resource (example:
	 * .some.property) and the name of <code>resourceClass</code> is used as filename prefix.
	 * Otherwise, the name (or path) of the complete resource must be provided using
	 * <code>suffix</code> (example: "Configuration.that"). If the resource is a plain file, its
	 * path is returned directly; otherwise it is copied to the system temp location and marked for
	 * deletion on exit. Older copies of the resource in the temp location are deleted first.
	 * 
	 * @param resourceClass
	 *            class located in same package as resource
	 * @param suffix
	 *            name suffix or name for resource
	 * @return absolute path of resource
	 * @throws IOException
	 *             if resource cannot be access or if file cannot be create
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "OBL_UNSATISFIED_OBLIGATION", justification = "outputStream is closed in ResourceHelper.copyAndClose()")
	public static String extractResourcePath(Class<?> resourceClass, String suffix)
			throws IOException {
		URL url = getUrl(resourceClass, suffix);
		if (null == url) {
			throw new IOException(String.format(
					"Can't get URL for resource class %s and suffix %s!",
					resourceClass.getSimpleName(), suffix));
		}
		// A resource that is already a plain file is used in place, and nothing is copied or
		// deleted.
		if ("file".equals(url.getProtocol())) {
			return FileUtils.toFile(url).getAbsolutePath();
		}
		// A leading '.' means the simple class name is prepended, as in getUrl.
		boolean useClassName = suffix.startsWith(".", 0);
		String tmpFolder = System.getProperty("java.io.tmpdir");
		// Earlier copies are removed before the new one is written, so repeated runs do not pile
		// up files in the temp folder.
		deleteOldResourceFiles(tmpFolder, resourceClass, suffix);
		String filename;
		if (useClassName) {
			// The millisecond timestamp gives every extraction a new name, e.g.
			// Foo_<millis>.properties.
			filename = tmpFolder + File.separator + resourceClass.getSimpleName() + "_"
					+ System.currentTimeMillis() + suffix;
		} else {
			filename = tmpFolder + File.separator + new File(suffix).getName();
		}
		File tmpResourceFile = new File(filename);
		// This is registered before writing, so the file is also removed on exit if the copy below
		// fails.
		tmpResourceFile.deleteOnExit();

		FileOutputStream outputStream = new FileOutputStream(tmpResourceFile);
		int size = copyAndClose(url.openStream(), outputStream);
		LogHelper.info(ResourceHelper.class, "Created temporary resource file: %s (%s bytes)",
				tmpResourceFile.getAbsolutePath(), Integer.valueOf(size));

		return tmpResourceFile.getAbsolutePath();
	}

	public static byte[] extractStreamData(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		copyAndClose(inputStream, outputStream);
		return outputStream.toByteArray();
	}

	public static InputStream getInputStream(Class<?> resourceClass, String suffix)
			throws IOException {
		URL url = getUrl(resourceClass, suffix);
		if (null == url) {
			throw new IOException("Resource not found: " + suffix);
		}

		return url.openStream();
	}

	public static URL getUrl(Class<?> resourceClass, String suffix) {
		String filename;
		// Class Foo with ".properties" looks up "Foo.properties" in Foo's package. Other names go
		// to Class.getResource unchanged, so a leading '/' resolves from the classpath root. The
		// result is null when nothing is found.
		boolean useClassName = suffix.startsWith(".", 0);
		if (useClassName) {
			filename = resourceClass.getSimpleName() + suffix;
		} else {
			filename = suffix;
		}
		return resourceClass.getResource(filename);
	}

	/**
	 * Closes the output first, then the input, and both are closed even if the copy or the first
	 * close throws. IOUtils.copy returns -1 for more than Integer.MAX_VALUE bytes.
	 */
	private static int copyAndClose(InputStream inputStream, OutputStream outputStream)
			throws IOException {
		try {
			try {
				return IOUtils.copy(inputStream, outputStream);
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	private static void deleteOldResourceFiles(String directory, Class<?> resourceClass,
			String suffix) {
		File dir = new File(directory);
		// For a class suffix this matches names like Foo*.properties, which includes the
		// timestamped copies made above.
		FileFilter filter = new WildcardFileFilter(resourceClass.getSimpleName() + "*" + suffix);
		File[] files = dir.listFiles(filter);
		for (File file : files) {
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e) {
				LogHelper.warn(ResourceHelper.class,
						"Could not delete resource file: %s! Will retry next time! (error was %s)",
						file.getAbsolutePath(), e.getMessage());
			}
		}
	}
}
