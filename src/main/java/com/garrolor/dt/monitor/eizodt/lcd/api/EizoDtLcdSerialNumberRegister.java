/*
 * Converts between SerialNumberHx values and the raw bytes of the monitor's serial number
 * register, delegating both directions to SerialNumberHelper. SerialNumberStringConverter is
 * handed to the base register for string conversion.
 */
package com.garrolor.dt.monitor.eizodt.lcd.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHelper;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.commons.serialnumber.SerialNumberStringConverter;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;
import com.garrolor.dt.monitor.eizodt.api.SerialNumberHxRegister;

public class EizoDtLcdSerialNumberRegister extends
      AbstractDefaultRegister<SerialNumberHx, RegisterProperties<? extends CommProtocol>>
      implements SerialNumberHxRegister
{
   public EizoDtLcdSerialNumberRegister(RegisterProperties<? extends CommProtocol> properties,
         RegisterIdent ident)
   {
      super(properties, SerialNumberStringConverter.class, ident);
   }

   @Override
   protected final byte[] convertRegisterValueToByteArray(SerialNumberHx valueToConvert)
         throws ResourceException, VerifierException
   {
      // The register is expected to be four bytes wide. The assert is checked only when assertions
      // are enabled, and the size is passed on to the helper either way.
      assert getSize() == 4;
      return SerialNumberHelper.toRegisterValue(valueToConvert, getSize());
   }

   @Override
   protected final SerialNumberHx doValidateRegisterValue(SerialNumberHx value)
   {
      // No validation is done here: every value is returned unchanged.
      return value;
   }

   @Override
   protected final SerialNumberHx registerValueFromByteArray(byte[] byteArray)
   {
      return SerialNumberHelper.fromRegisterValue(byteArray);
   }
}
