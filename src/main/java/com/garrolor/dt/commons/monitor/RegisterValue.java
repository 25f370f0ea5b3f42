package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.converter.StringConverterFactory;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Basic;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * An element of register ident, which occurs in an {@link RegisterValueMap}.
 * 
 * @param <T>
 *          the value type of this register value
 */
@Embeddable
public class RegisterValue<T> implements Externalizable, Cloneable {

  /**
   * Written as the first long of the external form; readExternal rejects any stream that carries a
   * higher number.
   */
  private static final long serialVersionUID = 1L;

  private RegisterIdent registerIdent;

  private Long registerNumber;

  /**
   * Holds the converter class, not an instance; the instance is looked up through
   * StringConverterFactory each time it is needed.
   */
  private Class<? extends StringConverter<T>> stringConverterClass;

  /**
   * Rebuilt from valueAsString when needed, so it is neither persisted nor written by
   * writeExternal.
   */
  @Transient
  private transient T value;

  /**
   * The persisted and serialized form of the value; equality and hashing go by this string, not by
   * value.
   */
  private String valueAsString;

  /**
   * Creates a new instance of {@link RegisterValue} with null values.
   * 
   * @deprecated needs to be used by persistence providers only
   */
  @Deprecated
  public RegisterValue() {
  }

  /**
   * Creates a new instance of {@link RegisterValue}.
   * 
   * @param ident
   *          the register ident
   * @param registerNumber
   *          the register number
   * @param value
   *          the value of this register value instance
   * @param stringConverterClass
   *          the string converter class to use for converting from and to string
   */
  public RegisterValue(RegisterIdent ident, long registerNumber, T value, Class<? extends StringConverter<T>> stringConverterClass) {
    this.registerIdent = ident;
    this.registerNumber = registerNumber;
    this.value = value;
    this.stringConverterClass = stringConverterClass;

    assert getStringConverter() != null;
    // The string form is computed here at once, so equals, hashCode and persistence never need the
    // converter.
    this.valueAsString = getStringConverter().convertToString(value);

  }

  /**
   * Shallow copy: the cached value object is shared with the clone.
   */
  @SuppressWarnings("unchecked")
  @Override
  public RegisterValue<T> clone() {
    try {
      return (RegisterValue<T>) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new WrappedRuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires the exact same class, so a subclass instance never equals a plain RegisterValue.
    if (!getClass().equals(obj.getClass())) {
      return false;
    }
    // registerNumber and the cached value take no part in equality; instances with the same ident,
    // converter class and string are equal.
    RegisterValue<?> other = (RegisterValue<?>) obj;
    if (this.registerIdent == null) {
      if (other.registerIdent != null) {
        return false;
      }
    } else if (!this.registerIdent.equals(other.registerIdent)) {
      return false;
    }
    if (this.stringConverterClass == null) {
      if (other.stringConverterClass != null) {
        return false;
      }
    } else if (!this.stringConverterClass.equals(other.stringConverterClass)) {
      return false;
    }
    if (this.valueAsString == null) {
      if (other.valueAsString != null) {
        return false;
      }
    } else if (!this.valueAsString.equals(other.valueAsString)) {
      return false;
    }
    return true;
  }

  /**
   * The register ident of this register value.
   * 
   * @return the register ident; it should not be null
   */
  @Enumerated(value = EnumType.STRING)
  public RegisterIdent getRegisterIdent() {
    return this.registerIdent;
  }

  /**
   * The value of this register value, converted from its string form on first access.
   * 
   * @return the value
   */
  @Transient
  public final T getValue() {
    // A null string leaves the value null; after setValueAsString the value is converted again
    // here.
    if (this.value == null && this.valueAsString != null) {
      this.value = getStringConverter().createFromString(this.valueAsString);
    }

    return this.value;
  }

  /**
   * The value of this register value as string. It should not be null.
   * 
   * @return the value as string
   */
  @Basic(fetch = FetchType.EAGER, optional = false)
  @Lob
  public String getValueAsString() {
    return this.valueAsString;
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.registerIdent == null) ? 0 : this.registerIdent.hashCode());
    result = prime * result + ((this.stringConverterClass == null) ? 0 : this.stringConverterClass.hashCode());
    result = prime * result + ((this.valueAsString == null) ? 0 : this.valueAsString.hashCode());

    return result;
  }

  /**
   * {@inheritDoc}
   * 
   * @see Externalizable#readExternal(ObjectInput)
   */
  @SuppressWarnings("unchecked")
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Externalizable builds the object through the public no-arg constructor, so value starts null
    // and is rebuilt on first getValue.
    long storedSerialVersionUID = in.readLong();

    if (storedSerialVersionUID > serialVersionUID) {
      throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID + " is not supported.");
    }

    // Read order must match writeExternal exactly: ident, number, converter class, string.
    setRegisterIdent((RegisterIdent) in.readObject());
    setRegisterNumber(in.readLong());
    setStringConverterClass((Class<? extends StringConverter<?>>) in.readObject());
    this.valueAsString = (String) in.readObject();
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return String.format("%s[ident=%s, valueAsString=%s]", "RegisterValue", this.registerIdent, this.valueAsString);
  }

  /**
   * {@inheritDoc}
   * 
   * @see Externalizable#writeExternal(ObjectOutput)
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(serialVersionUID);
    out.writeObject(this.registerIdent);
    // Unboxes registerNumber, so it must be non-null when writing.
    out.writeLong(this.registerNumber);
    out.writeObject(this.stringConverterClass);
    out.writeObject(this.valueAsString);
  }

  /**
   * Subclasses can override this to supply the converter class; getStringConverter always goes
   * through it.
   */
  protected Class<? extends StringConverter<T>> doGetStringConverterClass() {
    return this.stringConverterClass;
  }

  protected Long getRegisterNumber() {
    return this.registerNumber;
  }

  @Transient
  protected final StringConverter<T> getStringConverter() {
    return StringConverterFactory.instance().get(doGetStringConverterClass());
  }

  protected Class<? extends StringConverter<?>> getStringConverterClass() {
    return this.stringConverterClass;
  }

  protected void setRegisterIdent(RegisterIdent registerIdent) {
    this.registerIdent = registerIdent;
  }

  protected void setRegisterNumber(Long registerNumber) {
    this.registerNumber = registerNumber;
  }

  @SuppressWarnings("unchecked")
  protected void setStringConverterClass(Class<? extends StringConverter<?>> stringConverterClass) {
    this.stringConverterClass = (Class<? extends StringConverter<T>>) stringConverterClass;
  }

  protected void setValueAsString(String valueAsString) {
    this.valueAsString = valueAsString;
    this.value = null; // force evaluation of value on next getValue()
  }

}
