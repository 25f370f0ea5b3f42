/*
 * Zip archive helpers: reading every file entry of a zip stream into memory, packing a file tree
 * into a zip file at maximum compression, and deleting a directory recursively. unzip closes its
 * ZipInputStream, and with it the caller's stream, in a finally block.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("PMD.AccessorClassGeneration")
public final class ZipUtils {
    private static final int BUFFER_SIZE = 1024;

    private ZipUtils() {
    }

    public static Map<String, FileBlob> unzip(final InputStream zipFile) throws FileNotFoundException, IOException,
            IllegalArgumentException {
        Verify.notNull("zipFile", zipFile);

        final ZipInputStream zis = new ZipInputStream(zipFile);
        final Map<String, FileBlob> fileBlobs = new HashMap<>();

        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {

                final String entryName = entry.getName();
                LogHelper.info(ZipUtils.class, "Unzipping %s", entryName);

                // Directory entries carry no data and are skipped, so empty directories are absent
                // from the result.
                if (entry.isDirectory()) {
                    continue;
                }

                // the buffer grows with the data read, as the entry size in the header may be missing or wrong
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(BUFFER_SIZE);
                // Copies only the current entry: the ZipInputStream reports end of stream at the
                // entry's end until getNextEntry advances it.
                org.apache.commons.io.IOUtils.copy(zis, outputStream);
                final byte[] entryData = outputStream.toByteArray();

                final long entryTimeStamp = entry.getTime();

                // Keys are lower-cased while FileBlob keeps the original name, so entries
                // differing only in case collide and the later one replaces the earlier.
                fileBlobs.put(entryName.toLowerCase(),
                        new FileBlob(entryName, entryData, new Date(entryTimeStamp)));
            }
        } finally {
            zis.close();
        }

        return fileBlobs;
    }

    public static void zipFiles(final String source, final String target) throws IOException {
        final FileOutputStream fos = new FileOutputStream(target);
        final ZipOutputStream zipOutputStream = new ZipOutputStream(fos);
        zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
        final File srcFile = new File(source);

        // The source path is passed down unchanged so that every entry name can be made relative
        // to it.
        zipFile(srcFile.getPath(), srcFile, zipOutputStream);
        zipOutputStream.finish();
        zipOutputStream.close();
    }

    private static void zipFile(final String source, final File file, final ZipOutputStream zipOutputStream)
            throws IOException {

        if (file.isDirectory()) {
            // Recursion visits directories depth-first and adds only files, so empty directories
            // produce no entry.
            for (final File element : file.listFiles()) {
                zipFile(source, element, zipOutputStream);
            }
        } else {
            final String absPath = file.getPath();
            // Strips the source path and the separator after it: source "/data/in" and file
            // "/data/in/sub/a.txt" give the entry name "sub/a.txt".
            final String strZipEntryName = absPath.substring(source.length() + 1, absPath.length());
            final ZipEntry cpZipEntry = new ZipEntry(strZipEntryName);

            zipOutputStream.putNextEntry(cpZipEntry);

            final FileInputStream cpFileInputStream = new FileInputStream(file);

            try {
                final byte[] buffer = new byte[BUFFER_SIZE];
                int byteCount;

                while ((byteCount = cpFileInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zipOutputStream.write(buffer, 0, byteCount);
                }
                zipOutputStream.closeEntry();
            } finally {
                cpFileInputStream.close();
            }

        }
    }

    /**
     * Children are deleted first because File.delete removes only empty directories. The result
     * reports only whether path itself was deleted, and a failure on a nested directory is not
     * logged.
     */
    public static boolean deleteDir(final File path) {
        if (path.exists()) {
            for (final File file : path.listFiles()) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else if (!file.delete()) {
                    LogHelper.error(ZipUtils.class, "The file %s could not be deleted.", file.getAbsolutePath());
                }
            }
        }
        return path.delete();
    }

}
