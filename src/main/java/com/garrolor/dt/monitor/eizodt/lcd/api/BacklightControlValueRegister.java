/*
 * Listeners, caching, programming, size, register number, write timeout and communication protocol
 * all follow the write register. Only the value, readability and read timeout come from the
 * read-only register. The combined register always reports itself available and cannot decode raw
 * bytes; it only forwards to its delegates. Its own ident is used solely for the localized name.
 */
package com.garrolor.dt.monitor.eizodt.lcd.api;

import com.garrolor.dt.commons.converter.LongStringConverter;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.RegisterValueChangedListener;

/**
 * Combines two number registers into one: reads are delegated to the read-only register, writes and
 * value limits to the write register.
 */
public class BacklightControlValueRegister extends AbstractRegister<Long> implements NumberRegister {
 /**
  * Source of getValue, both read overloads, isReadable and the read timeout.
  */
 private final NumberRegister readOnlyDelegateRegister;
 private final NumberRegister writeDelegateRegister;

 public BacklightControlValueRegister(final NumberRegister readOnlyDelegate, final NumberRegister writeDelegate,
   final RegisterIdent newRegisterIdent) {
  super(LongStringConverter.class, newRegisterIdent);
  this.readOnlyDelegateRegister = readOnlyDelegate;
  this.writeDelegateRegister = writeDelegate;
 }

 @Override
 public final boolean addRegisterValueChangedListener(final RegisterValueChangedListener listener) {
  // Listeners attach to the write register, so change notifications follow writes rather than the
  // read-only register.
  return this.writeDelegateRegister.addRegisterValueChangedListener(listener);
 }

 @Override
 public final boolean containsRegisterValueChangedListener(
   final RegisterValueChangedListener registerValueChangedListener) {
  return this.writeDelegateRegister.containsRegisterValueChangedListener(registerValueChangedListener);
 }

 @Override
 public final RegisterValue<Long> createRegisterValueFromByteArray(final byte[] byteArray) throws ResourceException {
  // Throws on every call; values reach this register only through the delegates.
  throw new ResourceException("This should be not called.");
 }

 @Override
 public final Long getMaxValue() throws ResourceException {
  return this.writeDelegateRegister.getMaxValue();
 }

 @Override
 public final Long getMinValue() throws ResourceException {
  return this.writeDelegateRegister.getMinValue();
 }

 @Override
 public final Long getNumber() throws ResourceException {
  // The reported register number is the write register's, not one of its own.
  return this.writeDelegateRegister.getNumber();
 }

 @Override
 public final Integer getReadTimeout() {
  return this.readOnlyDelegateRegister.getReadTimeout();
 }

 @Override
 public final int getSize() throws ResourceException {
  return this.writeDelegateRegister.getSize();
 }

 @Override
 public final Long getValue() throws ResourceException {
  return this.readOnlyDelegateRegister.getValue();
 }

 @Override
 public final Integer getWriteTimeout() {
  return this.writeDelegateRegister.getWriteTimeout();
 }

 @Override
 public final boolean isAvailable() {
  // Reports available without asking either delegate.
  return true;
 }

 @Override
 public final boolean isCacheable() {
  return this.writeDelegateRegister.isCacheable();
 }

 @Override
 public final boolean isReadable() throws ResourceException {
  return this.readOnlyDelegateRegister.isReadable();
 }

 @Override
 public final boolean isWriteable() throws ResourceException {
  return this.writeDelegateRegister.isWriteable();
 }

 @Override
 public final void prog() throws ResourceException {
  this.writeDelegateRegister.prog();
 }

 @Override
 public Long read(ProgressListener... progressListeners) throws ResourceException {
  return this.readOnlyDelegateRegister.read(progressListeners);
 }

 @Override
 public Long read(int readRetries, ProgressListener... progressListeners) throws ResourceException {
  return this.readOnlyDelegateRegister.read(readRetries, progressListeners);
 }

 @Override
 public final boolean removeRegisterValueChangedListener(final RegisterValueChangedListener listener) {
  return this.writeDelegateRegister.removeRegisterValueChangedListener(listener);
 }

 @Override
 public final void resetCachedValue() {
  // Both caches are cleared, since reads and writes go through different registers.
  this.writeDelegateRegister.resetCachedValue();
  this.readOnlyDelegateRegister.resetCachedValue();
 }

 @Override
 public final void setValue(final Long value) throws VerifierException, ResourceException {
  this.writeDelegateRegister.setValue(value);
 }

 @Override
 public final void write(final Long value) throws VerifierException, ResourceException, IllegalArgumentException {
  this.writeDelegateRegister.write(value);
 }

 @Override
 protected final Long doValidateRegisterValue(final Long value) throws ResourceException {
  // Validation uses the write register's limits, the same ones getMinValue and getMaxValue report.
  return ValidMaker.validateRange(value, this.writeDelegateRegister.getMinValue(),
    this.writeDelegateRegister.getMaxValue(), null);
 }

 @Override
 public CommProtocol getCommProtocol() {
  return writeDelegateRegister.getCommProtocol();
 }

 @Override
 public String getName() {
  // The name is looked up in the RegisterIdent message bundle by this register's own ident, not a
  // delegate's.
  return MessageFormat.getMessageFromBundle(RegisterIdent.class.getName(), getRegisterIdent().name());
 }
}
