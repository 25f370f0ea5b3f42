/*
 * IOException that can collect named facts on its way up the call stack and appends them to its
 * text; the four constructors only pass message and cause on to IOException.
 */
package com.garrolor.dt.commons.resourceman;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Facts added while the exception travels up, e.g. the register that failed; shown by toString.
	 * Not serialized, as the values may be any objects.
	 */
	private transient Map<String, Object> annotations;

	public ResourceException() {
		super();
	}

	public ResourceException(final String message) {
		super(message);
	}

	public ResourceException(final Throwable cause) {
		super(cause);
	}

	public ResourceException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Adds a fact about the failure; a key given twice keeps the last value.
	 */
	public void annotate(final String key, final Object value) {
		// Created on the first annotation only, so an exception that is never annotated carries no
		// map.
		if (annotations == null) {
			annotations = new LinkedHashMap<String, Object>();
		}
		annotations.put(key, value);
	}

	/**
	 * The usual text of an exception, followed by the annotations, if any.
	 */
	@Override
	public String toString() {
		// E.g. after annotate("register", "BACKLIGHT") the text ends with " {register=BACKLIGHT}";
		// after deserialization the transient map is gone and only the usual text remains.
		return annotations == null ? super.toString() : super.toString() + " " + annotations;
	}
}
