package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.StringStringConverter;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;

import java.util.List;

/**
 * A register that is a combination of an arbitrary number of other string registers. Its size is the sum of the sizes
 * of all its sub registers.
 * 
 */
public class CombinedStringRegister extends AbstractRegister<String> {

  /**
   * A list of the child registers.
   * 
   * <p>
   * The length of the list must be greater than 0.
   * </p>
   */
  private final List<DefaultStringRegister> childRegisterList;

  /**
   * Constructs a new combined register by putting together all the specified childRegisters.
   * 
   * <p>
   * The child registers can be of any size. Their values are combined in the order of the list.
   * </p>
   * 
   * @param registerIdent
   *          name of register
   * @param childRegisterList
   *          child registers
   */
  public CombinedStringRegister(RegisterIdent registerIdent, final List<DefaultStringRegister> childRegisterList) {
    super(StringStringConverter.class, registerIdent);

    // These asserts run only with assertions enabled. Without them a null or empty list fails
    // later, in getFirstChildRegister() or in the loops.
    assert childRegisterList != null : "childRegisterList must not be null.";
    assert !childRegisterList.isEmpty() : "childRegisterList must not be empty.";

    this.childRegisterList = childRegisterList;
  }

  @Override
  public final boolean addRegisterValueChangedListener(final RegisterValueChangedListener rvcl) {
    // Listeners, protocol, number, availability, readability, writability and caching all come
    // from the first child only. The other children are expected to behave alike.
    return getFirstChildRegister().addRegisterValueChangedListener(rvcl);
  }

  @Override
  public final boolean containsRegisterValueChangedListener(RegisterValueChangedListener registerValueChangedListener) {
    return getFirstChildRegister().containsRegisterValueChangedListener(registerValueChangedListener);
  }

  @Override
  public final RegisterValue<String> createRegisterValueFromByteArray(final byte[] byteArray) throws ResourceException {
    return getFirstChildRegister().createRegisterValueFromByteArray(byteArray);
  }

  @Override
  public final CommProtocol getCommProtocol() { return getFirstChildRegister().getCommProtocol(); }

  @Override
  public final String getName() { return getRegisterIdent().name(); }

  @Override
  public final Long getNumber() throws ResourceException { return getFirstChildRegister().getNumber(); }

  @Override
  public final Integer getReadTimeout() {
    // Four times the first child's timeout, e.g. a 500 ms read timeout gives 2000 ms. This does
    // not grow with the number of children.
    return Integer.valueOf(4 * getFirstChildRegister().getReadTimeout().intValue());
  }

  @Override
  public final int getSize() throws ResourceException {
    // Sum of the child sizes, e.g. children of 8 and 4 characters give 12.
    int size = 0;
    for (DefaultStringRegister customRegister : this.getChildRegisterList()) { // loop all registers
      size = size + customRegister.getSize(); // add size of register to complete register size
    }
    return size;
  }

  @Override
  public final String getValue() throws ResourceException {
    // Child values are concatenated in list order. Setting and writing split the string in the
    // same order.
    final StringBuffer retValue = new StringBuffer();
    for (DefaultStringRegister customRegister : getChildRegisterList()) { // loop all registers
      retValue.append(customRegister.getValue()); // add value of register
    }
    return retValue.toString();
  }

  @Override
  public final Integer getWriteTimeout() {
    return Integer.valueOf(4 * getFirstChildRegister().getWriteTimeout().intValue());
  }

  @Override
  public final boolean isAvailable() throws ResourceException { return getFirstChildRegister().isAvailable(); }

  @Override
  public final boolean isCacheable() { return getFirstChildRegister().isCacheable(); }

  @Override
  public final boolean isReadable() throws ResourceException { return getFirstChildRegister().isReadable(); }

  @Override
  public final boolean isWriteable() throws ResourceException { return getFirstChildRegister().isWriteable(); }

  @Override
  public final void prog() throws ResourceException {
    // prog all registers
    for (DefaultStringRegister customRegister : this.getChildRegisterList()) {
      customRegister.prog();
    }
  }

  /**
   * Reads all child registers and returns their combined value.
   */
  @Override
  public final String read(final int retry, final ProgressListener... listener) throws ResourceException {
    StringBuffer value = new StringBuffer();

    // sum the value of all registers
    for (DefaultStringRegister customRegister : this.getChildRegisterList()) {
      // The retry count is passed to each child. The progress listeners are not forwarded.
      value.append(customRegister.read(retry));
    }

    return value.toString();

  }

  /**
   * Reads all child registers and returns their combined value.
   */
  @Override
  public final String read(final ProgressListener... listener) throws ResourceException {
    final StringBuffer value = new StringBuffer();
    for (DefaultStringRegister customRegister : this.getChildRegisterList()) {
      value.append(customRegister.read());
    }

    return value.toString();

  }

  @Override
  public final void resetCachedValue() {
    for (DefaultStringRegister customRegister : this.getChildRegisterList()) {
      customRegister.resetCachedValue();
    }
  }

  @Override
  public final boolean removeRegisterValueChangedListener(final RegisterValueChangedListener rvcl) {
    return getFirstChildRegister().removeRegisterValueChangedListener(rvcl);
  }

  /**
   * Sets the given value for one subRegister at a time. If the value is to small to fill all subRegisters, it will be
   * filled up with spaces.
   * 
   * @param value
   *          is the String value, that will be set for the subRegisters.
   */
  @Override
  public final void setValue(final String value) throws VerifierException, ResourceException {
    // Padded to the full combined size before it is split, so every substring end stays within the
    // string. E.g. child sizes 8 and 4 with "ABC" give "ABC     " and "    ".
    final String adaptedValue = adaptStringSize(value);

    int currentSubstringPosition = 0;
    for (DefaultStringRegister customRegister : getChildRegisterList()) {
      // build substring for each custom register and set value
      final int length = customRegister.getSize();
      final String substring = adaptedValue.substring(currentSubstringPosition, currentSubstringPosition + length);
      customRegister.setValue(substring);
      currentSubstringPosition += length;
    }
  }

  /**
   * Writes the given value to the monitor for one subRegister at a time. If the value is to small to fill all
   * subRegisters, it will be filled up with spaces.
   * 
   * @param value
   *          is the String value, that will be written for the subRegisters.
   */
  @Override
  public final void write(final String value) throws VerifierException, ResourceException, IllegalArgumentException {
    // Each child is written in turn. A failure part way through leaves the earlier children
    // already written on the device.
    final String adaptedValue = adaptStringSize(value);

    int currentSubstringPosition = 0;
    for (DefaultStringRegister customRegister : getChildRegisterList()) {
      // build substring for each custom register and write value
      final int length = customRegister.getSize();
      final String substring = adaptedValue.substring(currentSubstringPosition, currentSubstringPosition + length);
      customRegister.write(substring);
      currentSubstringPosition += length;
    }
  }

  @Override
  protected final String doValidateRegisterValue(final String registerValue) throws ResourceException {
    return ValidMaker.validateArrayIsNotToLarge(registerValue, getSize(), null);
  }

  /**
   * This method stretches the given String until its length equals the size of this Register.
   * 
   * @param toAdapt
   *          The String, that shall be stretched
   * @return The String with the length equal to this Registers size
   */
  private String adaptStringSize(final String toAdapt) throws ResourceException {
    // A null string throws NullPointerException. getSize() is evaluated on each pass, summing
    // every child again.
    final StringBuilder sb = new StringBuilder(toAdapt);
    while (sb.length() < getSize()) {
      sb.append(' ');
    }

    return validateRegisterValue(sb.toString());
  }

  private List<DefaultStringRegister> getChildRegisterList() { return this.childRegisterList; }

  /**
   * Throws IndexOutOfBoundsException when the child list is empty.
   */
  private DefaultStringRegister getFirstChildRegister() { return this.getChildRegisterList().get(0); }
}
