/*
 * Typed DAO contract for UserDefinedGammaModelData entities with Long keys; it adds nothing to
 * TypedDAO.
 */
package com.garrolor.dt.commons.quality.gammamodels.userdefined;

import com.garrolor.dt.commons.dao.TypedDAO;

public interface UserDefinedGammaModelDataDao extends TypedDAO<UserDefinedGammaModelData, Long> {

}
