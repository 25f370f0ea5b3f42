/*
 * Holds one immutable sensor reading with its date, the quality data type it came from and the
 * working hours, and exposes it as a value/date pair through ValueDateProvider.
 * addToListIfNecessary together with isItemInList keeps a list free of readings that share a date.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.date.ValueDateProvider;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class SensorItem implements ValueDateProvider<Number> {

    private final Date date;

    private final Number sensorValue;

    private final QualityDataType qualityDataType;

    private final Long workingHours;

    /**
     * Each of the four arguments is checked with Verify.notNull before any field is set.
     */
    public SensorItem(final Date date, final Number sensorValue, final QualityDataType qualityDataType, final Long workingHours) {
        Verify.notNull("date", date);
        Verify.notNull("sensorValue", sensorValue);
        Verify.notNull("qualityDataType", qualityDataType);
        Verify.notNull("workingHours", workingHours);
        this.date = date;
        this.sensorValue = sensorValue;
        this.qualityDataType = qualityDataType;
        this.workingHours = workingHours;
    }

    /**
     * Returns true only when the item was appended. Duplicates are judged by date alone, so a
     * reading with a different value on an already present date is rejected.
     */
    public final boolean addToListIfNecessary(final List<SensorItem> sensorItems) {
        Verify.notNull("sensorItems", sensorItems);
        if (!isItemInList(sensorItems)) {
            sensorItems.add(this);
            return true;
        }

        return false;
    }

    @Override
    public final Date getDate() {
        return date;
    }

    public final String getLabel() {
        // Truncates through intValue, so a value of 42.9 gives the label "42".
        return "" + sensorValue.intValue();
    }

    public final QualityDataType getQualityDataType() {
        return qualityDataType;
    }

    public final Number getSensorValue() {
        return sensorValue;
    }

    @Override
    public final Number getValue() {
        return getSensorValue();
    }

    public final Long getWorkingHours() {
        return workingHours;
    }

    /**
     * Scans from the end backwards, so the most recently appended entries are checked first. Null
     * entries are skipped, and dates must match exactly through Date.equals. An empty list gives
     * false.
     */
    public final boolean isItemInList(final List<SensorItem> sensorItems) {
        Verify.notNull("sensorItems", sensorItems);
        if (sensorItems.isEmpty()) {
            return false;
        }

        final ListIterator<SensorItem> iter = sensorItems.listIterator(sensorItems.size());
        while (iter.hasPrevious()) {
            final SensorItem sensorItem = iter.previous();
            if (sensorItem == null) {
                continue;
            }
            if (sensorItem.getDate().equals(getDate())) {
                return true;
            }
        }

        return false;
    }
}
