/*
 * Value object that identifies a PCI DDC port by two I2C base addresses, a bus, a class code and a
 * device number. It is embedded for persistence in PciDdcSetting. equals and hashCode cover all
 * five fields and treat nulls safely, so a stored configuration can be used as a HashMap key to
 * find the live I2cAccess in PciDdc.
 */
package com.garrolor.dt.comm.ddc.pci;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class PciDdcConfiguration {

	private Long baseAddress1;
	private Long baseAddress2;
	private Integer bus;
	private Long classCode;
	private Integer device;
	
	/**
	 * Convenience constructor.<br>
	 * <b>Required by JPA. This constructor must not be used!</b>
	 * <p>
	 * Attention: neccesary to persist instances of this class.
	 */
	@Deprecated
	public PciDdcConfiguration() {
	}

	/**
	 * Each value is taken as given; any may be null, and nulls take part in equals and hashCode.
	 */
	public PciDdcConfiguration(Long baseAddress1, Long baseAddress2, Integer bus, Long classCode, Integer device) {
		this.baseAddress1 = baseAddress1;
		this.baseAddress2 = baseAddress2;
		this.bus = bus;
		this.classCode = classCode;
		this.device = device;
	}

	/**
	 * Uses an exact class comparison, so a subclass instance is never equal. Two null fields count
	 * as equal.
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			PciDdcConfiguration other = (PciDdcConfiguration) obj;
			if (baseAddress1 == null) {
				if (other.baseAddress1 != null) {
					return false;
				}
			} else if (!baseAddress1.equals(other.baseAddress1)) {
				return false;
			}
			if (baseAddress2 == null) {
				if (other.baseAddress2 != null) {
					return false;
				}
			} else if (!baseAddress2.equals(other.baseAddress2)) {
				return false;
			}
			if (bus == null) {
				if (other.bus != null) {
					return false;
				}
			} else if (!bus.equals(other.bus)) {
				return false;
			}
			if (classCode == null) {
				if (other.classCode != null) {
					return false;
				}
			} else if (!classCode.equals(other.classCode)) {
				return false;
			}
			if (device == null) {
				if (other.device != null) {
					return false;
				}
			} else if (!device.equals(other.device)) {
				return false;
			}
			return true;
		}
	}

	public Long getBaseAddress1() {
		return baseAddress1;
	}

	public Long getBaseAddress2() {
		return baseAddress2;
	}

	public Integer getBus() {
		return bus;
	}

	public Long getClassCode() {
		return classCode;
	}

	/**
	 * Appears in the port name through PciDdcSetting. A null field prints as "null".
	 */
	@Transient
	public final String getConfigurationString() {
		return "ClassCode:" + getClassCode() + "_" + "Device:" + getDevice() + " " + "Bus:" + getBus() + "_" + "Addr1:" + getBaseAddress1() + "_" + "Addr2:" + getBaseAddress2();
	}

	public Integer getDevice() {
		return device;
	}

	/**
	 * Matches equals field by field. A setter called on an instance already used as a map key
	 * changes its hash and makes the entry unreachable.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((baseAddress1 == null) ? 0 : baseAddress1.hashCode());
		result = prime * result + ((baseAddress2 == null) ? 0 : baseAddress2.hashCode());
		result = prime * result + ((bus == null) ? 0 : bus.hashCode());
		result = prime * result + ((classCode == null) ? 0 : classCode.hashCode());
		result = prime * result + ((device == null) ? 0 : device.hashCode());
		return result;
	}

	public void setBaseAddress1(Long baseAddress1) {
		this.baseAddress1 = baseAddress1;
	}

	public void setBaseAddress2(Long baseAddress2) {
		this.baseAddress2 = baseAddress2;
	}

	public void setBus(Integer bus) {
		this.bus = bus;
	}

	public void setClassCode(Long classCode) {
		this.classCode = classCode;
	}

	public void setDevice(Integer device) {
		this.device = device;
	}

}
