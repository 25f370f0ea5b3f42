/*
 * Keeps RegisterValue entries keyed by their register ident, which a shared key provider reads
 * from each value. Duplicate keys are handled under the WARN policy passed to ValueMap. getMap and
 * setMap expose the underlying map for persistence. Serialization writes a version number, an
 * entry count, then each ident with its value, and reading consumes the same sequence in the same
 * order.
 */
package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.collections.ValueMap;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;

import org.hibernate.annotations.CollectionOfElements;

/**
 * A map containing {@link RegisterValue} instances.
 */
@Embeddable
public class RegisterValueMap extends ValueMap<RegisterIdent, RegisterValue<?>> implements Externalizable, Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Stateless, so one lazily created instance is enough for every map.
   */
  private static final class RegisterValueKeyProvider implements ValueMap.KeyProvider<RegisterIdent, RegisterValue<?>>, Serializable {

    private static RegisterValueKeyProvider instance;

    private static final long serialVersionUID = 1L;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized RegisterValueKeyProvider instance() {
      if (instance == null) {
        instance = new RegisterValueKeyProvider();
      }

      return instance;
    }

    @Override
    public RegisterIdent key(RegisterValue<?> value) {
      return value.getRegisterIdent();
    }

  }

  /**
   * Creates a new instance of {@link RegisterValueMap}.
   */
  public RegisterValueMap() {
    super(RegisterValueKeyProvider.instance(), DuplicateKeyPolicy.WARN);
  }

  @Override
  @SuppressWarnings("unchecked")
  public RegisterValueMap clone() {
    try {
      // super.clone() is shallow, so the loop below fills the clone's map from this map's entries.
      RegisterValueMap clone = (RegisterValueMap) super.clone();

      for (RegisterIdent key : keySet()) {
        // Each value is put as returned by get, without calling RegisterValue.clone.
        clone.getMap().put(key, get(key));
      }

      return clone;
    } catch (CloneNotSupportedException e) {
      throw new WrappedRuntimeException(e);
    }
  }

  /**
   * The underlying map of register values by register ident.
   * 
   * @return the map
   */
  @CollectionOfElements(fetch = FetchType.EAGER, targetElement = RegisterValue.class)
  public Map<RegisterIdent, RegisterValue<?>> getMap() {
    return doGetValueMap();
  }

  /**
   * {@inheritDoc}
   * 
   * @see Externalizable#readExternal(ObjectInput)
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    long storedSerialVersionUID = in.readLong();

    // A stored version up to 1 is accepted; anything higher is rejected before any entry is read.
    if (storedSerialVersionUID > serialVersionUID) {
      throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID + " is not supported.");
    }

    // A fresh map is filled and then installed, so a read replaces the old contents rather than
    // merging with them.
    Map<RegisterIdent, RegisterValue<?>> map = new HashMap<RegisterIdent, RegisterValue<?>>();

    int registerValueCount = in.readInt();

    for (int i = 0; i < registerValueCount; i++) {
      // The key comes from the stream as written and is not recomputed through the key provider.
      RegisterIdent ident = (RegisterIdent) in.readObject();
      // Must mirror writeExternalizableToStream in writeExternal, or the stream gets out of step.
      RegisterValue<?> value = (RegisterValue<?>) ExternalizableWrapper.createExternalizableFromStream(in);

      map.put(ident, value);
    }

    doSetValueMap(map);
  }

  /**
   * Replaces the underlying map of register values.
   * 
   * @param value
   *          the new map
   */
  public void setMap(Map<RegisterIdent, RegisterValue<?>> value) {
    doSetValueMap(value);
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "RegisterValueMap[super=" + super.toString() + "]";
  }

  /**
   * {@inheritDoc}
   * 
   * @see Externalizable#writeExternal(ObjectOutput)
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(serialVersionUID);

    Map<RegisterIdent, RegisterValue<?>> map = doGetValueMap();

    // The count goes first so that readExternal knows how many ident and value pairs follow.
    out.writeInt(map.size());

    for (Map.Entry<RegisterIdent, RegisterValue<?>> entry : map.entrySet()) {
      out.writeObject(entry.getKey());
      ExternalizableWrapper.writeExternalizableToStream(entry.getValue(), out);
    }
  }

}
