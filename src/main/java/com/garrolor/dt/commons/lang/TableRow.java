/*
 * A titled row whose value list is created on the first add or the first read. toString prints the
 * title and then each value on its own line.
 */
package com.garrolor.dt.commons.lang;

import java.util.ArrayList;
import java.util.List;

public class TableRow {

	private final String title;
	private List<TableRowValue> values;

	public TableRow(final String title) {
		this.title = title;
	}

	public final void add(final TableRowValue value) {
		if (values == null) {
			values = new ArrayList<>();
		}
		values.add(value);
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change this row.
	 */
	public final List<TableRowValue> getValues() {
		if (values == null) {
			values = new ArrayList<>();
		}
		return values;
	}

	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder("Title: " + getTitle()
				+ "\n");
		stringBuilder.append("Values: \n");
		for (TableRowValue value : getValues()) {
			stringBuilder.append(value.toString() + "\n");
		}
		return stringBuilder.toString();
	}
}
