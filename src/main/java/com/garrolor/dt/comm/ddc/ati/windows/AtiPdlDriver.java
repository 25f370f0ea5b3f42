package com.garrolor.dt.comm.ddc.ati.windows;

import com.garrolor.dt.comm.ddc.ati.AtiDeviceConfiguration;
import com.garrolor.dt.comm.ddc.ati.AtiDriver;
import com.garrolor.dt.comm.ddc.ati.DitherState;
import com.garrolor.dt.commons.environment.PlatformFunctionsWindows;
import com.garrolor.dt.commons.environment.SetupFunctionsException;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The <code>AtiPdlDriver</code> accesses the low level ATI PDL driver library.<br>
 * This driver library access is only supported on Windows XP and earlier.
 * 
 */
public final class AtiPdlDriver implements AtiDriver {

  /** Maximum allowed length for ddc buffers. */
  private static final int MAXIMUM_DDC_BUFFER_SIZE = 255;

  static {
    // If loading fails, isNativeLibraryLoaded reports false and isAvailable returns false. Nothing
    // throws at class initialisation.
    JNILoader.tryLoadLibrary(AtiPdlDriver.class);
  }

  /**
   * Creates a new AtiPdlDriver.
   */
  public AtiPdlDriver() {

    // This is checked only when assertions are enabled. Otherwise construction succeeds and the
    // first native call fails with a link error.
    assert isNativeLibraryLoaded() : "the native library for " + AtiPdlDriver.class + "was not loaded.";
  }

  /**
   * Determines whether the ATI driver library can be accessed.
   * The drivers for Windows Vista and later are not supported by this interface.
   * 
   * @return true if its access is possible, false otherwise.
   */
  public static boolean isAvailable() {

    // This must come first so jniCheckForDLL is never called without the library loaded.
    if (!isNativeLibraryLoaded()) {
      return false;
    }

    // major version 6 and above is Vista or later
    if (PlatformFunctionsWindows.getWindowsOsVersionInfo().getMajorVersion() >= 6) {
      return false;
    }

    try {
      // Any ResourceException from the presence check counts as unavailable and is not passed on.
      jniCheckForDLL();
      return true;
    } catch (ResourceException e) {
      return false;
    }
  }

  /** @return true if native method can called, otherwise false */
  private static boolean isNativeLibraryLoaded() {

    return JNILoader.isLibraryLoaded(AtiPdlDriver.class);
  }

  /** Checks whether the ATI driver library is present. */
  private static native void jniCheckForDLL() throws ResourceException;

  /**
   * {@inheritDoc}
   * <p>
   * Does nothing, since AtiPdlDriver does not use resources which have to be closed
   */
  @Override
  public final void close() {

    // do nothing
  }

  /**
   * {@inheritDoc}
   * <p>
   * Note: The read and write in one communication must done atomic otherwise
   * a new read and write will be invoke before the read data are received
   * all data.
   */
  @Override
  public final synchronized void ddcReadWrite(
    AtiDeviceConfiguration configuration,
    byte[] writeBuffer,
    byte[] readBuffer) throws ResourceException {

    // The method is synchronized so one write and its read finish before another exchange on this
    // driver starts. All native calls are serialised on the same instance.
    jniReadWrite(configuration.getDriverIndex(), configuration.getDisplayIndex(), writeBuffer, readBuffer);
  }

  /**
   * {@inheritDoc}
   * <p>
   * For more information regarding the indices used in this method, refer to the SDK documentation of
   * <ul>
   * <li>EnumDisplayDevices</li>
   * </ul>
   */
  @Override
  public final synchronized Collection<AtiDeviceConfiguration> getDeviceConfigurations() throws ResourceException {

    Collection<AtiDeviceConfiguration> configurations = new ArrayList<>();
    try {

      // Driver indices are walked from 0 upward. The loop ends only when enumDisplayDevices throws
      // SetupFunctionsException, caught below, and everything collected up to then is returned.
      int driverIndex = 0;
      while (true) {
        SetupFunctionsWindows.DisplayDevice result = SetupFunctionsWindows.enumDisplayDevices(driverIndex);

        // Devices not attached to the desktop contribute no configurations.
        if (result.isAttached()) {
          int adapterIndex = AtiDeviceConfiguration.INVALID_INDEX;
          try {
            adapterIndex = jniGetAdapter(driverIndex);
          } catch (ResourceException e) {
            // skip this driver and continue with the next one
            driverIndex++;
            // The index must be incremented before continue. Otherwise the same driver index is
            // retried forever.
            continue;
          }
          // Get a bitmask indicating the connected displays for a Drivers index
          int bitMaskConnected = jniGetConnectedDisplays(driverIndex);

          // For each set bit in the bitmask call ATIDDCGetDisplaySettings
          int displayIndex = 0;
          // Bit n of the mask stands for display index n. For example, mask 0b101 yields display
          // indices 0 and 2 and skips 1.
          while (bitMaskConnected != 0) {
            if ((bitMaskConnected & 0x01) == 0x01) {
              try {
                // The native call fills positions 0 to 4, so the array needs exactly five
                // elements.
                int[] resultsArray = new int[5];
                jniGetDisplaySettings(driverIndex, displayIndex, resultsArray);

                // Only an active display delivers reasonable results.
                if (resultsArray[0] == 1) {
                  // start coordinates of display (from top-left)
                  int posX = resultsArray[1];
                  int posY = resultsArray[2];
                  // Size of the desktop on the specified display
                  int width = resultsArray[3];
                  int height = resultsArray[4];
                  configurations.add(new AtiDeviceConfiguration(adapterIndex, driverIndex, displayIndex, posX, posY, width, height));
                }
              } catch (ResourceException e) {
                // The failing display is skipped and logged, and the remaining displays and
                // drivers are still enumerated.
                LogHelper.error(AtiPdlDriver.class, "AtiPdlDriver.jniGetDisplaySettings failed. "
                    + "This call is not supported under Vista and should be replaced.");
              }
            }
            bitMaskConnected >>>= 1;
            displayIndex++;
          }
        }
        driverIndex++;
      }
    } catch (SetupFunctionsException e) {
      // no more display devices
    }
    return configurations;
  }

  @Override
  public int getMaximumDDCBufferSize() {

    // The limit is a fixed 255 bytes for both write and read buffers handed to ddcReadWrite.
    return MAXIMUM_DDC_BUFFER_SIZE;
  }

  @Override
  public final synchronized void open() throws ResourceException {

    // open only verifies availability and acquires nothing, which is why close has nothing to
    // release.
    if (!isAvailable()) {
      throw new ResourceException("AtiPdlDriver is not supported.");
    }
  }

  @Override
  public final synchronized DitherState
  readDitherState(final AtiDeviceConfiguration configuration) throws ResourceException {

    try {
      // Native values 1 and 2 map to disabled and enabled, 0 to unknown. Any value without a
      // constant also ends as DITHER_UNKNOWN.
      return DitherState.valueOf(jniGetDitheringState(configuration.getDriverIndex(), configuration.getDisplayIndex()));
    } catch (IllegalArgumentException iae) {
      // IllegalArgumentException comes from enum
      return DitherState.DITHER_UNKNOWN;
    }
  }

  @Override
  public final synchronized void setDitherState(
    final AtiDeviceConfiguration configuration,
    final DitherState ditherState) throws ResourceException {

    // The enum's getValue is what reaches the driver, so ditherState must not be null.
    jniSetDitheringState(configuration.getDriverIndex(), configuration.getDisplayIndex(), ditherState.getValue());
  }

  /**
   * This method returns for a driverIndex the adapter which is mapped to this driver
   * 
   * @param driverIndex The driver index of the requested driver (0,..)
   * 
   * @return The adapter index of the requested driver
   * 
   * @throws ResourceException
   */
  private native int jniGetAdapter(int driverIndex) throws ResourceException;

  /**
   * This method returns a bitmask where each bit that is equal to 1 indicates
   * the corresponding output is connected.
   * 
   * @param driverIndex The driver index of the requested driver (0,..)
   * 
   * @return A bitmask where each bit that is equal to 1 indicates
   * the corresponding output is connected.<br>
   * Bitmask interpretation:<br>
   * 0x01==0: Output 0 is not connected (else it is connected)<br>
   * 0x02!=0: Output 1 is connected (else it is not connected) and so on.
   * @throws ResourceException
   */
  private native int jniGetConnectedDisplays(int driverIndex) throws ResourceException;

  /**
   * This method returns actual desktop position and size and information
   * concerning the connection on the specified display.<br>
   * The start of the particular desktop is at top left.
   * 
   * @param driverIndex The driver index of the requested driver (0,..)
   * @param displayIndex The display index of the requested display (0,..)
   * @param results A int array of dimension 5.
   * <ul>
   * <li>0x00: status of display, 1 if active.</li>
   * <li>0x01: the resulting x-position of the desktop.</li>
   * <li>0x02: the resulting y-position of the desktop.</li>
   * <li>0x03: desktop width in pixels.</li>
   * <li>0x04: desktop height in pixels.</li>
   * </ul>
   * @throws ResourceException
   */
  private native void jniGetDisplaySettings(
      int driverIndex,
      int displayIndex,
      int[] results) throws ResourceException;

  /**
   * This method returns the actual dithering state.
   * 
   * @param driverIndex the driver index
   * @param displayIndex the display index
   * @return int with
   * <ul>
   * <li>0x00: DITHERING State Unknown</li>
   * <li>0x01: DITHERING State Disabled</li>
   * <li>0x02: DITHERING State Enabled</li>
   * </ul>
   */
  private native int jniGetDitheringState(int driverIndex, int displayIndex);

  /**
   * This method sends the commands in stringInput to the end-device and
   * returns the answer of the end-device in stringOutput.
   * 
   * @param driverIndex the driver index
   * @param displayIndex the display index
   * @param stringInput Input string, send to the DDC device
   * @param stringOutput The output string, which was read from the DDC device after the write.
   * 
   * @throws ResourceException
   */
  private native void jniReadWrite(
    int driverIndex,
    int displayIndex,
    byte[] stringInput,
    byte[] stringOutput) throws ResourceException;

  /**
   * This method set the dithering state
   * 
   * @param driverIndex the driver index
   * @param displayIndex the display index
   * @param dithering {@link DitherState#DITHER_UNKNOWN} | {@link DitherState#DITHER_ENABLED} | {@link DitherState#DITHER_DISABLED}
   * 
   * @throws ResourceException
   */
  private native void jniSetDitheringState(int driverIndex, int displayIndex, int dithering)
      throws ResourceException;
}
