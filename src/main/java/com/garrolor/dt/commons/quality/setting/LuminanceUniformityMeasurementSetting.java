/*
 * Holds the luminance uniformity test settings of one monitor device: a background and a
 * foreground monochrome level and the ordered list of screen squares to measure. Each getter fills
 * its null field with a default on first read, so an empty instance still yields usable settings.
 * valueEquals compares the raw fields rather than the getter results.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;

/**
 * Quality settings for the luminance uniformity measurement.
 */
@Entity
public class LuminanceUniformityMeasurementSetting extends QualitySetting {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set or first read through its getter, which supplies the default.
	 */
	private ColorValueMonochrome backgroundColorValue;
	private ColorValueMonochrome foregroundColorValue;
	private List<MeasurementSquarePosition> measurementPositions;

	public LuminanceUniformityMeasurementSetting(final String monitorDeviceId) {
		super(monitorDeviceId);
	}

     /**
     * Required by Hibernate.
     */
    @Deprecated
    protected LuminanceUniformityMeasurementSetting() {
        super();
    }

	@Embedded
	@AttributeOverride(name = "digitalValue", column = @Column(name = "backgroundColorValue"))
	public ColorValueMonochrome getBackgroundColorValue() {
		if (this.backgroundColorValue == null) {
			// The default background is the monochrome value at 65 percent, brighter than the 50
			// percent foreground default below.
			this.backgroundColorValue = ColorValueMonochrome.createFromPercental(65d);
		}
		return this.backgroundColorValue;
	}

	@Embedded
	@AttributeOverride(name = "digitalValue", column = @Column(name = "foregroundColorValue"))
	public ColorValueMonochrome getForegroundColorValue() {
		if (this.foregroundColorValue == null) {
			this.foregroundColorValue = ColorValueMonochrome.createFromPercental(50d);
		}
		return this.foregroundColorValue;
	}

	/**
	 * The index column stores each element's list position, so the measurement order is kept;
	 * positions are stored by enum name.
	 */
	@CollectionOfElements(fetch = FetchType.EAGER, targetElement = MeasurementSquarePosition.class)
	@IndexColumn(name = "index")
	@Enumerated(javax.persistence.EnumType.STRING)
	public List<MeasurementSquarePosition> getMeasurementPositions() {
		// The default order is the centre first, then the four corners; the returned list is the
		// field itself, so changes made by callers alter this setting.
		if (this.measurementPositions == null) {
			this.measurementPositions = new ArrayList<MeasurementSquarePosition>();
			this.measurementPositions.add(MeasurementSquarePosition.CENTER);
			this.measurementPositions.add(MeasurementSquarePosition.TOP_LEFT);
			this.measurementPositions.add(MeasurementSquarePosition.TOP_RIGHT);
			this.measurementPositions.add(MeasurementSquarePosition.BOTTOM_LEFT);
			this.measurementPositions.add(MeasurementSquarePosition.BOTTOM_RIGHT);
		}
		return this.measurementPositions;
	}

	public void setBackgroundColorValue(final ColorValueMonochrome backgroundColorValue) {
		this.backgroundColorValue = backgroundColorValue;
	}

	public void setForegroundColorValue(final ColorValueMonochrome foregroundColorValue) {
		this.foregroundColorValue = foregroundColorValue;
	}

	public void setMeasurementPositions(final List<MeasurementSquarePosition> measurementPositions) {
		// Stored without copying; passing null brings back the five-position default on the next
		// get.
		this.measurementPositions = measurementPositions;
	}

	/**
	 * Reads the fields directly rather than through the getters, so an instance whose foreground
	 * was never read (null) is unequal to one that holds the 50 percent default.
	 */
	@Override
	public final boolean valueEquals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Requires exactly the same class, so an instance of a subclass never equals this one.
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		final LuminanceUniformityMeasurementSetting other = (LuminanceUniformityMeasurementSetting) obj;
		if (this.foregroundColorValue == null) {
			if (other.foregroundColorValue != null) {
				return false;
			}
		} else if (!this.foregroundColorValue.equals(other.foregroundColorValue)) {
			return false;
		}
		if (this.backgroundColorValue == null) {
			if (other.backgroundColorValue != null) {
				return false;
			}
		} else if (!this.backgroundColorValue.equals(other.backgroundColorValue)) {
			return false;
		}
		if (this.measurementPositions == null) {
			if (other.measurementPositions != null) {
				return false;
			}
		} else if (!this.measurementPositions.equals(other.measurementPositions)) {
			return false;
		}
		return true;
	}

}
