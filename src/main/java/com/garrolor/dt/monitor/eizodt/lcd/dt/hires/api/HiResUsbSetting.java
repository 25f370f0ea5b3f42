/*
 * Persistable USB port setting for HiResUsb that also records which HiResUsbFeatureCommands class
 * selects the device protocol. The class is stored by name in a column, while the commands object
 * is transient and is built lazily from that class on first request. Setting a new class drops the
 * cached instance so that the next request rebuilds it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.comm.usb.AbstractUsbSetting;
import com.garrolor.dt.commons.lang.ObjectFactory;
import com.garrolor.dt.commons.verifier.Verify;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Transient;

@Entity
public class HiResUsbSetting extends AbstractUsbSetting {
	private static final long serialVersionUID = 1L;

	private transient HiResUsbFeatureCommands usbFeatureCommands;

	private Class<? extends HiResUsbFeatureCommands> usbFeatureCommandsClass;

	public HiResUsbSetting(String portName) {
		this(HiResUsb.class, portName);
	}

	/**
	 * JPA entities need a no-argument constructor; the port name stays null.
	 */
	protected HiResUsbSetting() {
		this(null);
	}

	protected HiResUsbSetting(Class<? extends HiResUsb> commClass, String portName) {
		super(commClass, portName);
	}

	@Override
	public HiResUsbSetting clone() {
		HiResUsbSetting hiResUsbSetting = (HiResUsbSetting) super.clone();
		hiResUsbSetting.setHostName(this.getHostName());
		hiResUsbSetting.usbFeatureCommandsClass = this.getUsbFeatureCommandsClass();
		// When a class is set, the getter runs first and builds the instance if it is absent, so
		// the copy and the original share one commands object. Without a class, the existing
		// field, possibly null, is carried over.
		hiResUsbSetting.usbFeatureCommands =
			this.usbFeatureCommandsClass != null ? this.getUsbFeatureCommands() : this.usbFeatureCommands;
		return hiResUsbSetting;
	}

	@Transient
	public HiResUsbFeatureCommands getUsbFeatureCommands() {
		// With neither an instance nor a class set, the null check below fails.
		if (this.usbFeatureCommands == null && this.getUsbFeatureCommandsClass() != null) {
			this.usbFeatureCommands = ObjectFactory.createObject(this.getUsbFeatureCommandsClass());
		}
		Verify.notNull("usbFeatureCommands", this.usbFeatureCommands, IllegalArgumentException.class);
		return this.usbFeatureCommands;
	}

	@Transient
	public Class<? extends HiResUsbFeatureCommands> getUsbFeatureCommandsClass() {
		return this.usbFeatureCommandsClass;
	}

	@Column(name = "usbfeaturecommandsclass")
	@Lob
	protected String getUsbFeatureCommandsClassName() {
		return this.usbFeatureCommandsClass != null ? this.usbFeatureCommandsClass.getName() : null;
	}

	protected static String adaptClassName(String className) {
		// A stored name under com.garrolor.dt.comm.usb resolves to this package's class; other names
		// pass unchanged.
		if ("com.garrolor.dt.comm.usb.HiResUsbFeatureCommandsMonitor".equals(className)) {
			return HiResUsbFeatureCommandsMonitor.class.getName();
		} else
			return className;
	}

	@SuppressWarnings("unchecked")
	protected void setUsbFeatureCommandsClassName(String className) {
		if (className == null) {
			this.usbFeatureCommandsClass = null;
			return;
		} else {
			try {
				this.usbFeatureCommandsClass =
					(Class<? extends HiResUsbFeatureCommands>) Class.forName(adaptClassName(className));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void setUsbFeatureCommandsClass(Class<? extends HiResUsbFeatureCommands> usbFeatureCommandsClass) {
		this.usbFeatureCommands = null;
		this.usbFeatureCommandsClass = usbFeatureCommandsClass;
	}
}
