package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The default {@link AbstractDisplayResponseFunctionValidator} implementation
 * which can be used to validate a given {@link DisplayResponseFunction}. This
 * class is designed to check the measured {@link DisplayResponseFunctionItem}
 * of the {@link DisplayResponseFunction}.
 */
public class DisplayResponseFunctionMeasurementValidator extends AbstractDisplayResponseFunctionValidator {

    /**
     * Creates a new display response function validator to validate the given
     * function.
     *
     * @param displayResponseFunction The function to validate.
     */
    public DisplayResponseFunctionMeasurementValidator(DisplayResponseFunction displayResponseFunction) {
        super(displayResponseFunction);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final SortedSet<ColorValueMonochrome> getInvalidKeys() {
        // Single pass in map order. On a non-ascending step, both the last accepted and the
        // current key are marked invalid. The last accepted entry is dropped and the current one
        // is not added, so the next entry is compared with the one before. Example: luminances 10,
        // 20, 15, 25 mark 20 and 15 invalid, and 25 is then checked against 10.
        SortedSet<ColorValueMonochrome> invalidKeys = new TreeSet<>();
        /*
         * Extract all consecutive items with ascending luminance values.
         */
        Deque<Map.Entry<ColorValueMonochrome, LuminanceValue>> acceptedEntries = new LinkedList<>();
        for (Map.Entry<ColorValueMonochrome, LuminanceValue> currentEntry : getMap().entrySet()) {
            Map.Entry<ColorValueMonochrome, LuminanceValue> lastAcceptedEntry = acceptedEntries.isEmpty() ? null : acceptedEntries.getLast();
            /*
             * We must make sure that the luminance values of the entries are
             * ascending.
             */
            if (!((null == lastAcceptedEntry) || (isValueAscending(lastAcceptedEntry, currentEntry)))) {
                /*
                 * If the current entry does not have an higher luminance value
                 * then the last accepted entry then we can't be sure that the
                 * current entry is the real outlier. Therefore both entries are
                 * marked invalid and the last accepted entry is removed.
                 */
                invalidKeys.add(lastAcceptedEntry.getKey()); // mark it invalid
                invalidKeys.add(currentEntry.getKey());
                acceptedEntries.removeLast();
            } else {
                /*
                 * The current entry is a consecutive item with an ascending
                 * luminance so we can assume it is valid.
                 */
                acceptedEntries.add(currentEntry);
            }
        }
        return invalidKeys;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final SortedSet<ColorValueMonochrome> getValidKeys() {
        // Recomputes the invalid keys on every call. Valid keys are all keys minus those.
        SortedSet<ColorValueMonochrome> resultSet = new TreeSet<>(getMap().keySet());
        resultSet.removeAll(getInvalidKeys());
        return resultSet;
    } // getValidKeys()
} // class
