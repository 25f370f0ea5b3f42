/*
 * Collects named rows in the order they are added and prints them as text. The column count is
 * worked out lazily from the rows and cached until the next add.
 */
package com.garrolor.dt.commons.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Table {

	private Integer columnCount;
	private final String name;
	private List<TableRow> rows;

	public Table(final String name) {
		this.name = name;
	}

	public final boolean add(final TableRow row) {
		// Only add clears the cached count, so values added to a row after the count is read are
		// not reflected in it.
		columnCount = null;
		if (rows == null) {
			rows = new ArrayList<>();
		}
		return rows.add(row);
	}

	public final int getColumnCount() {
		if (columnCount == null) {
			columnCount = 0;
			// getRows creates the row list when no row has been added yet.
			for (TableRow row : getRows()) {
				columnCount = Math.max(columnCount, row.getValues().size());
			}
			// The count is one more than the widest row: rows with 2 and 3 values give 4, and a
			// table without rows gives 1.
			columnCount++;
		}
		return columnCount;
	}

	public final String getName() {
		return name;
	}

	public final List<TableRow> getRows() {
		if (rows == null) {
			rows = new ArrayList<>();
		}
		// Read-only view, so new rows must go through add, which keeps the cache in step.
		return Collections.unmodifiableList(rows);
	}

	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder("Name: " + getName()
				+ "\n");
		stringBuilder.append("Columcount: " + getColumnCount() + "\n");
		stringBuilder.append("Rows: \n");
		for (TableRow row : getRows()) {
			stringBuilder.append(row.toString() + "\n");
		}
		return stringBuilder.toString();
	}
}
