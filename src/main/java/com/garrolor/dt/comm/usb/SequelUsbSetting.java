/*
 * JPA entity for a USB connection setting bound to the SequelUsbComm communication class and a
 * physical port ID. It repeats the port-ID handling of the abstract USB setting rather than
 * extending it. Unlike that class, it reports the plain name "USB" whatever the ID is.
 * Display-related getters answer false or null and are marked transient, so only the port ID is
 * persisted.
 */
package com.garrolor.dt.comm.usb;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * USB 通信の通信設定クラスです。
 */
@Entity
public class SequelUsbSetting extends CommSetting {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null when the protected no-argument constructor is used, until the persistence
	 * provider sets it through setPhysicalPortId.
	 */
	private String physicalPortId;
	
	/**
	 * USB 通信設定を生成します。
	 * 
	 * @param physicalPortId 物理ポートID
	 */
	public SequelUsbSetting(String physicalPortId) {
		// Every setting built here binds SequelUsbComm as its communication class.
		super(SequelUsbComm.class);
		this.physicalPortId = physicalPortId;
	}
	
	/**
	 * このクラスに対するデフォルトのコンストラクタ。<br>
	 * このコンストラクタはJPAを使用する場合にのみ使用してください。その他の場合は {@link #SequelUsbSetting(String)}
	 * を使用してください。
	 */
	protected SequelUsbSetting() {
		// Delegates with a null ID, since JPA needs a no-argument constructor for entities and
		// fills the field afterwards.
		this(null);
	}
	
	/**
	 * @see Object#clone()
	 */
	@Override
	public SequelUsbSetting clone() {
		SequelUsbSetting s =(SequelUsbSetting)super.clone();
		// Copies the port ID onto the clone after super.clone(), giving the copy the same ID
		// string.
		s.physicalPortId = physicalPortId;
		return s;
	}
	
	/**
	 * @see com.garrolor.dt.comm.api.CommSetting#getPhysicalPortId()
	 */
	@Override
	@Lob
	public String getPhysicalPortId() {
		return physicalPortId;
	}
	
	/**
	 * サポートされていません。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#isDisplayNumberProvider()
	 */
	@Override
	@Transient
	public boolean isDisplayNumberProvider() {
		// Not final here, unlike in the abstract USB setting, so subclasses may override this and
		// getSuppliedDisplayNumber. getSuppliedScreenRectangle stays final.
		return false;
	}
	
	/**
	 * サポートされていません。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#getSuppliedDisplayNumber()
	 */
	@Override
	@Transient
	public DisplayNumber getSuppliedDisplayNumber() {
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
		// Constant regardless of physicalPortId, so settings for two different ports show the same
		// name and description.
		return "USB";
	}
	
	/**
	 * ポートを表す説明を返します。
	 * 
	 * @see com.garrolor.dt.comm.api.CommSetting#getPortDescription()
	 */
	@Override
	@Transient
	public String getPortDescription() {
		return getPortName();
	}
	
	/**
	 * Protected, so outside the package and subclasses the ID is fixed at construction, while JPA
	 * can still use it for property access.
	 */
	protected void setPhysicalPortId(String physicalPortId) {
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
		// @Transient excludes it from persistence. The value equals the getPortName result.
		return "USB";
	}
	
}
