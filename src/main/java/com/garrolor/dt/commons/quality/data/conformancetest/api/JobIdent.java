package com.garrolor.dt.commons.quality.data.conformancetest.api;

public interface JobIdent {

	public DialogType getDialogType();

	public String getJobId();

	/**
	 * Matches Enum.name(), so enum constants meet this without extra code. This name is what gets
	 * persisted.
	 */
	public String name();

}
