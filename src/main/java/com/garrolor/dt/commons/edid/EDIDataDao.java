/*
 * Typed data-access interface for EDIData records keyed by Long ids.
 */
package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.dao.TypedDAO;

public interface EDIDataDao extends TypedDAO<EDIData, Long> {

}
