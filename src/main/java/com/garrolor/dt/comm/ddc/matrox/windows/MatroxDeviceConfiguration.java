/*
 * Holds one Matrox device configuration as plain ints: configuration number, unique ID, position
 * and size. Only classes in this package can construct or change it, which the Matrox DDC code
 * does when it reads native results and corrects orientation. It is embedded in the persisted
 * setting and compared by value.
 */
package com.garrolor.dt.comm.ddc.matrox.windows;

import java.awt.Rectangle;
import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public final class MatroxDeviceConfiguration implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private int configurationNumber;
	private int height;
	private int posX;
	private int posY;
	private int uniqueID;
	private int width;

	MatroxDeviceConfiguration() {
		super();
		this.configurationNumber = 0;
		this.height = 0;
		this.posX = 0;
		this.posY = 0;
		this.uniqueID = 0;
		this.width = 0;
	}
	@Override
	public MatroxDeviceConfiguration clone() {
		try {
			// A field-by-field copy is a full copy because every field is an int, and the
			// exception cannot occur because the class is Cloneable.
			return (MatroxDeviceConfiguration) super.clone();
		} catch (final CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Equality needs the exact same class, and then all six fields must match.
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		final MatroxDeviceConfiguration other = (MatroxDeviceConfiguration) obj;
		if (configurationNumber != other.configurationNumber) {
			return false;
		}
		if (height != other.height) {
			return false;
		}
		if (posX != other.posX) {
			return false;
		}
		if (posY != other.posY) {
			return false;
		}
		if (uniqueID != other.uniqueID) {
			return false;
		}
		if (width != other.width) {
			return false;
		}
		return true;
	}

	/**
	 * Provides the device configuration number.
	 * @return configuration number of the device.
	 */
	public int getConfigurationNumber() {
		return configurationNumber;
	}
	public int getHeight() {
		return height;
	}
	public int getPosX() {
		return posX;
	}
	public int getPosY() {
		return posY;
	}
	@Transient
	public Rectangle getRectangle() {
		// Each call builds a new Rectangle, so changing it does not change the configuration.
		final Rectangle rect = new Rectangle();

		rect.x = getPosX();
		rect.y = getPosY();
		rect.width = getWidth();
		rect.height = getHeight();
		return rect;
	}
	public int getWidth() {
		return width;
	}
	@Override
	public int hashCode() {
		// Mixes the same six fields that equals compares, so equal objects get equal hashes.
		final int prime = 31;
		int result = 1;
		result = (prime * result) + configurationNumber;
		result = (prime * result) + height;
		result = (prime * result) + posX;
		result = (prime * result) + posY;
		result = (prime * result) + uniqueID;
		result = (prime * result) + width;
		return result;
	}
	@Override
	public String toString() {
		// For example "#2: UID=5 x=0 y=0 w=1920 h=1080".
		return ("#" + getConfigurationNumber() + ": " + "UID="
				+ getUniqueID() + " x=" + getPosX() + " y="
				+ getPosY() + " w=" + getWidth() + " h="
				+ getHeight());
	}
	/**
	 * The unique ID picks the device in the native read and write calls and is visible only inside
	 * this package.
	 */
	int getUniqueID() {
		return uniqueID;
	}
	void setConfigurationNumber(final int configurationNumber) {
		this.configurationNumber = configurationNumber;
	}
	void setHeight(final int height) {
		this.height = height;
	}
	void setPosX(final int posX) {
		this.posX = posX;
	}
	void setPosY(final int posY) {
		this.posY = posY;
	}
	void setUniqueID(final int uniqueID) {
		this.uniqueID = uniqueID;
	}
	void setWidth(final int width) {
		this.width = width;
	}
}
