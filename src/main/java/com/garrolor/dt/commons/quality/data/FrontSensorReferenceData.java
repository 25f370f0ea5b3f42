package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorReferenceFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This object class stores reference values for the front sensor together with the reference sensor window width and
 * backlight control value
 */
public class FrontSensorReferenceData implements Serializable {

    /**
     * Bump this if the serialized form of the fields below changes, or older streams will fail to
     * load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both reference settings may be null; they are passed unchanged to every function built from
     * this object.
     */
    private final Integer referenceBacklightControlValue;
    private final Integer referenceSensorWindowWidth;
    /**
     * Not final because it is created lazily by getValues(); read it only through that method.
     */
    private List<FrontSensorReferenceValue> values;

    /**
     * Creates a new frontSensor referencedata object
     *
     * @param refSensorWindowWidth
     * @param refBacklightControlValue
     */
    public FrontSensorReferenceData(Integer refSensorWindowWidth, Integer refBacklightControlValue) {
        // Window width comes first here, backlight second; callers with two Integers can easily
        // swap them.
        this.referenceSensorWindowWidth = refSensorWindowWidth;
        this.referenceBacklightControlValue = refBacklightControlValue;
    }

    /**
     * Adds a new reference value
     * 
     * @param colorValueMonochrome The color value the reference value belongs to
     * @param sensorValueA1 The sensor value
     * @param luminanceValue The reference luminance value
     * 
     */
    public final void add(ColorValueMonochrome colorValueMonochrome, double sensorValueA1, LuminanceValue luminanceValue) {
        // Values are kept in insertion order; duplicates of the same color are not merged here.
        getValues().add(new FrontSensorReferenceValue(colorValueMonochrome, sensorValueA1, luminanceValue));
    }

    /**
     * Creates a new front sensor reference function from the stored values
     * 
     * @return The frontSensorReferenceFunction object
     * 
     */
    public final FrontSensorReferenceFunction getFrontSensorReferenceFunction() {
        // Builds a new function on each call, so changes made to the result never reach the stored
        // values.
        FrontSensorReferenceFunction refFunction = new FrontSensorReferenceFunction(toLong(getReferenceSensorWindowWidth()), toLong(getReferenceBacklightControlValue()));
        for (final FrontSensorReferenceValue value : getValues()) {
            // Entries are put in insertion order, not sorted by color.
            refFunction.put(value.getSensorValue(), value.getLuminanceValue());
        }
        return refFunction;
    }

    /**
     * Get a list of all the values in this function in a sorted order of their colorValueMonochrome.
     * 
     * @return The collection of values sorted
     * 
     */
    public final List<FrontSensorReferenceValue> getSortedValues() {
        // Sorts a copy so the stored insertion order stays unchanged.
        List<FrontSensorReferenceValue> sortedList = new ArrayList<FrontSensorReferenceValue>(getValues());
        Comparator<FrontSensorReferenceValue> comp = new Comparator<FrontSensorReferenceValue>() {
            @Override
            public int compare(FrontSensorReferenceValue o1, FrontSensorReferenceValue o2) {
                // Every stored value needs a non-null color, or sorting throws a
                // NullPointerException.
                return o1.getColorValueMonochrome().compareTo(o2.getColorValueMonochrome());
            }
        };
        // The sort is stable, so values with equal colors keep their insertion order.
        Collections.sort(sortedList, comp);
        return sortedList;
    }

    /**
     * @return Origin backlight control value
     * 
     */
    private Integer getReferenceBacklightControlValue() {
        return referenceBacklightControlValue;
    }

    /**
     * @return Origin sensor window width
     * 
     */
    private Integer getReferenceSensorWindowWidth() {
        return referenceSensorWindowWidth;
    }

    private static Long toLong(final Integer value) {
        return value == null ? null : Long.valueOf(value.longValue());
    }

    /**
     * @return A collection of all the values stored in this function
     * 
     */
    private List<FrontSensorReferenceValue> getValues() {
        // The list is also null after deserializing an object that had no values yet, so the check
        // covers that case too.
        if (values == null) {
            values = new LinkedList<FrontSensorReferenceValue>();
        }
        return values;
    }

}
