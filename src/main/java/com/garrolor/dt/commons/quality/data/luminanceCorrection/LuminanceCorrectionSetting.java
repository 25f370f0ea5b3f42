/*
 * Holds a per-monitor luminance correction configuration persisted as a JPA entity: screen bounds,
 * chosen model, a grid of measurement points, an offset and a target deviation. Drive levels are
 * not stored independently but computed from the model's fractional levels scaled to 8 bits.
 * Several getters fill missing state lazily, and the grid, its counts and the center point are
 * built together by initMeasurementPointItems from the current bounds, so bounds should be set
 * before points are first read. valueEquals compares stored fields directly rather than through
 * these lazy getters.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

import com.garrolor.dt.commons.environment.SmfitConfigurator;
import com.garrolor.dt.commons.lang.RectangleStringConverter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.properties.DTProperties;
import com.garrolor.dt.commons.properties.PropertyKey;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.setting.QualitySetting;
import com.garrolor.dt.commons.validators.DoubleRange;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;
import org.hibernate.validator.NotNull;

@Entity
public class LuminanceCorrectionSetting extends QualitySetting {

    private static final int MAX_DDL = 255;

    private static final int OFFSET_MAX = 2047;

    private static final double OFFSET_MIN = 0;

    private static final long serialVersionUID = 1L;

    private static final double TARGET_DEVIATION_MAX = 100;

    private static final double TARGET_DEVIATION_MIN = 0;

    /**
     * Scales a fraction to 0..255 with Math.round, rounding halves up: 0.1 gives 26, 0.5 gives
     * 128, 0.6 gives 153.
     */
    @Transient
    public final static ColorValueMonochrome getDdlFromPercent(final double ddlPercent) {
	return ColorValueMonochrome.createFrom8Bit((int) Math.round(ddlPercent * MAX_DDL));
    }

    private Rectangle bounds;
    private PointItem centerPointItem;
    private LuminanceCorrectionModel luminanceCorrectionModel;
    private List<PointItem> measurementPointItems;
    private Integer numberMeasurementColumns;
    private Integer numberMeasurementLines;
    /**
     * Starts at 870 for new instances; getOffsetMinValue and getOffsetMaxValue give the allowed
     * range of 0 to 2047.
     */
    private Integer offsetLaDisPro = 870;
    private Double targetDeviation;

    public LuminanceCorrectionSetting(final String monitorDeviceId) {
	super(monitorDeviceId);
    }

    public LuminanceCorrectionSetting(final String monitorDeviceId, final Rectangle bounds,
	    final LuminanceCorrectionModel luminanceCorrectionModel) {
	this(monitorDeviceId);
	this.bounds = bounds;
	this.luminanceCorrectionModel = luminanceCorrectionModel;
    }

    @Deprecated
    protected LuminanceCorrectionSetting() {
    }

    /**
     * A null is replaced by an empty rectangle and kept, so points computed before real bounds are
     * set all land at (0,0).
     */
    @Transient
    public final Rectangle getBounds() {
	if (this.bounds == null) {
	    this.bounds = new Rectangle();
	}
	return this.bounds;
    }

    /**
     * Uses the model's highest level, the sorted set's last element; the column is written, but
     * the matching setter discards what is loaded, so the value always follows the current model.
     */
    @Embedded
    @AttributeOverride(name = "digitalValue", column = @Column(name = "BRIGHT_COLOR_VALUE"))
    public ColorValueMonochrome getBrightPictureDriveLevel() {
	return ColorValueMonochrome
		.createFrom8Bit((int) Math.round(getLuminanceCorrectionModel().getPercentalDrivingLevels()
			.last().doubleValue() * MAX_DDL));
    }

    @Transient
    public final Point getCenterPoint() {
	return getCenterPointItem().getPoint();
    }

    /**
     * Converts every model level to an 8-bit value, ordered by ColorValueMonochrome's natural
     * order; levels that round to values comparing equal collapse into one.
     */
    @Transient
    public final SortedSet<ColorValueMonochrome> getColorValues() {
	final SortedSet<Double> percentalDdls = getLuminanceCorrectionModel().getPercentalDrivingLevels();
	final SortedSet<ColorValueMonochrome> ddls = new TreeSet<>();
	for (final Double ddl : percentalDdls) {
	    ddls.add(getDdlFromPercent(ddl.doubleValue()));
	}
	return ddls;
    }

    /**
     * Uses the lowest level; with DIN's single level it equals the bright level.
     */
    @Embedded
    @AttributeOverride(name = "digitalValue", column = @Column(name = "DARK_COLOR_VALUE"))
    public ColorValueMonochrome getDarkPictureDriveLevel() {
	return getDdlFromPercent(getLuminanceCorrectionModel().getPercentalDrivingLevels().first().doubleValue());
    }

    /**
     * Stored by constant name, so rows holding a renamed constant no longer map; a null model is
     * replaced by DIN and kept.
     */
    @Enumerated(EnumType.STRING)
    public LuminanceCorrectionModel getLuminanceCorrectionModel() {
	if (this.luminanceCorrectionModel == null) {
	    this.luminanceCorrectionModel = LuminanceCorrectionModel.DIN;
	}
	return this.luminanceCorrectionModel;
    }

    /**
     * Builds a new list on each call from the lazily built items, in grid order, line by line.
     */
    @Transient
    public final List<Point> getMeasurementPoints() {

	final List<Point> measurementPoints = new ArrayList<>();

	for (final PointItem item : getMeasurementPointItems()) {
	    measurementPoints.add(item.getPoint());
	}

	return measurementPoints;
    }

    /**
     * Reading the points runs the grid build only if the item list is also unset, and that build
     * is what sets this count.
     */
    public int getNumberMeasurementColumns() {
	if (this.numberMeasurementColumns == null) {
	    getMeasurementPoints();
	}
	return this.numberMeasurementColumns.intValue();
    }

    /**
     * Calls the grid build directly, so a missing count rebuilds the item list and center point
     * from the current bounds, replacing existing ones.
     */
    public int getNumberMeasurementLines() {
	if (this.numberMeasurementLines == null) {
	    initMeasurementPointItems();
	}
	return this.numberMeasurementLines.intValue();
    }

    public Integer getOffsetLaDisPro() {
	return this.offsetLaDisPro;
    }

    @Transient
    public final int getOffsetMaxValue() {
	return OFFSET_MAX;
    }

    @Transient
    public final Double getOffsetMinValue() {
	return OFFSET_MIN;
    }

    @Transient
    public final ColorValueMonochrome getReferenceDriveLevel() {
	return getBrightPictureDriveLevel();
    }

    /**
     * Defaults a missing value to 12, whereas getTargetDeviationForDb defaults it from
     * configuration; whichever runs first fixes the value held.
     */
    @DoubleRange(min = TARGET_DEVIATION_MIN, max = TARGET_DEVIATION_MAX)
    @Transient
    public final Double getTargetDeviation() {
	if (this.targetDeviation == null) {
	    this.targetDeviation = Double.valueOf(12);
	    LogHelper.info(this, "Target deviation was null, setting it to 12!");
	}
	return this.targetDeviation;
    }

    @Transient
    public final Double getTargetDeviationMaxValue() {
	return Double.valueOf(TARGET_DEVIATION_MAX);
    }

    @Transient
    public final Double getTargetDeviationMinValue() {
	return Double.valueOf(TARGET_DEVIATION_MIN);
    }

    public void setBounds(final Rectangle bounds) {
	this.bounds = bounds;
    }

    public void setLuminanceCorrectionModel(final LuminanceCorrectionModel luminanceCorrectionModel) {
	this.luminanceCorrectionModel = luminanceCorrectionModel;
    }

    public void setOffsetLaDisPro(final Integer offsetLaDisPro) {
	this.offsetLaDisPro = offsetLaDisPro;
    }

    public final void setTargetDeviation(final Double targetDeviation) {
	this.targetDeviation = targetDeviation;
    }

    /**
     * An unset field only matches an unset field, the model is compared by identity, which
     * suffices for enum constants, and offsetLaDisPro takes no part.
     */
    @Override
    public final boolean valueEquals(final Object obj) {

	if (this == obj) {
	    return true;
	}

	if (obj == null) {
	    return false;
	}

	// Requires an exact class match, so a subclass instance never equals this one.
	if (!getClass().equals(obj.getClass())) {
	    return false;
	}

	final LuminanceCorrectionSetting other = (LuminanceCorrectionSetting) obj;
	if (this.bounds == null) {
	    if (other.bounds != null) {
		return false;
	    }
	} else if (!this.bounds.equals(other.bounds)) {
	    return false;
	}
	if (this.centerPointItem == null) {
	    if (other.centerPointItem != null) {
		return false;
	    }
	} else if (!this.centerPointItem.equals(other.centerPointItem)) {
	    return false;
	}
	if (this.luminanceCorrectionModel != other.luminanceCorrectionModel) {
	    return false;
	}
	if (this.measurementPointItems == null) {
	    if (other.measurementPointItems != null) {
		return false;
	    }
	} else if (!this.measurementPointItems.equals(other.measurementPointItems)) {
	    return false;
	}
	if (this.numberMeasurementColumns == null) {
	    if (other.numberMeasurementColumns != null) {
		return false;
	    }
	} else if (!this.numberMeasurementColumns.equals(other.numberMeasurementColumns)) {
	    return false;
	}
	if (this.numberMeasurementLines == null) {
	    if (other.numberMeasurementLines != null) {
		return false;
	    }
	} else if (!this.numberMeasurementLines.equals(other.numberMeasurementLines)) {
	    return false;
	}

	if (this.targetDeviation == null) {
	    if (other.targetDeviation != null) {
		return false;
	    }
	} else if (!this.targetDeviation.equals(other.targetDeviation)) {
	    return false;
	}
	return true;
    }

    /**
     * Persisted in CENTER_POINT_X and CENTER_POINT_Y; a null center triggers a full grid build.
     */
    @Embedded
    @AttributeOverrides({ @AttributeOverride(name = "x", column = @Column(name = "CENTER_POINT_X")),
	    @AttributeOverride(name = "y", column = @Column(name = "CENTER_POINT_Y")) })
    protected PointItem getCenterPointItem() {
	if (this.centerPointItem == null) {
	    initMeasurementPointItems();
	}
	return this.centerPointItem;
    }

    /**
     * Eagerly loaded; the index column keeps the row-major order in which the grid was built.
     */
    @CollectionOfElements(fetch = FetchType.EAGER, targetElement = PointItem.class)
    @IndexColumn(name = "index")
    protected List<PointItem> getMeasurementPointItems() {
	if (this.measurementPointItems == null) {
	    initMeasurementPointItems();
	}
	return this.measurementPointItems;
    }

    /**
     * Bounds are persisted only as this converted string; setScreenBoundsString parses it back
     * through setBounds.
     */
    @Lob
    protected String getScreenBoundsString() {
	return RectangleStringConverter.getAsString(getBounds());
    }

    /**
     * Persistent side of the target deviation; a missing value comes from the
     * LuminanceCorrection.DEVIATION property, falling back to the configurator's value.
     */
    @Deprecated
    @NotNull
    @DoubleRange(min = TARGET_DEVIATION_MIN, max = TARGET_DEVIATION_MAX)
    @Column(name = "targetDeviation")
    protected Double getTargetDeviationForDb() {
	if (this.targetDeviation == null) {
	    this.targetDeviation = DTProperties.getDoubleProperty(PropertyKey.LuminanceCorrection.DEVIATION, null,
		    SmfitConfigurator.getInstance().getLuminanceCorrectionDeviation());
	}
	return this.targetDeviation;
    }

    /**
     * Ignores its argument, so the loaded bright column never affects getBrightPictureDriveLevel.
     */
    protected void setBrightPictureDriveLevel(final ColorValueMonochrome brightPictureDriveLevel) {
    }

    protected void setCenterPointItem(final PointItem centerPointItem) {
	this.centerPointItem = centerPointItem;
    }

    protected void setDarkPictureDriveLevel(final ColorValueMonochrome darkPictureDriveLevel) {
    }

    protected void setMeasurementPointItems(final List<PointItem> measurementPointItems) {
	this.measurementPointItems = measurementPointItems;
    }

    protected void setNumberMeasurementColumns(final int numberMeasurementColumns) {
	this.numberMeasurementColumns = Integer.valueOf(numberMeasurementColumns);
    }

    protected void setNumberMeasurementLines(final int numberMeasurementLines) {
	this.numberMeasurementLines = Integer.valueOf(numberMeasurementLines);
    }

    protected void setScreenBoundsString(final String screenBoundsString) {
	setBounds(RectangleStringConverter.getAsRectangle(screenBoundsString));
    }

    @Deprecated
    protected void setTargetDeviationForDb(final Double targetDeviation) {
	setTargetDeviation(targetDeviation);
    }

    private void initMeasurementPointItems() {
	this.measurementPointItems = new ArrayList<>();

	final List<Double> columns = new ArrayList<>();
	columns.add(Double.valueOf(0.09375));
	columns.add(Double.valueOf(0.296875));
	columns.add(Double.valueOf(0.5));
	columns.add(Double.valueOf(0.703125));
	columns.add(Double.valueOf(0.90625));

	final List<Double> lines = new ArrayList<>();
	lines.add(Double.valueOf(0.109375));
	lines.add(Double.valueOf(0.296875));
	lines.add(Double.valueOf(0.5));
	lines.add(Double.valueOf(0.703125));
	lines.add(Double.valueOf(0.890625));

	// Configured fractions, with an empty array as default, are appended unsorted after the
	// built-in ones, so they come last in each row and in the line order.
	final Double[] additionalColumns = DTProperties.getDoubleArrayProperty(PropertyKey.LuminanceCorrection.COLUMNS,
		null, new Double[] {});
	final Double[] additionalLines = DTProperties.getDoubleArrayProperty(PropertyKey.LuminanceCorrection.LINES,
		null, new Double[] {});

	for (final double column : additionalColumns) {
	    columns.add(Double.valueOf(column));
	}
	for (final double line : additionalLines) {
	    lines.add(Double.valueOf(line));
	}

	LogHelper.debug(this, "Columns: %s", columns);
	LogHelper.debug(this, "Lines: %s", lines);

	// Counts are set before the points are added; with no extra fractions they are 5 and 5, giving
	// 25 points.
	setNumberMeasurementLines(lines.size());
	setNumberMeasurementColumns(columns.size());

	for (final Double line : lines) {
	    final int y = (int) Math.round(getBounds().getHeight() * line.doubleValue());
	    for (final Double column : columns) {
		final int x = (int) Math.round(getBounds().getWidth() * column.doubleValue());
		this.measurementPointItems.add(new PointItem(x, y));

		// Only the pair where both fractions are exactly 0.5 sets the center, stored as its own
		// PointItem with the grid entry's coordinates.
		if (line.equals(column) && line.equals(Double.valueOf(0.5))) {
		    this.centerPointItem = new PointItem(x, y);
		}
	    }
	}

    }

}
