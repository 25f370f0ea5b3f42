package com.garrolor.dt.comm.ddc.ati;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.security.InvalidParameterException;

/**
 * The <code>Ditherable</code> describes the functionality of a dithering adapter.
 * 
 */
public interface Ditherable {

  /**
   * Read the actual dithering state.
   * 
   * @return State of dither {@link DitherState#DITHER_UNKNOWN} | {@link DitherState#DITHER_ENABLED} | {@link DitherState#DITHER_DISABLED}
   * @throws ResourceException in case of any error.
   */
  DitherState readDitherState() throws ResourceException;

  /**
   * Sets the dithering state
   * 
   * @param ditherState {@link DitherState#DITHER_ENABLED} | {@link DitherState#DITHER_DISABLED}
   * 
   * @throws ResourceException in case of any error.
   * @throws InvalidParameterException if specified a not supported ditherState.
   */
  void setDitherState(DitherState ditherState) throws ResourceException, InvalidParameterException;
}
