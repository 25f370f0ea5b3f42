/*
 * Implements a register whose value is a Word array by supplying the hooks its abstract base
 * calls: the array is converted to bytes through Converter, checked against the register size with
 * ValidMaker, and rebuilt from bytes the same way.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.WordArrayStringConverter;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;

public class DefaultWordArrayRegister extends AbstractDefaultRegister<Word[], RegisterProperties<? extends CommProtocol>> implements WordArrayRegister {

  public DefaultWordArrayRegister(RegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
    // The string converter class is handed to the base along with the properties and ident.
    super(registerProperties, WordArrayStringConverter.class, registerIdent);
  }

  @Override
  protected final byte[] convertRegisterValueToByteArray(Word[] registerValue) throws VerifierException {
    return Converter.toByteArray(true, registerValue);
  }

  @Override
  protected final Word[] doValidateRegisterValue(Word[] registerValue) throws ResourceException {
    // The register's own size is the limit passed, so the check depends on getSize().
    return ValidMaker.validateArrayIsNotToLarge(registerValue, getSize(), this);
  }

  @Override
  protected final Word[] registerValueFromByteArray(byte[] byteArray) {
    return Converter.toNumberDataTypeArray(byteArray, Word.class, 2, true);
  }

}
