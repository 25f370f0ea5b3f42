/*
 * Base for USB connection settings that holds a physical port ID, persisted as a large-object
 * column through its getter. It answers the three display-related queries with false or null. Port
 * name and description are both built from that ID, and the communication type is fixed to "USB".
 */
package com.garrolor.dt.comm.usb;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * USB 通信設定の抽象クラスです。
 */
@MappedSuperclass
public abstract class AbstractUsbSetting extends CommSetting {
	
	private static final long serialVersionUID = 1L;
	/**
	 * This is the only state added here. The constructors or setPhysicalPortId set it, and
	 * getPhysicalPortId and getPortName read it.
	 */
	private String physicalPortId;
	
	/**
	 * USB 通信設定を生成します。
	 * 
	 * @param commClass 通信クラス
	 * @param physicalPortId 物理ポートID
	 */
	public AbstractUsbSetting(Class<? extends AbstractUsbPort> commClass, String physicalPortId) {
		// CommSetting receives the communication class, while this class keeps only the port ID.
		super(commClass);
		this.physicalPortId = physicalPortId;
	}
	
	/**
	 * 通信クラスに {@link AbstractUsbPort} を使用する USB 通信設定を生成します。
	 * 
	 * @param physicalPortId 物理ポートID
	 */
	public AbstractUsbSetting(String physicalPortId) {
		// Delegates with AbstractUsbPort.class as the communication class, so both constructors
		// end in the same field assignment.
		this(AbstractUsbPort.class, physicalPortId);
	}
	
	/**
	 * @see Object#clone()
	 */
	@Override
	public AbstractUsbSetting clone() {
		AbstractUsbSetting s = (AbstractUsbSetting)super.clone();
		// Reassigns the port ID on the copy after super.clone(), so the clone carries the same ID
		// whatever the superclass copy does. Sharing the String is harmless because strings are
		// immutable.
		s.physicalPortId = physicalPortId;
		return s;
	}
	
	/**
	 * @see com.garrolor.dt.comm.api.CommSetting#getPhysicalPortId()
	 */
	@Override
	@Lob
	public String getPhysicalPortId() {
		// Because @Lob sits on the getter, JPA maps this property through the getter and setter
		// pair, so setPhysicalPortId must stay available.
		return physicalPortId;
	}
	
	/**
	 * サポートされていません。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#isDisplayNumberProvider()
	 */
	@Override
	@Transient
	public final boolean isDisplayNumberProvider() {
		// Declared final, so subclasses cannot make a USB setting provide a display number.
		return false;
	}
	
	/**
	 * サポートされていません。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#getSuppliedDisplayNumber()
	 */
	@Override
	@Transient
	public final DisplayNumber getSuppliedDisplayNumber() {
		return null;
	}
	
	/**
	 * サポートされていません。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#getSuppliedScreenRectangle()
	 */
	@Override
	@Transient
	public final Rectangle getSuppliedScreenRectangle() {
		return null;
	}
	
	/**
	 * ポート名を返します。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#getPortName()
	 */
	@Override
	@Transient
	public final String getPortName() {
		// For an ID "A1" this yields "USB (A1)". A null ID gives "USB (null)" because
		// String.format prints null as text.
		return String.format("USB (%s)", getPhysicalPortId());
	}
	
	/**
	 * ポートを表す説明を返します。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#getPortDescription()
	 */
	@Override
	@Transient
	public final String getPortDescription() {
		// Returns the same string as getPortName, so changing the name format changes the
		// description too.
		return getPortName();
	}
	
	/**
	 * Public setter used both by the JPA property mapping and by callers. It accepts null without
	 * any check.
	 */
	public void setPhysicalPortId(String physicalPortId) {
		this.physicalPortId = physicalPortId;
	}
	
	/**
	 * {@link CommSetting#getCommType()} の戻り値を返します。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#getCommType()
	 */
	@Override
	@Transient
	public String getCommType() {
		// @Transient keeps this fixed value out of the database mapping.
		return "USB";
	}
	
}
