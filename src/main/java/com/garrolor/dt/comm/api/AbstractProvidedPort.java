package com.garrolor.dt.comm.api;

import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.resourceman.AbstractResource;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * <p>Generic implementation for a not physical access point to communication.
 * 
 * <p>This implementation is based on a given {@link CommDeviceSetting} and delegates all communication to the {@link Comm}
 * that is leased for {@link #getAdaptedCommSetting()} during {@link #onLease()}.
 * The current implementation does not provide locking mechanisms.
 *  
 */
public abstract class AbstractProvidedPort extends AbstractResource<Comm, CommSetting> implements Comm {
   
   
   /** The port we actually use for communication. */
   private Comm providedComm;
   
   /**
    * Constructor.
    *
    * @param commSetting   The setting of this port.
    */
   public AbstractProvidedPort(CommSetting commSetting) {
      super(commSetting);
   }

   
   /**
    * {@inheritDoc}
    */
   @Override
   public final String getPortName() {
      // The name reported is the physical port id of this setting, not a separate port name.
      return this.getCommSetting().getPhysicalPortId();
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final int getReadTimeout() {
      // All timeout and I/O calls are forwarded to the comm leased in onLease; outside a lease
      // getProvidedComm fails.
      return this.getProvidedComm().getReadTimeout();
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final int getWriteTimeout() {
      return this.getProvidedComm().getWriteTimeout();
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isCommandRepetitionNeeded() {
      // Not final, unlike the other delegates, so subclasses may override the repetition rule.
      return getProvidedComm().isCommandRepetitionNeeded();
   }

   
   @Override
   public final void onLease() throws ResourceException {
      // Every lease must follow a release, because onRelease resets the field to null. The check
      // runs only with assertions enabled.
      assert this.providedComm == null : "Expected providedComm to be null before leasing it, but wasn't!";
      // If leasing throws, providedComm stays null and this port holds nothing.
      this.providedComm = CommManagerFactory.getCommManager().leaseComm(this.getAdaptedCommSetting());
   }
   
   
   @Override
   public final void onRelease() {
      // Fails if released while no comm is held.
      Verify.notNull("providedComm", this.providedComm);
      // The underlying comm is released first, then the subclass cleanup runs, and the field is
      // cleared last, so doOnRelease still sees providedComm.
      CommManagerFactory.getCommManager().releaseComm(this.providedComm);
      this.doOnRelease();
      this.providedComm = null;
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   public final byte[] read(int len) throws ResourceException {
      return this.getProvidedComm().read(len);
   }
   
   

   /**
    * {@inheritDoc}
    */
   @Override
   public final void resetReadTimeout() {
      this.getProvidedComm().resetReadTimeout();
   }

   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void resetTimeouts() {
      this.getProvidedComm().resetTimeouts();
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void resetWriteTimeout() {
      this.getProvidedComm().resetWriteTimeout();
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void restoreReadTimeout() {
      this.getProvidedComm().restoreReadTimeout();
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   public final void restoreWriteTimeout() {
      this.getProvidedComm().restoreWriteTimeout();
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   public final void setReadTimeout(Integer readTimeout) {
      this.getProvidedComm().setReadTimeout(readTimeout);
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void setWriteTimeout(int writeTimeout) {
      this.getProvidedComm().setWriteTimeout(writeTimeout);
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void write(byte... data) throws ResourceException {
      this.getProvidedComm().write(data);
   }
   

   /**
    * Request the adaption of the given {@link CommSetting} to the port which will actually be provided.
    * 
    * @param commSetting  the {@link CommSetting} to adapt
    */
   protected abstract void doAdaptCommSetting(CommSetting commSetting);
   
   
   /**
    * The hook called while applying a setting.
    * 
    * <b>NOTE</b>: Is called from within {@link #doApplySetting(CommSetting)}.
    */
   protected abstract void onApplySetting() throws ResourceException;
   
   
   /**
    * {@inheritDoc}
    * 
    * <b>NOTE</b>: This implementation does not apply the given setting itself, it only calls {@link #onApplySetting()}.
    */
   @Override
   protected final void doApplySetting(CommSetting resourceSetting) throws ResourceException {
      // The given setting is ignored; only the subclass hook runs.
      this.onApplySetting();
   }
   
   
   /**
    * Does nothing, because all port related responsibility is delegated to the underlying {@link CommDeviceSetting}-port.
    */
   @Override
   protected final void doClose() {
      // no own port logic necessary
   }
   
   
   /**
    * Request any clean up after the related {@link Comm}, that has been leased before, has been released.<br>
    * 
    * <b>NOTE</b>: It is called during <code>onRelease()</code>-processing.
    */
   protected void doOnRelease() {
      // the default implementation does nothing
   }

   
   /**
    * Does nothing, because all port related responsibility is delegated to the underlying {@link CommDeviceSetting}-port.
    */
   @Override
   protected final void doOpen() {
      // no own port logic necessary
   }
   
   
   /**
    * Getter for the adapted setting which is used to lease the provided {@link Comm}.
    */
   protected abstract CommSetting getAdaptedCommSetting();
   
   
   /**
    * Getter for the CommSetting.
    *
    * @return  CommSetting
    */
   protected final CommSetting getCommSetting() {
      return super.getResourceSetting();
   }

   
   /**
    * Getter for the setting of the device providing this port.
    * 
    * @return  the {@link CommDeviceSetting}
    */
   protected abstract CommDeviceSetting getPortProviderSetting();
   
   
   /**
    * Getter for the providedComm valid on lease.
    *
    * @return  providedComm
    * 
    * @throws NullPointerException if getter is called outside of lease-release phase
    */
   protected final Comm getProvidedComm() throws NullPointerException {
      // Guards against use outside the lease-release window, when no comm is held.
      Verify.notNull("providedComm", this.providedComm);
      return this.providedComm;
   }
   
   
   /**
    * Getter for the {@link CommDevice} providing this port.
    * 
    * @return  the {@link CommDevice}
    */
   protected final CommDevice<?> getProvidingDevice() {
      // Requires getPortProviderSetting to return a non-null setting.
      return this.getPortProviderSetting().getDevice();
   }
}
