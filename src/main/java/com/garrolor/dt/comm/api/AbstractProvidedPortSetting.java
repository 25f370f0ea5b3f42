package com.garrolor.dt.comm.api;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * <p>Abstract base class for implementing {@link ProvidedPortSetting}s.
 * <p>Most of its properties are taken from the comm setting of {@link #getPortProviderSetting()}.
 *
 * @see ProvidedPortSetting
 */
public abstract class AbstractProvidedPortSetting extends CommSetting implements ProvidedPortSetting {

   /** For serialization */
   private static final long serialVersionUID = 1L;

   
   /**
    * Copied from the provider's comm setting, either in the constructor or lazily on first read;
    * it stays null while the provider has no comm setting.
    */
   private String physicalPortId;


   /**
    * The device setting that provides this port; it is null after the default constructor until it
    * is loaded or set.
    */
   private CommDeviceSetting portProviderSetting;

   
   /**
    * Constructor.
    *
    * @param commClass            The {@link Comm} class to create.
    * @param portProviderSetting  The {@link CommDeviceSetting} of the device providing the port.
    */
   public AbstractProvidedPortSetting(Class<? extends Comm> commClass, CommDeviceSetting portProviderSetting) {
      super(commClass);
      // A null provider is allowed for the default-constructor path; the physical port id is then
      // filled in later by getPhysicalPortId.
      if (portProviderSetting != null) {
         this.portProviderSetting = portProviderSetting;
         // take over the physical port id of the providing device's comm setting
         if (portProviderSetting.getCommSetting() != null) {
            this.setPhysicalPortId(portProviderSetting.getCommSetting().getPhysicalPortId());
         }
      }
   }
   

   /**
    * Constructor using {@link ProvidedPort} as comm class.
    *
    * @param portProviderSetting  The {@link CommDeviceSetting} of the device providing the port.
    */
   public AbstractProvidedPortSetting(CommDeviceSetting portProviderSetting) {
      // Uses ProvidedPort as the comm class.
      this(ProvidedPort.class, portProviderSetting);
   }
   
   
   /**
    * Non-public default constructor - needed for Hibernate to load all data from an {@link AbstractProvidedPortSetting}.
    */
   @SuppressWarnings("unused")
   protected AbstractProvidedPortSetting() {
      // Passes a null provider, so the fields are populated by loading rather than here.
      this(null);
   }

   
   /**
    * {@inheritDoc}
    */
   @Override
   public final CommSetting clone() {
      // Deep-copies the provider setting so the clone does not share it with the original;
      // super.clone has already dropped the cached comm.
      CommSetting retValue = super.clone();
      ((AbstractProvidedPortSetting)retValue).portProviderSetting = this.getPortProviderSetting().clone();
      return retValue;
   }

   
   /**
    * Getter for the portProviderSetting never calling getPortProviderSetting().
    */
   public final CommDeviceSetting doGetPortProviderSetting() {
      // Reads the field directly, so subclasses can implement the abstract getPortProviderSetting
      // on top of it without recursion.
      return this.portProviderSetting;
   }

   
   /**
    * {@inheritDoc}
    * 
    * <b>NOTE</b>: If not set yet, the physical port id is taken from the comm setting of {@link #getPortProviderSetting()}.
    */
   @Override
   @Lob
   public String getPhysicalPortId() {
      // lazily take over the physical port id of the providing device's comm setting
      if (this.physicalPortId == null && this.getPortProviderSetting() != null && this.getPortProviderSetting().getCommSetting() != null) {
         // Filled only while still null; once set it is not refreshed from the provider.
         this.physicalPortId = this.getPortProviderSetting().getCommSetting().getPhysicalPortId();
      }
      return this.physicalPortId;
   }

   
   /**
    * {@inheritDoc}
    */
   @Override
   @Transient
   public final String getPortDescription() {
      // Description, name, display number, rectangle and comm type all come from the provider, so
      // these getters need a provider that has a comm setting.
      return this.getPortProviderSetting().getCommSetting().getPortDescription();
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   @Transient
   public final String getPortName() {
      // The port name is the provider's device name, not the physical port id.
      return this.getPortProviderSetting().getDeviceName();
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   @Transient
   public abstract CommDeviceSetting getPortProviderSetting();

   
   /**
    * Getter for the display number supplied by the providing port.
    * 
    * @return   the display number supplied by the comm setting of the providing device
    */
   @Override
   @Transient
   public final DisplayNumber getSuppliedDisplayNumber() {
      return this.getPortProviderSetting().getCommSetting().getSuppliedDisplayNumber();
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   @Transient
   public final Rectangle getSuppliedScreenRectangle() {
      return this.getPortProviderSetting().getCommSetting().getSuppliedScreenRectangle();
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   @Transient
   public final boolean isDisplayNumberProvider() {
      return this.getPortProviderSetting().getCommSetting().isDisplayNumberProvider();
   }
   

   /**
    * Setter for the physical port to use for this setting.
    * 
    * @param physicalPortId   the id to use
    */
   protected void setPhysicalPortId(String physicalPortId) {
      this.physicalPortId = physicalPortId;
   }
   

   /**
    * Setter for the provided {@link CommDeviceSetting}.
    * 
    * @param settingToPortOfProvidingDevice  the setting of the device providing the port
    */
   protected void setPortProviderSetting(CommDeviceSetting settingToPortOfProvidingDevice) {
      this.portProviderSetting = settingToPortOfProvidingDevice;
   }


   @Override
   public String getCommType() {
      return this.getPortProviderSetting().getCommSetting().getCommType();
   }
}
