package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.dao.AbstractTypedDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.UntypedDAO;

public class LutStateDAOBean extends AbstractTypedDAOBean<LutState, String> implements LutStateDAO {

    private static final long serialVersionUID = 1L;
    
    @Deprecated
    public LutStateDAOBean() {
        this(null);
    }

    /**
     * Creates a DAO bean for {@link LutState} entities.
     * 
     * @param untypedDAO
     *            the untyped DAO that performs the data access.
     */
    public LutStateDAOBean(final UntypedDAO untypedDAO) {
        super(LutState.class, untypedDAO);
    }

    /**
     * The registered LutStateDAO is obtained from DAOFactory; no new bean is created.
     */
    public static LutStateDAO instance() throws NullPointerException {
        return DAOFactory.getDAO(LutStateDAO.class);
    }

    @Override
    public LutState findByDeviceId(final String deviceId) {
    	// The device id is the primary key of LutState, so a primary-key lookup finds it.
    	return findByPrimaryKey(deviceId);
    }
}
