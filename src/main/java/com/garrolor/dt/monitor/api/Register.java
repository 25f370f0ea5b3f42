/*
 * Defines what a monitor register offers: identity and metadata, capability checks, reading and
 * writing typed values or RegisterValue wrappers, cache reset and value-change listeners. It also
 * acts as a ValidationCallback for its value type. NumberRegisterHelper works through getValue,
 * setValue and write. RegisterMap attaches its listener map to each stored register and clears
 * caches through resetCachedValue.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidationCallback;
import com.garrolor.dt.commons.verifier.VerifierException;

/**
 * Interface to wrap some register actions.
 *
 * @param <T>
 */
public interface Register<T> extends ValidationCallback<T> {
    /**
     * RegisterMap.onPut passes its shared RegisterValueChangeListenerMap here for each register
     * put into the map.
     */
    public boolean addRegisterValueChangedListener(final RegisterValueChangedListener registerValueChangedListener);

    public boolean containsRegisterValueChangedListener(final RegisterValueChangedListener registerValueChangedListener);

    public RegisterValue<T> createRegisterValueFromByteArray(byte[] bytes) throws ResourceException;

    public CommProtocol getCommProtocol();

    public String getName();

    public Long getNumber() throws ResourceException;

    public Integer getReadTimeout();

    public RegisterIdent getRegisterIdent();

    public RegisterValue<T> getRegisterValue() throws ResourceException;

    public int getSize() throws ResourceException;

    /**
     * NumberRegisterHelper and MonitorMapperBrightnessAccess.saveBrightnessValue take current
     * values through this method rather than through read.
     */
    public T getValue() throws ResourceException;

    public Integer getWriteTimeout();

    public boolean isAvailable() throws ResourceException;

    public boolean isCacheable();

    public boolean isReadable() throws ResourceException;

    public boolean isWriteable() throws ResourceException;

    public void prog() throws ResourceException;

    public T read(int timeout, ProgressListener... progressListeners) throws ResourceException;

    public T read(final ProgressListener... progressListener) throws ResourceException;

    public RegisterValue<T> readRegisterValue(final int timeout) throws ResourceException;

    public RegisterValue<T> readRegisterValue() throws ResourceException;

    public boolean removeRegisterValueChangedListener(final RegisterValueChangedListener registerValueChangedListener);

    /**
     * RegisterMap.resetCachedValues calls this on each register it holds.
     */
    public void resetCachedValue();

    public void setRegisterValue(RegisterValue<T> registerValue) throws VerifierException, ResourceException;

    /**
     * NumberRegisterHelper uses this for increments and percentage settings, after clamping
     * increments to min..max.
     */
    public void setValue(T value) throws VerifierException, ResourceException;

    public T validateRegisterValue(T value) throws VerifierException, ResourceException;

    /**
     * writeIfWriteable and MonitorMapperBrightnessAccess.restoreBrightnessValue write through this
     * method instead of setValue.
     */
    public void write(T value) throws VerifierException, ResourceException, IllegalArgumentException;

    public void writeRegisterValue(final RegisterValue<T> registerValue) throws VerifierException, ResourceException, IllegalArgumentException;
}
