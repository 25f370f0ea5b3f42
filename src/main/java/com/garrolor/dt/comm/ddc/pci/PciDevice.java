/*
 * Holds what is known about one PCI function: its bus, device and function location, its vendor,
 * device, class, revision and interface values, its list of resource ranges, and optionally an
 * attached I2cBus and EDID data. Values are nullable wrappers filled one by one through setters,
 * so a partly filled object is normal and any numeric getter may return null. The resource list is
 * created on first read. clone copies the numeric fields, while the list, EDID and bus objects
 * stay shared with the original.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.lang.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PciDevice implements Cloneable {

	private Integer bus;
	private Long classCode;
	private Integer device;
	private Integer deviceId;
	private List<PciDeviceResource> deviceResources;
	private EDIData edidData;
	private Integer function;
	private Long headerType;
	private I2cBus i2cBus;
	private Long revisionId;
	private Long softInterface;
	private Long subclassCode;
	private Integer vendorId;

	// *************************************************************************
	// Properties
	// *************************************************************************

	public final Integer getBus() {
		return bus;
	}

	public final Long getClassCode() {
		return classCode;
	}

	public final Integer getDevice() {
		return device;
	}

	public final Integer getDeviceId() {
		return deviceId;
	}

	@Override
	protected final PciDevice clone () {
		try {
			// super.clone copies every field by reference, and the lines below replace only the
			// ten numeric fields. deviceResources, edidData and i2cBus therefore still point to
			// the same objects as in the original, so adding a resource to the copy's list also
			// shows in the original.
			final PciDevice clone = (PciDevice) super.clone();
			clone.bus = ReflectionUtils.clone(this.bus);
			clone.classCode = ReflectionUtils.clone(this.classCode);
			clone.device = ReflectionUtils.clone(this.device);
			clone.deviceId = ReflectionUtils.clone(this.deviceId);
			clone.function = ReflectionUtils.clone(this.function);
			clone.headerType = ReflectionUtils.clone(this.headerType);
			clone.revisionId = ReflectionUtils.clone(this.revisionId);
			clone.softInterface = ReflectionUtils.clone(this.softInterface);
			clone.subclassCode = ReflectionUtils.clone(this.subclassCode);
			clone.vendorId = ReflectionUtils.clone(this.vendorId);
			return clone;
		} catch (CloneNotSupportedException exc) {
			// The class implements Cloneable, so this branch is not expected; with assertions
			// disabled the method falls through and returns null.
			assert false;
		}
		return null;
	}

	public final List<PciDeviceResource> getDeviceResources() {
		// Because of this lazy creation the getter never returns null, even after
		// setDeviceResources(null). Callers add resources to the returned list directly, since the
		// class has no add method.
		if (this.deviceResources == null) {
			this.deviceResources = new ArrayList<PciDeviceResource>();
		}
		return this.deviceResources;
	}

	public final EDIData getEdidData() {
		return edidData;
	}

	public final Integer getFunction() {
		return function;
	}

	public final Long getHeaderType() {
		return headerType;
	}

	public final I2cBus getI2cBus() {
		return i2cBus;
	}

	public final Long getRevisionId() {
		return revisionId;
	}

	public final Long getSoftInterface() {
		return softInterface;
	}

	public final Long getSubclassCode() {
		return subclassCode;
	}

	public final Integer getVendorId() {
		return vendorId;
	}

	public final void setBus(Integer bus) {
		this.bus = bus;
	}

	public final void setClassCode(Long classCode) {
		this.classCode = classCode;
	}

	public final void setDevice(Integer device) {
		this.device = device;
	}

	public final void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public final void setDeviceResources(List<PciDeviceResource> deviceResources) {
		this.deviceResources = deviceResources;
	}

	public final void setEdidData(EDIData edidData) {
		this.edidData = edidData;
	}

	public final void setFunction(Integer function) {
		this.function = function;
	}

	public final void setHeaderType(Long headerType) {
		this.headerType = headerType;
	}

	public final void setI2cBus(I2cBus i2cBus) {
		this.i2cBus = i2cBus;
	}

	public final void setRevisionId(Long revisionId) {
		this.revisionId = revisionId;
	}

	public final void setSoftInterface(Long softInterface) {
		this.softInterface = softInterface;
	}

	public final void setSubclassCode(Long subclassCode) {
		this.subclassCode = subclassCode;
	}

	public final void setVendorId(Integer vendorId) {
		this.vendorId = vendorId;
	}

}
