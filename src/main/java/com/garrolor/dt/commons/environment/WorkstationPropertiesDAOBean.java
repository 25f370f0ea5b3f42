/*
 * Finds WorkstationProperties entities by host name, which is their primary key, through the typed
 * DAO base. The current-host lookups take the name from Env. If nothing is stored and a default is
 * requested, they build a new default entity instead.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.dao.AbstractTypedDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.UntypedDAO;

/**
 * Description:
 * <p> Default implementation of {@link WorkstationPropertiesDAO}.
 */
public class WorkstationPropertiesDAOBean extends AbstractTypedDAOBean<WorkstationProperties, String> implements
	WorkstationPropertiesDAO {
    private static final long serialVersionUID = 1L;

    @Deprecated
    public WorkstationPropertiesDAOBean() {
	this(null);
    }

    /**
     * Creates a new DAO bean instance.
     */
    public WorkstationPropertiesDAOBean(final UntypedDAO untypedDAO) {
	super(WorkstationProperties.class, untypedDAO);
    }

    /**
     * @return This DAO bean instance as {@code WorkstationPropertiesDAO} interface.
     *
     * @throws NullPointerException
     *             when there is no such DAO.
     */
    public static WorkstationPropertiesDAO instance() throws NullPointerException {
	// The result comes from the DAOFactory lookup by interface type, not from the object this is
	// called on.
	return DAOFactory.getDAO(WorkstationPropertiesDAO.class);
    }

    @Override
    public final WorkstationProperties findByCurrentHostname() {
	// Asks for a default, so this overload returns a new entity rather than null when no stored
	// one matches.
	return this.findByCurrentHostname(true);
    }

    @Override
    public final WorkstationProperties findByCurrentHostname(final boolean createDefault) {
	WorkstationProperties workstationProperties = findByHostname(Env.getHostname());

	// A stored entity is returned as found. The default is built only when the lookup gave null,
	// and nothing here persists it.
	if ((null == workstationProperties) && createDefault) {
	    workstationProperties = WorkstationProperties.createForCurrentWorkstation();
	}

	return workstationProperties;
    }

    @Override
    public final WorkstationProperties findByHostname(final String hostName) {
	// Because the host name is the primary key, this is a direct key lookup.
	return findByPrimaryKey(hostName);
    }
}
