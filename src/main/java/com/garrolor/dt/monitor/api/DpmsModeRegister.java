package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.api.DpmsMode;

import java.util.Collection;

/**
 * Provides access to a {@link DpmsMode} register.
 * This is the interface to the {@code DPMSMode} register wrapped as {@link DpmsMode},
 * representing the current power mode used by the monitor.
 */
public class DpmsModeRegister extends AbstractLongValueRegister<DpmsModeRegisterProperties<? extends CommProtocol>> {

  /**
   * Creates a new {@code DpmsModeRegister}.
   * 
   * @param registerProperties the register properties used by the register.
   * @param registerIdent the register ident used by the register.
   */
  public DpmsModeRegister(DpmsModeRegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
    super(registerProperties, registerIdent);
  }

  /**
   * @return the {@link DpmsMode} set in the monitor.
   * 
   * @throws ResourceException
   *           if the register value could not be read.
   */
  public final DpmsMode getDpmsMode() throws ResourceException {
    // The value goes through its decimal string to match the Integer keys; a value outside the int
    // range makes Integer.valueOf throw NumberFormatException.
    return getRegisterProperties().getDpmsModeMapping().get(Integer.valueOf(getValue() + ""));
  }

  /**
   * @return a {@link Collection} containing all {@link DpmsMode}s supported by the monitor.
   */
  public final Collection<DpmsMode> getDpmsModes() {
    // Only modes present in the mapping are listed.
    return getRegisterProperties().getDpmsModeMapping().values();
  }

  /**
   * @param dpmsMode the {@link DpmsMode} to fetch the related {@link Long} value for.
   * 
   * @return the {@link Long} value which represents the {@link DpmsMode}.
   */
  public final Long getValueFor(DpmsMode dpmsMode) {
    // If getKey yields null for an unmapped mode, the concatenation gives "null" and Long.valueOf
    // throws NumberFormatException.
    return Long.valueOf(getRegisterProperties().getDpmsModeMapping().getKey(dpmsMode) + "");
  }

  /**
   * Sets the {@link DpmsMode} {@code dpmsMode} in the monitor.
   * 
   * @param dpmsMode the {@link DpmsMode} to set.
   * 
   * @throws ResourceException
   *           if the register value could not be written.
   */
  public final void setDpmsMode(DpmsMode dpmsMode) throws ResourceException {
    // Same conversion as getValueFor, so an unmapped mode fails before setValue is reached.
    setValue(Long.valueOf(getRegisterProperties().getDpmsModeMapping().getKey(dpmsMode) + ""));
  }

}
