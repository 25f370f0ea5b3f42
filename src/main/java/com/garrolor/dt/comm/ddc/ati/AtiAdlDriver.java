package com.garrolor.dt.comm.ddc.ati;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A {@link AtiDriver}-Object allows communication with supplied displays of ATI
 * graphic cards (up to 20).
 */
public class AtiAdlDriver implements AtiDriver
{

  /** A plausibility check: the buffer maximum is not known up to now. */
  private static final int MAXIMUM_DDC_BUFFER_SIZE = Integer.MAX_VALUE;

  /**
   * Loading is attempted once, when the class is initialized. isAvailable and the constructor
   * check the outcome through isNativeLibraryLoaded.
   */
  static
  {
    JNILoader.tryLoadLibrary( AtiAdlDriver.class );
  }

  /** Constant for the default uninitialized and closed ATI Driver handle. */
  private static final long INVALID_ATI_DRIVER_HANDLE = 0;

  /** This is a long handle for the AtiDriver. */
  private long atiDriverHandle;

  /**
   * Create a new AtiDriverObject. The native library is expected to be loaded
   * already.
   */
  public AtiAdlDriver()
  {
    // Checked only when assertions are enabled. Otherwise construction succeeds even without the
    // native library.
    assert isNativeLibraryLoaded() : "the native library for " + AtiAdlDriver.class + "was not loaded.";
  }

  /**
   * Tries to call the ati checker, it the function is available is the control
   * is available .
   * <p>
   * @return true if the ati-driver is available
   */
  public static boolean isAvailable()
  {
    // The library check comes first, so the native method is never invoked while the library is
    // absent, which would raise UnsatisfiedLinkError.
    if (isNativeLibraryLoaded() && jniIsDriverAvailable())
    {
      return true;
    }
    return false;
  }

  /**
   * Check if the native library of the DDC Driver is loaded.
   * <p>
   * @return true if the native library is loaded
   */
  private static boolean isNativeLibraryLoaded()
  {
    return JNILoader.isLibraryLoaded( AtiAdlDriver.class );
  }

  /**
   * Execute the native checking code to vaildate if the requirements for using
   * the ATI DDC are fullfilled.
   * <p>
   * @return true if everything is ok.
   */
  private static native boolean jniIsDriverAvailable();

  @Override
  public final synchronized void close() throws ResourceException
  {
    // The current handle is passed even when it is already INVALID_ATI_DRIVER_HANDLE. It is reset
    // only if jniClose returns normally; if jniClose throws, the old value stays.
    jniClose( getAtiDriverHandle() );
    atiDriverHandle = INVALID_ATI_DRIVER_HANDLE;
  }

  @Override
  public final synchronized void ddcReadWrite( final AtiDeviceConfiguration config, final byte[] writeBuffer,
      final byte[] readBuffer) throws ResourceException
  {
    // All native calls share one handle. Every public method synchronizes on this driver, so calls
    // from different threads never interleave.
    jniReadWrite( getAtiDriverHandle(), config.getAdapterIndex(), config.getDisplayIndex(), writeBuffer, readBuffer );
  }

  @Override
  public final synchronized Collection<AtiDeviceConfiguration> getDeviceConfigurations() throws ResourceException
  {
    /*
     * Sanity, also an exception may could be thrown.
     */
    if (!isNativeLibraryLoaded())
    {
      // Without the native library the result is an empty list rather than an exception.
      return Collections.emptyList();
    }

    // take a look wether we need to open and close the driver
    final boolean driverWasOpen = isDriverOpen();
    // A driver the caller already opened is left open. Otherwise it is opened only for this query
    // and closed in the finally block, also when a native call throws.
    if (!driverWasOpen)
    {
      open();
    }

    try
    {
      final int adapterCount = jniGetNumberOfAdapters( getAtiDriverHandle() );
      // Both arrays are sized by the adapter count and filled by the native call at matching
      // indices. A negative count throws NegativeArraySizeException here.
      final int[] osDisplayIndex = new int[adapterCount];
      final boolean[] present = new boolean[adapterCount];
      jniGetAdapterInfos( getAtiDriverHandle(), osDisplayIndex, present );

      List<AtiDeviceConfiguration> devices = new ArrayList<>();
      for (int adapterIndex = 0; adapterIndex < adapterCount; adapterIndex++)
      {
        if (present[adapterIndex] && jniIsAdapterActive( getAtiDriverHandle(), adapterIndex ))
        {
          final int detectedDisplayCount = jniGetNumberOfDetectedDisplays( getAtiDriverHandle(), adapterIndex );
          /*
           * Adapters reporting an implausible display count are skipped.
           */
          if (detectedDisplayCount <= 20)
          {
            // The limit of 20 matches the documented maximum number of displays. It keeps an
            // implausible count from allocating huge arrays.
            final int[] displayIndex = new int[detectedDisplayCount];
            final boolean[] mapped = new boolean[detectedDisplayCount];
            jniGetDisplayInfos( getAtiDriverHandle(), adapterIndex, displayIndex, mapped );
            for (int di = 0; di < detectedDisplayCount; di++)
            {
              if (mapped[di])
              {
                int[] rect;
                try
                {
                  // A display whose rectangle cannot be read is skipped without logging, and the
                  // remaining displays are still collected. The four values go to the
                  // configuration in the order the native call returns them.
                  rect = jniGetDisplayRect( getAtiDriverHandle(), adapterIndex, displayIndex[di] );
                  // The configuration takes the adapter's OS display index and the display index
                  // reported by the driver, not the loop counter di.
                  devices.add( new AtiDeviceConfiguration( adapterIndex, osDisplayIndex[adapterIndex], displayIndex[di],
                      rect[0], rect[1], rect[2], rect[3] ) );
                }
                catch (final ResourceException e)
                {
                }
              }
            }
          }
          else
          {
            LogHelper.warn( this,
                "Strange displayCount of %s on adpaterIndex %s -> Ignoring this adapter to avoid an OutOfMemoryException",
                detectedDisplayCount, adapterIndex);
          }
        }
      }
      return devices;
    }
    finally
    {
      if (!driverWasOpen)
      {
        close();
      }
    }

  }

  @Override
  public final int getMaximumDDCBufferSize()
  {
    // With Integer.MAX_VALUE callers never split a transfer. AtiDDC subtracts 2 from it
    // (2147483645), which does not overflow.
    return MAXIMUM_DDC_BUFFER_SIZE;
  }

  @Override
  public final synchronized void open() throws ResourceException
  {
    try
    {
      // Any handle held before is overwritten, whether the open succeeds or fails.
      atiDriverHandle = jniOpen();
    }
    catch (ResourceException e)
    {
      // Resetting to the invalid handle makes isDriverOpen report closed after a failed open. The
      // exception is then rethrown unchanged.
      atiDriverHandle = INVALID_ATI_DRIVER_HANDLE;
      throw e;
    }
  }

  @Override
  public final synchronized DitherState readDitherState( AtiDeviceConfiguration config ) throws ResourceException
  {
    try
    {
      // Native values that DitherState.valueOf rejects with IllegalArgumentException are reported
      // as DITHER_UNKNOWN instead of propagating.
      return DitherState.valueOf( jniGetDitheringState( getAtiDriverHandle(), config.getAdapterIndex(),
          config.getDisplayIndex() ) );
    }
    catch (IllegalArgumentException iae)
    {
      return DitherState.DITHER_UNKNOWN;
    }
  }

  @Override
  public final synchronized void setDitherState( AtiDeviceConfiguration config, DitherState state )
      throws ResourceException
  {
    jniSetDitheringState( getAtiDriverHandle(), config.getAdapterIndex(), config.getDisplayIndex(), state.getValue() );
  }

  private final long getAtiDriverHandle()
  {
    return atiDriverHandle;
  }

  /**
   * Checks if the atiDriverHandle is set and therefore the driver is open.
   * <p>
   * @return true if the driver is open
   */
  private boolean isDriverOpen()
  {
    // 0 serves as the "not open" marker, so a native handle equal to 0 would count as closed.
    if (getAtiDriverHandle() != INVALID_ATI_DRIVER_HANDLE)
    {
      return true;
    }
    return false;
  }

  /**
   * Closes the driver .
   * <p>
   * @param atiDriverHandle
   *          is the driver handle to close.
   * @throws ResourceException
   *           if the close try failed.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native void jniClose( final long atiDriverHandle )
      throws ResourceException, IllegalArgumentException;

  /**
   * Searches for Adapter under control, and reads infos about it.
   * <p>
   * @param atiDriverHandle
   *          current driver handle.
   * @param osDisplayIndex
   *          the int{} the adapter index
   * @param isActiveChecks
   *          an boolean{} of adapter states.
   * @throws ResourceException
   *           if the adapterInfo retrieval failed.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native void jniGetAdapterInfos( final long atiDriverHandle, final int[] osDisplayIndex,
      final boolean[] isActiveChecks ) throws ResourceException, IllegalArgumentException;

  /**
   * Searches for Displays, that currently exist, or more precisely get InfoData
   * about it.
   * <p>
   * @param atiDriverHandle
   *          current driver handle.
   * @param adapterIndex
   *          the int of the adapter
   * @param displayIndex
   *          the int{} of indexes to be referenced
   * @param isPluggedIn
   *          the boolean of connection state
   * @throws ResourceException
   *           if the retrieve process failed.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native void jniGetDisplayInfos( final long atiDriverHandle, final int adapterIndex, final int[] displayIndex,
      final boolean[] isPluggedIn ) throws ResourceException, IllegalArgumentException;

  /**
   * Reads the screen rectangle of a display of an adapter.
   * <p>
   * @param atiDriverHandle
   *          is the current DriverHandle.
   * @param adapterIndex
   *          the int of adapter
   * @param displayIndex
   *          the int that define what display you want..
   * @return the four rectangle values as an int array
   * @throws ResourceException
   *           if the current display rectangles could not be retrieved.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native int[] jniGetDisplayRect( final long atiDriverHandle, final int adapterIndex, final int displayIndex )
      throws ResourceException, IllegalArgumentException;

  /**
   * Determines the dithering state for the display.
   * <p>
   * @param atiDriverHandle
   *          the driverhandle
   * @param adapterIndex
   *          the adapter index of the display
   * @param displayIndex
   *          the displayIndex of the display
   * @return the native dither state value
   * @throws ResourceException
   *           if the dither state could not be determined.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native int jniGetDitheringState( final long atiDriverHandle, final int adapterIndex, final int displayIndex )
      throws ResourceException, IllegalArgumentException;

  /**
   * Searches for Adapter under control.
   * <p>
   * @param atiDriverHandle
   *          is the current driverHandle.
   * @return an int of available adapter-indicies
   * @throws ResourceException
   *           if the number of adapters could not be retrieved.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native int jniGetNumberOfAdapters( final long atiDriverHandle ) throws ResourceException,
      IllegalArgumentException;

  /**
   * Searches for Displays, that are detected on an adapter.
   * <p>
   * @param atiDriverHandle
   *          is the current driverHandle.
   * @param adapterIndex
   *          is the adapterIndex whos display count has to be returned.
   * @return the number of detected displays
   * @throws ResourceException
   *           if the retrieval failed.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native int jniGetNumberOfDetectedDisplays( final long atiDriverHandle, final int adapterIndex )
      throws ResourceException, IllegalArgumentException;

  /**
   * Searches for Displays, that currently exist.
   * <p>
   * @param atiDriverHandle
   *          is the current driverHandle.
   * @param adapterIndex
   *          is the adapterIndex whos display count has to be returned.
   * @return the number of displays
   * @throws ResourceException
   *           if the retrieval failed.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native int jniGetNumberOfDisplays( final long atiDriverHandle, final int adapterIndex )
      throws ResourceException, IllegalArgumentException;

  /**
   * Determines if the Adapter is active.
   * <p>
   * @param atiDriverHandle
   *          is the current driver handle.
   * @param adapterIndex
   *          the int of the adapter that should be tested.
   * @return true of it is active
   * @throws ResourceException
   *           if the system export failed.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native boolean jniIsAdapterActive( final long atiDriverHandle, final int adapterIndex )
      throws ResourceException, IllegalArgumentException;

  /**
   * Opens the driver and returns a DriverHandle.
   * <p>
   * @return the driver handle
   * @throws ResourceException
   *           if native openDriver failed
   * @throws OutOfMemoryError
   *           if the JVM can't allocate further memory.
   */
  private native long jniOpen() throws ResourceException, OutOfMemoryError;

  /**
   * Executes the ReadWriteOperation on DDC-Device .
   * <p>
   * @param atiDriverHandle
   *          is the current driverHandle.
   * @param adapterIndex
   *          the int of the adapter
   * @param displayIndex
   *          the int of the display
   * @param writeBuffer
   *          a byte{} of writeIndices
   * @param readBuffer
   *          a byte{} of readIndices
   * @throws ResourceException
   *           if the ReadWrite process failed.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native void jniReadWrite( final long atiDriverHandle, int adapterIndex, int displayIndex,
      byte[] writeBuffer, byte[] readBuffer) throws ResourceException, IllegalArgumentException;

  /**
   * Set the dithering state for the supplied display by the ati driver.
   * <p>
   * @param atiDriverHandle
   *          is the driver handle.
   * @param adapterIndex
   *          the index of the adapter to change the ditherstate.
   * @param displayIndex
   *          the display index to change the ditherstate.
   * @param ditheringState
   *          The display dither state to be set.
   * @throws ResourceException
   *           if the dither state could not be set.
   * @throws IllegalArgumentException
   *           if the driverHandle is not loaded.
   */
  private native void jniSetDitheringState( final long atiDriverHandle, final int adapterIndex, int displayIndex,
      int ditheringState) throws ResourceException, IllegalArgumentException;

}
