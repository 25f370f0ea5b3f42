/*
 * Immutable record of one resource range of a PCI device: a base address, a size and a type code,
 * all fixed in the constructor and only read afterwards.
 */
package com.garrolor.dt.comm.ddc.pci;

public class PciDeviceResource {

	// *************************************************************************
	// Instances
	// *************************************************************************

	private final long baseAddr;
	/**
	 * The size is an int while the base address is a long, so a size is limited to the int range.
	 */
	private final int size;
	private final long type;

	// *************************************************************************
	// Initialization
	// *************************************************************************

	public PciDeviceResource(long baseAddr, int size, long type) {
		this.baseAddr = baseAddr;
		this.size = size;
		this.type = type;
	}

	// *************************************************************************
	// Properties
	// *************************************************************************

	public final long getBaseAddr() {
		return this.baseAddr;
	}

	public final int getSize() {
		return this.size;
	}

	public final long getType() {
		return this.type;
	}
}
