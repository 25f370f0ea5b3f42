package com.garrolor.dt.monitor.api;

/**
 * 
 * This is a listener interface that can be implemented to perform actions after
 * changing a {@link Register} VCP value.
 * 
 * 
 */
public interface RegisterValueChangedListener {

	/**
	 * One constant per callback method below, each named after the matching method.
	 */
	enum NotifyMethod {
		POST_PROG, POST_WRITE, PRE_PROG, PRE_READ, PRE_WRITE
	}

	void postProgValue(Register<?> register);

	void postWriteValue(Register<?> register);

	void preProgValue(Register<?> register);

	void preReadValue(Register<?> register);

	void preWriteValue(Register<?> register);

}
