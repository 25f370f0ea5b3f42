package com.garrolor.dt.comm.api;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * <p>Concrete implementation of {@link AbstractProvidedPortSetting} whose port provider setting is persisted with cascading.
 *
 */
@Entity
public class CascadingProvidedPortSetting extends AbstractProvidedPortSetting {

   /** for serialization */
   private static final long serialVersionUID = 1L;

   
   /**
    * {@inheritDoc}
    */
   public CascadingProvidedPortSetting(Class<? extends Comm> commClass, CommDeviceSetting portProviderSetting) {
      super(commClass, portProviderSetting);
   }

   
   /**
    * {@inheritDoc}
    */
   public CascadingProvidedPortSetting(CommDeviceSetting portProviderSetting) {
      super(portProviderSetting);
   }
   
   
   /**
    * Non-public default constructor - needed for Hibernate to load this setting.
    */
   @SuppressWarnings("unused")
   protected CascadingProvidedPortSetting() {
      // Used by Hibernate; the provider setting stays null until it is loaded.
      super();
   }

   
   /**
    * Getter for the port provider setting.
    * 
    * {@inheritDoc}
    */
   @Override
   @OneToOne(cascade=CascadeType.ALL)  
   public CommDeviceSetting getPortProviderSetting() {
      // Hibernate maps the provider through this annotated getter; CascadeType.ALL carries
      // persist, merge and remove over to the provider setting.
      return this.doGetPortProviderSetting();
   }
   
   
}
