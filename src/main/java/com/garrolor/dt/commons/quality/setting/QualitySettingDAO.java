/*
 * Typed data access contract for quality settings, keyed by QualitySettingPK.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.dao.HostDependentDAO;

public interface QualitySettingDAO extends HostDependentDAO<QualitySetting, QualitySettingPK> {
	
}
