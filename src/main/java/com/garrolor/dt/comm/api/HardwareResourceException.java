package com.garrolor.dt.comm.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * A {@link ResourceException} of type hardware error.
 *
 */
public class HardwareResourceException extends ResourceException {

   /** For serialization */
   private static final long serialVersionUID = 1L;

   
   /**
    * {@inheritDoc}
    */
   public HardwareResourceException() {
      // Supplies a default message when none is given.
      this("Hardware Error");
   }

   
   /**
    * {@inheritDoc}
    */
   public HardwareResourceException(String message) {
      super(message);
   }
   
}
