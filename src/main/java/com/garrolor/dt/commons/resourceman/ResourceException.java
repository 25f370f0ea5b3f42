package com.garrolor.dt.commons.resourceman;

public class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;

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
}
