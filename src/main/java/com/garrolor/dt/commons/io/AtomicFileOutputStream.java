/*
 * Sends everything written to a temporary file, which is created lazily in a given directory on
 * the first write. On close, that file is renamed onto the target path, creating any missing
 * parent directories first. The rename happens only if the most recent write completed without
 * throwing; each write clears a flag before writing and sets it again afterwards. If nothing was
 * written, or the last write failed, close does not rename, so the target is left untouched.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link AtomicFileOutputStream} always renames a temporary file into file resource exchanging on close.
 */
public class AtomicFileOutputStream extends OutputStream {
    private final String tmpFileExtension;
    private final File tmpFileDirectory;
    private final File targetFile;

    /**
     * Null until the first write; getTemporaryFile creates it on demand.
     */
    private File temporaryFile;
    private OutputStream tmpStream;
    /**
     * Reflects only the last write: a write that throws leaves it false, even after earlier
     * successful writes.
     */
    private boolean writeSucceeded;

    public AtomicFileOutputStream(String tmpFileExtension, File tmpFileDirectory, File targetFile) {
        this.tmpFileExtension = tmpFileExtension;
        this.tmpFileDirectory = tmpFileDirectory;
        this.targetFile = targetFile;
    }

    /** {@inheritDoc} */
    @Override
    public final void close() throws IOException {
        // The temporary file must be closed before the rename so that all buffered bytes are on
        // disk.
        if (tmpStream != null) {
            tmpStream.close();
        }
        if (writeSucceeded) { // rename temporary file to target file
            final File targetFile = getTargetFile();
            final File targetFolder = targetFile.getParentFile();
            if (targetFolder != null && !targetFolder.exists() && !targetFolder.mkdirs()) {
                throw new IOException("Can't create directory " + targetFolder.getAbsolutePath());
            }
            final File tmpFile = getTemporaryFile();
            // If the first rename fails, for example because the target already exists, the target
            // is deleted and the rename is tried once more; a second failure throws.
            if (!tmpFile.renameTo(targetFile)) {
                LogHelper.error(this, "Error when renaming %s to %s, will perform a deletion first!",
                                tmpFile.getName(), targetFile.getName());
                targetFile.delete();
                if (!tmpFile.renameTo(targetFile)) {
                    throw new IOException("Error when renaming!");
                }
            }
            // Cleared after a successful rename, so a repeated close does not attempt the rename
            // again.
            writeSucceeded = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void write(byte[] b) throws IOException {
        writeSucceeded = false;
        getTmpStream().write(b);
        writeSucceeded = true;
    }

    /** {@inheritDoc} */
    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        writeSucceeded = false;
        getTmpStream().write(b, off, len);
        writeSucceeded = true;
    }

    /** {@inheritDoc} */
    @Override
    public final void write(int b) throws IOException {
        writeSucceeded = false;
        getTmpStream().write(b);
        writeSucceeded = true;
    }

    private File getTargetFile() {
        return this.targetFile;
    }

    private File getTemporaryFile() throws IOException {
        if (this.temporaryFile == null) {
            final File tmpFileDir = getTmpFileDirectory();
            if (!tmpFileDir.exists() && !tmpFileDir.mkdirs()) {
                throw new IOException("Can't create temporary directory " + tmpFileDir.getAbsolutePath());
            }
            // Created lazily in tmpFileDirectory on the first write. File.createTempFile needs a
            // name prefix of at least three characters and uses ".tmp" when the extension is null.
            this.temporaryFile = File.createTempFile(getTargetFile().getName(), getTmpFileExtension(),
                            getTmpFileDirectory());
        }
        return this.temporaryFile;
    }

    private File getTmpFileDirectory() {
        return this.tmpFileDirectory;
    }

    private String getTmpFileExtension() {
        return this.tmpFileExtension;
    }

    private final OutputStream getTmpStream() throws IOException {
        if (this.tmpStream == null) {
            // Opening the stream is what triggers creation of the temporary file and its
            // directory.
            this.tmpStream = new FileOutputStream(getTemporaryFile());
        }
        return this.tmpStream;
    }
}
