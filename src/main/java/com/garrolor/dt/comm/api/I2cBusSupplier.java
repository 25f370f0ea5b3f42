package com.garrolor.dt.comm.api;

import com.garrolor.dt.commons.i2c.I2cBus;

/**
 * Interface for supplying an {@link I2cBus} from the underlying implementation.
 */
public interface I2cBusSupplier {
   
   /**
    * Get an {@link I2cBus} supplied from the implementer.
    *
    * @return  the supplied {@link I2cBus}
    */
   public I2cBus getI2cBus();
}
