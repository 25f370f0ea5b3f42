package com.garrolor.dt.commons.quality.data.conformancetest.api;

public interface DialogType {

	/**
	 * Id of the view that shows this dialog. Several dialog types may share one id.
	 */
	public String getViewId();

}
