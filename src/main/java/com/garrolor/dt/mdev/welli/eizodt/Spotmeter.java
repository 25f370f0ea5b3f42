/*
 * Drives a serial spotmeter by sending fixed three-byte commands to address and unaddress it over
 * a Comm taken from the base class, and tracks the result in a flag. Addressing expects a single
 * ACK byte in reply. If the first attempt fails with a hardware error, the meter is unaddressed
 * and addressing is tried once more. The connection check unaddresses with a short read timeout,
 * then reads the serial number.
 */
package com.garrolor.dt.mdev.welli.eizodt;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.welli.api.AbstractSpotMeter;

public class Spotmeter extends AbstractSpotMeter
{
  private static final byte     ACK         = 0x06;
  private static final byte[]   CMD_ADDRESS = { 0x41, -6, 0x41 };
  private static final byte[]   CMD_UNADDRESS = { 0x41, -96, 0x41 };

  private static final long     serialVersionUID = 1L;

  private boolean addressed;

  public Spotmeter(final SpotmeterSetting setting)
  {
    super(setting);
  }

  @Override
  public final String getDeviceType()
  {
    return "Serial Spotmeter";
  }

  @Override
  public final String getManufacturer()
  {
    return "Eizo GmbH";
  }

  @Override
  protected final void address(Comm comm) throws ResourceException
  {
    // Addressing again only logs a warning; the command is still sent.
    if (addressed) {
      LogHelper.warn(this, "Serial Spotmeter has already been addressed!");
    }

    byte[] recv;

    try {
      recv = exec(comm, CMD_ADDRESS, 1);
    } catch (HardwareResourceException e) {

      // On failure, unaddress the spotmeter first
      unaddress(comm);

      // then address again
      recv = exec(comm, CMD_ADDRESS, 1);
    }

    // Any reply byte other than ACK clears the flag and fails.
    if (recv[0] != ACK) {
      addressed = false;
      throw new ResourceException("Could not address the serial spotmeter");
    } else {
      addressed = true;
    }
  }

  @Override
  protected final boolean doCheckSpotmeterConnection()
  {
    try {
      final Comm comm = leaseComm();

      try {
        // The 50 timeout keeps the probe short; finally blocks restore it and release the comm
        // even if unaddress throws.
        comm.setReadTimeout(50);
        try {
          unaddress(comm);

        } finally {
          comm.restoreReadTimeout();
        }
        
      } finally {
        releaseComm(comm);
      }

      // Called after the comm is released; any ResourceException from the probe or this call means
      // not connected.
      getSerialNumberString();
      return true;

    } catch (final ResourceException unExpected) {
      return false;
    }
  }

  @Override
  protected final void unaddress(Comm comm) throws ResourceException
  {
    exec(comm, CMD_UNADDRESS, 0);
    // Only cleared once exec returns; if the command throws, the flag keeps its old value.
    addressed = false;
    // Just give the slave some time...
    ThreadHelper.uninterruptableSleep(50L);
  }
}
