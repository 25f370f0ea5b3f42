/*
 * Holds an array of strings and a style string that defaults to a black colour rule.
 */
package com.garrolor.dt.commons.lang;

public class TableRowValue {

	private String style = "color:black;";
	private final String values[];

	public TableRowValue(final String values[]) {
		this.values = values;

	}

	public final String getStyle() {
		return style;
	}

	public final String[] getValues() {
		return values;
	}

	public final void setStyle(final String style) {
		this.style = style;
	}

	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// Joins the entries with "| " between them, so {"a", "b"} gives "a| b"; a null entry
		// throws NullPointerException.
		for (int i = 0; i < getValues().length; i++) {
			stringBuilder.append(getValues()[i].toString());
			if (i != getValues().length - 1) {
				stringBuilder.append("| ");
			}
		}
		return stringBuilder.toString();
	}
}
