/*
 * DAO implementation for UserDefinedGammaModelData. It passes the entity class and an UntypedDAO
 * to AbstractTypedDAOBean, which supplies the data access. The static instance() method obtains
 * the bean through DAOFactory instead of constructing it.
 */
package com.garrolor.dt.commons.quality.gammamodels.userdefined;

import com.garrolor.dt.commons.dao.AbstractTypedDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.UntypedDAO;

public class UserDefinedGammaModelDataDaoBean extends AbstractTypedDAOBean<UserDefinedGammaModelData, Long> implements UserDefinedGammaModelDataDao {

    public UserDefinedGammaModelDataDaoBean(UntypedDAO untypedDAO) {
        super(UserDefinedGammaModelData.class, untypedDAO);
    }

    @Deprecated
    public UserDefinedGammaModelDataDaoBean() {
        // Passes a null UntypedDAO, so this instance has no underlying DAO unless the base class
        // supplies one.
        this(null);
    }

    /**
     * Returns whatever DAOFactory.getDAO provides for this bean class, typed as the DAO interface.
     */
    public static UserDefinedGammaModelDataDao instance() throws NullPointerException {
        return DAOFactory.getDAO(UserDefinedGammaModelDataDaoBean.class);
    }


}
