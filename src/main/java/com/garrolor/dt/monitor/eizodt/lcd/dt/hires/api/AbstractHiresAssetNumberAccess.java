package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.CombinedStringRegister;

public abstract class AbstractHiresAssetNumberAccess implements AssetNumberAccess {

  public AbstractHiresAssetNumberAccess(final CombinedStringRegister assetNumberRegister) {
    this.assetNumberRegister = assetNumberRegister;
  }

  /** @see com.garrolor.dt.monitor.api.AssetNumberAccess
   *  #getAssetNumber() */
  @Override
  public final String getAssetNumber() throws ResourceException {
    // Reading decodes the raw register value (decode = true).
    return adaptValue(getAssetNumberRegister().getValue(), true);
  }

  /** @see com.garrolor.dt.monitor.api.AssetNumberAccess
   *  #setAssetNumber(java.lang.String) */
  @Override
  public final void setAssetNumber(final String assetNumber)
      throws ResourceException {
    // The value is encoded (decode = false) and set on the register, then prog() writes it to the
    // monitor.
    getAssetNumberRegister().setValue(adaptValue(assetNumber, false));
    getAssetNumberRegister().prog();
  }

  /** Encodes or decodes the asset number; realized by subclasses.
   * @param data the value to be converted.
   * @param decode if {@code true}, decode, else encode.
   * @return the converted {@code data}
   */
  protected abstract String adaptValue(String data, boolean decode);

  private CombinedStringRegister getAssetNumberRegister() {
    return this.assetNumberRegister;
  }

  private final CombinedStringRegister assetNumberRegister;
}
