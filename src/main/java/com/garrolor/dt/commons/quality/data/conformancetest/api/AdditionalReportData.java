/*
 * Mutable report section: the header is set freely, rows are only appended or overwritten, and
 * readers get a read-only view of the rows, never the map itself.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An extra section of a conformance test report: a header and named result values, kept in the
 * order they were added.
 */
public class AdditionalReportData {

    private String header;

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public final String getHeader() {
        return header;
    }

    public final void setHeader(final String header) {
        this.header = header;
    }

    /**
     * Adds a row; a name added twice keeps its first position and gets the new value.
     */
    public final void addValue(final String name, final String value) {
        values.put(name, value);
    }

    /**
     * @return the rows, name to value, in the order they were added
     */
    public final Map<String, String> getValues() {
        // The view is live, so rows added later show up in a map obtained earlier; putting through
        // it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(values);
    }
}
