/*
 * Binds the generic typed DAO base to EDIData with Long keys. instance() returns the
 * implementation registered with DAOFactory.
 */
package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.dao.AbstractTypedDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.UntypedDAO;

public class EDIDataDaoBean extends AbstractTypedDAOBean<EDIData, Long> implements EDIDataDao {

    @Deprecated
    public EDIDataDaoBean() {
        // Hands a null UntypedDAO to the base constructor.
        this(null);
    }

    public EDIDataDaoBean(final UntypedDAO _dao) {
        super(EDIData.class, _dao);
    }

    public static EDIDataDao instance() throws NullPointerException {
        return DAOFactory.getDAO(EDIDataDao.class);
    }
}
