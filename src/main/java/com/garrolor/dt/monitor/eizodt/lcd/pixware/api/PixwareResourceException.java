/*
 * Wraps a device return code and an optional error code byte array in a resource exception and
 * writes both into the message.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Arrays;

public class PixwareResourceException extends ResourceException
{

  private static final long serialVersionUID = 1L;
  private final byte returnCode;
  private final byte[] errorCode;

  public PixwareResourceException(final byte returnCode)
  {
    // With no error code the message shows it as null, and isErrorCodeAvailable reports false.
    this(returnCode, null);
  }

  public PixwareResourceException(final byte returnCode, final byte[] errorcode)
  {
    // For return code 5 and error bytes {1, 2} the message reads " Return code : 5   Error code :
    // [1, 2]"; return codes print as signed bytes.
    super(String.format(" Return code : %d   Error code : %s", returnCode, Arrays.toString(errorcode)));
    this.returnCode = returnCode;
    // The caller's array reference is kept as given.
    this.errorCode = errorcode;
  }

  public PixwareResourceException(final String message, final byte returnCode, final byte[] errorcode)
  {
    // In this form the caller's message follows on a new line after the codes.
    super(String.format("Return code : %d   Error code : %s\n%s", returnCode, Arrays.toString(errorcode), message));
    this.returnCode = returnCode;
    this.errorCode = errorcode;
  }

  public final byte[] getErrorCode()
  {
    return errorCode;
  }

  public final byte getReturnCode()
  {
    return returnCode;
  }

  public final boolean isErrorCodeAvailable()
  {
    if (getErrorCode() != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
}
