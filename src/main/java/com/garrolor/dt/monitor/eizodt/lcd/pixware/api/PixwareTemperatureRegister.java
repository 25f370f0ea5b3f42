/*
 * Converts temperatures between doubles and a big-endian integer holding hundredths. Writes
 * validate the range, scale by 100 and encode to the register size, while reads decode and divide
 * by 100.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.converter.DoubleStringConverter;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

public class PixwareTemperatureRegister extends AbstractDefaultRegister<Double, NumberRegisterProperties<? extends
  CommProtocol>>
{
  /**
   * The same flag is used for encoding and decoding, so reads and writes agree on byte order.
   */
  private static final boolean BIG_ENDIAN = true;
  public PixwareTemperatureRegister(NumberRegisterProperties<? extends CommProtocol> registerProperties,
                                              RegisterIdent registerIdent)
  {
    super(registerProperties, DoubleStringConverter.class, registerIdent);
  }

  @Override
  protected final byte[] convertRegisterValueToByteArray(Double registerValue)
    throws ResourceException, VerifierException
  {
    registerValue = validateRegisterValue(registerValue);
    // The cast truncates toward zero, so 23.456 becomes 2345 and -1.239 becomes -123; digits past
    // the second decimal are lost.
    Long regVal = (long) (registerValue*100);
    return Converter.toByteArray(regVal, getSize(), BIG_ENDIAN);
  }

  @Override
  protected final Double doValidateRegisterValue(Double registerValue) throws ResourceException
  {
    @SuppressWarnings("unchecked")
    NumberRegisterProperties<? extends CommProtocol> properties =
            (NumberRegisterProperties<? extends CommProtocol>) getRegisterProperties();

    // The bounds come from the register properties through longValue, so fractional limits lose
    // their decimals before the check; a maximum of 80.5, for example, is checked as 80.0.
    return ValidMaker.validateRange(registerValue,
                                    Double.valueOf(properties.getMinValue().longValue()),
                                    Double.valueOf(properties.getMaxValue().longValue()),
                                    this);
  }

  @Override
  protected final Double registerValueFromByteArray(final byte[] byteArray)
  {
    final Double storedValue = Converter.fromByteArray(byteArray, BIG_ENDIAN).doubleValue();
    // This reverses the write scaling, so a stored 2345 reads back as 23.45.
    return storedValue / 100;
  }
}
