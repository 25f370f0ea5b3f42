/*
 * Entry point for reading a quality file: the constructor hands the file to the base class, and
 * each read call builds a new CQualityStorage from the base class's archive reader.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.AbstractCompatibilityReader;
import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

import java.io.File;
import java.io.IOException;

public final class CQualityStorageReader extends AbstractCompatibilityReader {

    public CQualityStorageReader(final File qualityFile) throws IOException {
        super(qualityFile);
    }

    @Override
    public CQualityStorage read() throws ExtractException {
        final CQualityStorage storage = new CQualityStorage();
        final CArchiveReader archiveReader = this.getArchiveReader();
        // Set before storage.read, so it is already in place for every nested read that call
        // starts.
        archiveReader.setSerializedObjectsPackage("com.garrolor.dt.commons.carchive.qualityClasses");
        storage.read(archiveReader);
        return storage;
    }

}
