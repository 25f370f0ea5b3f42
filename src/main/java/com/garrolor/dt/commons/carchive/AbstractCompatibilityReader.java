/*
 * Base for readers that load a whole file into memory and decode it through one CArchiveReader
 * owned by the instance. The constructor reads the bytes and builds that reader. Subclasses
 * implement read() and pull data through getArchiveReader(), whose position advances with every
 * read, so their reads must follow the file's layout in order.
 */
package com.garrolor.dt.commons.carchive;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Basic class to implement common methods for all implementations handling CArchive compatibility.
 *
 */
public abstract class AbstractCompatibilityReader {

  /** Reader to read all states */
  private final CArchiveReader archiveReader;

  /**
   * Constructor
   *
   * @param fileToOpen
   *          file to open
   * @throws IOException
   *           in case an I/O problem during reading occurs
   */
  public AbstractCompatibilityReader(final File fileToOpen) throws IOException {
    // read byte array from file
    final byte[] byteStream = FileUtils.readFileToByteArray(fileToOpen);
    // The file is read completely here, so an I/O failure surfaces in the constructor rather than
    // in read(); the reader starts at the first byte.
    this.archiveReader = new CArchiveReader(byteStream);

    LogHelper.debug(this, "Inititalising file " + fileToOpen);
  }

  /**
   * Reads a file compatible to specified CArchive.
   *
   * @return read data corresponding to this reader
   * @throws ExtractException
   *           in case of corrupt data is occurred
   */
  public abstract Object read() throws ExtractException;

  /**
   * For more details see {@link #archiveReader}.
   *
   * @return {@link #archiveReader}.
   */
  protected final CArchiveReader getArchiveReader() {
    return archiveReader;
  }

}
