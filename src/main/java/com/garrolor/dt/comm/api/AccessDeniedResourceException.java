package com.garrolor.dt.comm.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * A {@link ResourceException} of type access denied.
 *
 */
public class AccessDeniedResourceException extends ResourceException {

   /** For serialization */
   private static final long serialVersionUID = 1L;

   
   /**
    * {@inheritDoc}
    */
   public AccessDeniedResourceException() {
      // Supplies a default message when none is given.
      this("Access Denied Error");
   }

   
   /**
    * {@inheritDoc}
    */
   public AccessDeniedResourceException(String message) {
      super(message);
   }
   
}
