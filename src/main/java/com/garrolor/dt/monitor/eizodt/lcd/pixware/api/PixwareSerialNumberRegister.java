/*
 * Decodes a serial number from device bytes into a SerialNumberHx by dropping the last byte,
 * cutting at an embedded NUL and limiting the length. Values pass validation unchanged, and no
 * byte form is produced for writing.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.commons.serialnumber.SerialNumberStringConverter;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;
import com.garrolor.dt.monitor.eizodt.api.SerialNumberHxRegister;

public class PixwareSerialNumberRegister
extends AbstractDefaultRegister<SerialNumberHx, RegisterProperties<? extends CommProtocol>>
implements SerialNumberHxRegister
{
  public PixwareSerialNumberRegister(RegisterProperties<? extends CommProtocol> registerProperties,
                                     RegisterIdent registerIdent)
  {
    super(registerProperties, SerialNumberStringConverter.class, registerIdent);
  }

  @Override
  protected final byte[] convertRegisterValueToByteArray(final SerialNumberHx registerValue)
  {
    return null;
  }

  @Override
  protected final SerialNumberHx doValidateRegisterValue(final SerialNumberHx registerValue)
  {
    // There is nothing to validate here.
    return registerValue;
  }

  @Override
  protected final SerialNumberHx registerValueFromByteArray(final byte[] serialNumberBytes)
  {
    // The final byte is always left out; an empty array gives a length of -1, so the String
    // constructor throws an IndexOutOfBoundsException.
    String sn = new String(serialNumberBytes, 0, serialNumberBytes.length - 1);
    // The text is cut at the first NUL character only when that NUL comes after the first
    // position, so "AB", NUL, "CD" becomes "AB".
    if(sn.indexOf(0) > 0)
    {
      sn = sn.substring(0, sn.indexOf(0));
    }

    // Strings of 11 or more characters are logged and cut to their first 10, so a 12-character
    // value keeps characters 0 to 9, while exactly 10 passes unchanged.
    if(sn.length() >= 11)
    {
      LogHelper.warn(PixwareSerialNumberRegister.class, "Serial number exceeds allowed length");
      return new SerialNumberHx(sn.substring(0, 10));
    }
    else
    {
      return new SerialNumberHx(sn);
    }
  }

  public final void execute() throws IllegalStateException
  {
    // Always throws, naming the register in the message.
    throw new IllegalStateException("execute was called on " + getName());
  }
}
