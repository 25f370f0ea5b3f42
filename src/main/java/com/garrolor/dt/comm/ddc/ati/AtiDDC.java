/*
 * Sends DDC and DDC/CI traffic to one ATI display through a single static AtiDriver, chosen on
 * first use: the PDL driver if available, else the ADL driver, else a ResourceException. Each call
 * resolves the adapter and display from the instance's AtiDDCSetting. Reads and writes are split
 * into pieces sized by the driver's maximum buffer. Open and close go to the shared driver, so
 * every AtiDDC acts on the same driver object. The I2cBus view puts the slave address before each
 * write and uses the same driver.
 */
package com.garrolor.dt.comm.ddc.ati;

import com.garrolor.dt.comm.api.I2cBusSupplier;
import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.ati.windows.AtiPdlDriver;
import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Collection;

/**
 * A AtiDDC-Object allows communication with specified displays of ATI graphic
 * cards (up to 20).
 */
public class AtiDDC extends AbstractDDC implements Ditherable, I2cBusSupplier {

  /**
   * Shared by all instances and static callers; it is set only by getAtiDriver when null and is
   * not replaced afterwards.
   */
  private static AtiDriver atiDriver;

  /**
   * Instantiates an ati-ddc with the corresponding ati-driver.
   * 
   */
  public AtiDDC(DDCSetting setting) {
    super(setting);
  }
  
	/**
	 * @return a Collection of {@link AtiDeviceConfiguration}s containing
	 *         information for the detected Devices connected to AtiControllers.
	 * @throws ResourceException
   *           if any exception occurred
	 */
  public static Collection<AtiDeviceConfiguration> getDeviceConfigurations() throws ResourceException {
    // Creates the driver on first use, so this throws if neither ATI driver is available.
    return getAtiDriver().getDeviceConfigurations();
  }

	/**
	 * If creation throws, the field stays null and the next call tries again.
	 */
	protected static AtiDriver getAtiDriver() throws ResourceException {
	  if (atiDriver == null) {
	    atiDriver = createAtiDriver();
	  }
	  return atiDriver;
	}
	
	private static AtiDriver createAtiDriver() throws ResourceException {
	  assert atiDriver == null; 
    // The PDL driver is checked before the ADL driver, so when both are available PDL is used.
    if (AtiPdlDriver.isAvailable()) {
        return new AtiPdlDriver();
    }
    if (AtiAdlDriver.isAvailable()) {
        return new AtiAdlDriver();
    }
    throw new ResourceException( "no matching ati driver is installed." );
	}
	
  @Override
  public final DitherState readDitherState() throws ResourceException {
    return getAtiDriver().readDitherState( getAtiConfiguration() );
  }

  @Override
  public final void setDitherState( final DitherState state) 
      throws ResourceException, InvalidParameterException {
    // AtiAdlDriver reports DITHER_UNKNOWN for native values it cannot map, so that value cannot be
    // written back.
    if (DitherState.DITHER_UNKNOWN == state) {
      throw new IllegalArgumentException( "Unknown dither state");
    }
    
    getAtiDriver().setDitherState( getAtiConfiguration(), state );
  }

  @Override
  protected final void ddcRead( final byte address, final byte register,
                                final byte[] readBuffer,
                                final int numberOfBytes) throws ResourceException {
		/*
		 * Write the address and the command byte and read the reply in chunks
		 * of at most the driver's buffer size.
		 */
		byte[] header = new byte[] {address, register};
		// Reads in chunks of at most the driver buffer size, sending a two-byte header whose register
		// is advanced by the bytes already read for every chunk. With a limit of 128, 300 bytes
		// arrive as 128, 128 and 44. A numberOfBytes of 0 makes no driver call.
		for (int rcv = 0; rcv < numberOfBytes;) {
			int offset = Math.min(numberOfBytes - rcv, getAtiDriver().getMaximumDDCBufferSize());
			byte[] buffer = new byte[offset];
			// The byte cast wraps modulo 256: register 0xF0 with rcv 128 gives 0x70.
			header[1] = (byte) (register + rcv);
			getAtiDriver().ddcReadWrite( getAtiConfiguration(), header, buffer);
			// readBuffer must hold at least numberOfBytes bytes, because each piece is copied in
			// at offset rcv.
			System.arraycopy(buffer, 0, readBuffer, rcv, offset);
			rcv += offset;
		}
  }

  /**
   * A single driver call carries the address, the command and up to the driver maximum minus 2
   * bytes of writeBuffer, together with the whole readBuffer. readLen is not passed on, and an
   * empty writeBuffer makes no call.
   */
  @Override
  protected void ddcciRead( final byte address, final byte command, final byte[] writeBuffer,
                            final byte[] readBuffer, final int readLen)
      throws ResourceException {
    int nWritten = 0;
    int nRest = writeBuffer.length;
    if (nRest > 0) {
      // Two bytes of each driver buffer are taken by address and command, so the payload is capped
      // at the maximum minus 2.
      int offset = Math.min(nRest, getAtiDriver().getMaximumDDCBufferSize() - 2);
      byte[] writeBuffPlus = new byte[offset + 2];
      writeBuffPlus[0] = address;
      writeBuffPlus[1] = command;
      System.arraycopy(writeBuffer, nWritten, writeBuffPlus, 2, offset);
      getAtiDriver().ddcReadWrite( getAtiConfiguration(), writeBuffPlus, readBuffer);
    }

  }

  /**
   * Sends writeBuffer in pieces, each with the same address and command in front. With a limit of
   * 128, 300 bytes go as 126, 126 and 48. An empty writeBuffer makes no call.
   */
  @Override
  protected final void ddcWrite( final byte address, final byte command, final byte[] writeBuffer)
      throws ResourceException {
    int nWritten = 0;
    int nRest = writeBuffer.length;
    while (nRest > 0) {
      int offset = Math.min(nRest, getAtiDriver().getMaximumDDCBufferSize() - 2);
      byte[] writeBuffPlus = new byte[offset + 2];
      writeBuffPlus[0] = address;
      writeBuffPlus[1] = command;
      System.arraycopy(writeBuffer, nWritten, writeBuffPlus, 2, offset);
      nWritten += offset;
      nRest -= offset;
      // An empty read buffer makes each call a pure write.
      getAtiDriver().ddcReadWrite( getAtiConfiguration(), writeBuffPlus, new byte[]{});
    }
  }
  
  /**
   * Closes the shared driver, which affects every other AtiDDC still using it.
   */
  @Override
  protected final void doClose() throws ResourceException {
    getAtiDriver().close();
  }

  @Override
  protected final void doOpen() throws ResourceException {
    getAtiDriver().open();
  }

  /**
   * Resolved from the setting on every call; any setting that is not an AtiDDCSetting fails with a
   * ResourceException.
   */
  private AtiDeviceConfiguration getAtiConfiguration() throws ResourceException {
    DDCSetting ddcSetting = getDDCSetting();
    if (!(ddcSetting instanceof AtiDDCSetting)) {
      throw new ResourceException( "wrong setting" );
    }
    return ((AtiDDCSetting)ddcSetting).getConfiguration();
  }

  @Override
  public final I2cBus getI2cBus() {
    // Each call returns a new bus bound to this instance's setting.
    return new I2cBus() {
      @Override
      public void write( final int slaveAddress, final byte[]... writeBuffers) throws IOException {
        for (byte[] writeBuffer: writeBuffers) {
          // Each buffer becomes its own transfer with no read, using a null readBuffer.
          writeRead( slaveAddress, null, 0, writeBuffer, 0, writeBuffer.length);
        }
      }

      @Override
      public void writeRead( final int slaveAddress, final byte[] readBuffer, final int readLen,
                             final byte[] writeBuffer, final int writeOffset,
                             final int writeLen) throws IOException {
        // Only the slave address is prepended here, one byte instead of the two that ddcWrite
        // adds, and the whole writeLen goes in one driver call without splitting.
        byte[] writeBuffPlus = new byte[writeLen + 1];
        writeBuffPlus[0] = (byte) slaveAddress;
        if (writeLen > 0) {
          System.arraycopy(writeBuffer, writeOffset, writeBuffPlus, 1, writeLen);
        }
        AtiDDC.getAtiDriver().ddcReadWrite( getAtiConfiguration(), writeBuffPlus,
            readBuffer);
      }

      @Override
      public String getPortId() {
        // Taken from the comm setting's physical port id.
        return getCommSetting().getPhysicalPortId();
      }
    };
  }

}
