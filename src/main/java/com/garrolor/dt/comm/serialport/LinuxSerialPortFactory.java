package com.garrolor.dt.comm.serialport;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Implementation searching the directory {@code /dev/} to find all writable {@link File}s that start with {@code
 * ttyS}, {@code ttyp} or {@code ttyUSB}, plus those returned by {@link #getUserdefinedPortNames()}, and keeping only
 * the accessible ones.
 * 
 */
public class LinuxSerialPortFactory extends AbstractSerialPortFactory {

  @Override
  protected final List<String> detectAvailableSerialPortNames() {
    List<String> portWildcards = new ArrayList<String>();
    portWildcards.add("ttyS*");
    portWildcards.add("ttyp*");
    portWildcards.add("ttyUSB*");

    // find serial ports
    List<String> foundDeviceNames = findPortNames("/dev/", portWildcards);
    // remove wrong Filenames
    Iterator<String> filenameIterator = foundDeviceNames.iterator();
    while (filenameIterator.hasNext()) {
      String currentDeviceName = filenameIterator.next();
      // Keeps only the prefix followed by digits, matched against the absolute path. For example,
      // /dev/ttyS0 and /dev/ttyUSB12 stay, while /dev/ttyS0.lock is dropped; a bare /dev/ttyS also
      // stays.
      if (!currentDeviceName.matches(".*/tty((p)|(S)|(USB))[0-9]*")) {
        filenameIterator.remove();
      }
    }
    // add userdefined serial port devicenames to the list of all
    // serial ports
    foundDeviceNames.addAll(findPortNames("/dev/", getUserdefinedPortNames()));

    // test connectivity
    filenameIterator = foundDeviceNames.iterator();
    // Each candidate is probed through commIsAccessible, and those that fail are dropped. This
    // runs on every detection.
    while (filenameIterator.hasNext()) {
      String currentDeviceName = filenameIterator.next();
      SerialPortSetting serialPortSetting = new SerialPortSetting(currentDeviceName);
      if (!commIsAccessible(serialPortSetting)) {
        filenameIterator.remove();
      }
    }

    return foundDeviceNames;
  }

  /**
   * Finds all writable Files in the given directory that match one of the given {@code portWildcards}.<br>
   * The result is a list of absolute filenames (i.e. given with full path from root).
   * 
   * @param deviceDirectory
   *                            the device directory where the search is applied
   * @param portWildcards
   *                            the wildcards used for searching: e.g. {@code com*}
   * @return the found file names
   */
  private List<String> findPortNames(String deviceDirectory, List<String> portWildcards) {
    List<String> filenames = new ArrayList<String>();

    // With no wildcards, the method returns before the directory is listed at all.
    if (portWildcards.isEmpty()) {
      return filenames;
    }

    File deviceDir = new File(deviceDirectory);
    for (File file : deviceDir.listFiles((FilenameFilter) new WildcardFileFilter(portWildcards))) {
      // Only files writable by this process are kept. Absolute paths are returned, which the tty
      // pattern check depends on.
      if (file.canWrite()) {
        filenames.add(file.getAbsolutePath());
      }
    }
    return filenames;
  }

  /**
   * Provides the wildcards of user defined serial port device files; currently an empty List.
   * 
   * @return the user defined port names
   */
  private List<String> getUserdefinedPortNames() {
    List<String> userdefinedDeviceNames = new ArrayList<String>();

    return userdefinedDeviceNames;
  }

}
