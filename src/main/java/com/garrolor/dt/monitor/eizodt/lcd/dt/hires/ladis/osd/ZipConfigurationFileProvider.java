package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd;

import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Default implementation for the configuration file provider in a zip-file. This provider
 * manages the configuration files and ensures their accessibility by the different
 * bitmap configurations.
 */
public class ZipConfigurationFileProvider implements ConfigurationFileProvider {
  /**
   * The backing zip-file
   */
  private final ZipFile file;
  
  /**
   * Constructs a new ZipConfigurationFileProvider.
   * 
   * @param zipFilename The filename of the backing zip-file
   * @throws IOException If an I/O error occurs.
   */
  public ZipConfigurationFileProvider(String zipFilename) throws IOException {
    // The zip stays open until close(), and every stream handed out reads from it.
    file = new ZipFile(zipFilename);
  }
  
  /**
   * Closes the file. Needs to called whenever the provider is not needed anymore.
   * 
   * @throws IOException If an I/O error occurs.
   */
  public final void close() throws IOException {
    // After this, getFileInputStream fails, because the ZipFile rejects access once closed.
    getFile().close();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final InputStream getFileInputStream(String filename) throws IOException {
    // Only the name is used for lookup. A name that is not in the archive makes getInputStream
    // return null.
    ZipEntry entry = new ZipEntry(filename);
    Verify.notNull("Entry for file " + filename, entry, IOException.class);
    return getFile().getInputStream(entry);
  }
  
  /**
   * Gets the backing zip-file.
   * 
   * @return The backing zip-file
   */
  private ZipFile getFile() {
    return file;
  }
}
