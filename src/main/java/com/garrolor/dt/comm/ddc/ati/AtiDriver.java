package com.garrolor.dt.comm.ddc.ati;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;

/**
 * The <code>AtiDriver</code> represents an interface for accessing an ATI device.
 * 
 */
public interface AtiDriver {

  /**
   * Frees all unmanaged resources.
   * 
   * @throws ResourceException
   */
  void close() throws ResourceException;

  /**
   * Writes the given buffer to an ATI device and gets the answer in another buffer.
   * 
   * @param deviceConfiguration the device configuration to identify the ATI device to write to.
   * @param writeBuffer the write data buffer.
   * @param readBuffer the read data buffer, filled by the returned information.
   * 
   * @throws ResourceException
   */
  void ddcReadWrite(AtiDeviceConfiguration deviceConfiguration, byte[] writeBuffer, byte[] readBuffer) throws ResourceException;

  /**
   * Gets the currently existing ATI device configurations.
   * 
   * @return {@link AtiDeviceConfiguration}
   * 
   * @throws ResourceException
   */
  Collection<AtiDeviceConfiguration> getDeviceConfigurations() throws ResourceException;

  /**
   * Returns the maximum allowed size for DDC buffers in bytes.
   * 
   * @return the size
   */
  int getMaximumDDCBufferSize();

  /**
   * Prepares the driver for accessing an ATI device.
   * 
   * @throws ResourceException
   */
  void open() throws ResourceException;

  /**
   * Returns the actual dithering state.
   * 
   * @param deviceConfiguration the current device configuration.
   * 
   * @return the dithering state.
   * 
   * @throws ResourceException
   */
  DitherState readDitherState(final AtiDeviceConfiguration deviceConfiguration) throws ResourceException;

  /**
   * Switches the dithering state to {@link DitherState#DITHER_ENABLED} or {@link DitherState#DITHER_DISABLED}.
   * 
   * @param deviceConfiguration the current device configuration.
   * @param ditherState the new state {@link DitherState#DITHER_ENABLED} or {@link DitherState#DITHER_DISABLED}.
   * 
   * @throws ResourceException
   */
  void setDitherState(
    final AtiDeviceConfiguration deviceConfiguration,
    final DitherState ditherState) throws ResourceException;
}
