package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;

/**
 * Implemented per graphics board to open the I2C buses of a PCI device; one device may yield
 * several buses.
 */
public interface PciGraphicBoard {

	/**
	 * Opens I2C Bus from PciDevice class.
	 */
	Collection<I2cBus> openBoard(PciDevice device) throws ResourceException;

}
