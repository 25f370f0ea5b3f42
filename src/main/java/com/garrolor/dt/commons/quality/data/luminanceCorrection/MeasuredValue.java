/*
 * Holds one luminance measurement as a persistable value: the screen point that was measured plus
 * a dark and a bright LuminanceValue. The JPA mapping sits on the getters, where each embedded
 * value's x, y and candelas go to their own prefixed columns. The public constructor fills all
 * three parts. The protected no-arg constructor and setters let the persistence layer rebuild an
 * instance piece by piece. Equality and hashing both use the point item and the two luminance
 * values.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

import com.garrolor.dt.commons.lang.Objects;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.awt.Point;
import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Transient;

@Embeddable
public class MeasuredValue implements Serializable {
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The bright value is kept in this max-named field and persisted through
	 * getBrightLuminanceValue, so the field itself is excluded from mapping.
	 */
	@Transient
	private LuminanceValue maxLuminanceValue;

	/**
	 * Wraps the awt Point so it can be mapped as an embeddable with MEASURED_POINT_X/Y columns.
	 */
	private PointItem measuredPointItem;

	/**
	 * The dark value is kept in this min-named field and persisted through getDarkLuminanceValue.
	 */
	@Transient
	private LuminanceValue minLuminanceValue;
	/**
	 * @param darkLuminanceValue
	 * @param brightLuminanceValue
	 * @param measuredPoint Point at which was measured
	 */
	public MeasuredValue(LuminanceValue darkLuminanceValue, LuminanceValue brightLuminanceValue, Point measuredPoint) {
		this();
		// The Point is wrapped here, so later changes go through setMeasuredPoint or
		// setMeasuredPointItem rather than through this field.
		this.measuredPointItem = new PointItem(measuredPoint);
		// The dark value lands in minLuminanceValue and the bright value in maxLuminanceValue.
		this.setDarkLuminanceValue(darkLuminanceValue);
		this.setBrightLuminanceValue(brightLuminanceValue);
	}
	protected MeasuredValue() {
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain
		// MeasuredValue, even with identical values.
		if (!getClass().equals(obj.getClass()))
			return false;
		MeasuredValue other = (MeasuredValue)obj;
		if (measuredPointItem == null) {
			if (other.measuredPointItem != null)
				return false;
		} else if (!measuredPointItem.equals(other.measuredPointItem))
			return false;
		// Dark values are compared first, then bright ones; any difference makes the objects
		// unequal.
		if (Objects.notEqual(minLuminanceValue, other.minLuminanceValue))
			return false;
		if (Objects.notEqual(maxLuminanceValue, other.maxLuminanceValue))
			return false;
		return true;
	}
	@Embedded
	@AttributeOverrides( {
		@AttributeOverride(name="x", column = @Column( name="BRIGHT_LUMINANCE_X")),
		@AttributeOverride(name="y", column = @Column( name="BRIGHT_LUMINANCE_Y") ),
		@AttributeOverride(name="candelas", column = @Column( name="BRIGHT_LUMINANCE_CANDELAS") )
	} )
	public LuminanceValue getBrightLuminanceValue() {
		return maxLuminanceValue;
	}
	@Embedded
	@AttributeOverrides( {
		@AttributeOverride(name="x", column = @Column( name="DARK_LUMINANCE_X")),
		@AttributeOverride(name="y", column = @Column( name="DARK_LUMINANCE_Y") ),
		@AttributeOverride(name="candelas", column = @Column( name="DARK_LUMINANCE_CANDELAS") )
	} )
	public LuminanceValue getDarkLuminanceValue() {
		return minLuminanceValue;
	}
	/**
	 * @return Returns the point at which was measured
	 */
	@Transient
	public final Point getMeasuredPoint() {
		// Requires the point item to be set; after the no-arg constructor alone it is null, and
		// this call throws NullPointerException.
		return measuredPointItem.getPoint();
	}
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same three fields as equals, so equal objects hash alike.
		result = prime * result + ((minLuminanceValue == null) ? 0 : minLuminanceValue.hashCode());
		result = prime * result + ((maxLuminanceValue == null) ? 0 : maxLuminanceValue.hashCode());
		result = prime * result + ((measuredPointItem == null) ? 0 : measuredPointItem.hashCode());
		return result;
	}
	@Override
	public String toString() {
		// Output order is point, dark, bright, e.g. "MeasuredValue[point, dark, bright]".
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append("[").append(measuredPointItem).append(", ")
			.append(minLuminanceValue).append(", ").append(maxLuminanceValue).append("]");
		return sb.toString();
	}
	@Embedded
	@AttributeOverrides( {
		@AttributeOverride(name="x", column = @Column( name="MEASURED_POINT_X")),
		@AttributeOverride(name="y", column = @Column( name="MEASURED_POINT_Y") )
	} )
	protected PointItem getMeasuredPointItem() {
		return measuredPointItem;
	}
	/**
	 * @param brightLuminanceValue The LuminanceValue to set.
	 */
	protected void setBrightLuminanceValue(LuminanceValue brightLuminanceValue) {
		this.maxLuminanceValue = brightLuminanceValue;
	}
	/**
	 * @param darkLuminanceValue The LuminanceValue to set.
	 */
	protected void setDarkLuminanceValue(LuminanceValue darkLuminanceValue) {
		this.minLuminanceValue = darkLuminanceValue;
	}
	/**
	 * Set measured point
	 */
	protected void setMeasuredPoint(Point measuredPoint) {
		// Replaces the point item with a new wrapper instead of changing the existing one.
		this.measuredPointItem = new PointItem(measuredPoint);
	}
	protected void setMeasuredPointItem(PointItem measuredPointItem) {
		this.measuredPointItem = measuredPointItem;
	}
}
