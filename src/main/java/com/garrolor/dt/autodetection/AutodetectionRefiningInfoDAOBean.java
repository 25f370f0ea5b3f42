/*
 * Implements that access on the host-dependent DAO base by filtering records on the local host
 * name.
 */
package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.dao.AbstractHostDependentDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.UntypedDAO;
import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.logging.LogHelper;

import java.util.List;

public class AutodetectionRefiningInfoDAOBean extends
		AbstractHostDependentDAOBean<AutodetectionRefiningInfo, Long>
		implements AutodetectionRefiningInfoDAO {

	private static final long serialVersionUID = 1L;

	@Deprecated
	public AutodetectionRefiningInfoDAOBean() {
		// Passes a null UntypedDAO to the main constructor.
		this(null);
	}

	public AutodetectionRefiningInfoDAOBean(UntypedDAO untypedDAO) {
		super(AutodetectionRefiningInfo.class, untypedDAO);
	}

	/**
	 * Returns the instance that DAOFactory provides rather than creating a new one.
	 */
	public static AutodetectionRefiningInfoDAOBean instance() throws NullPointerException {
		return DAOFactory.getDAO(AutodetectionRefiningInfoDAOBean.class);
	}

	@Override
	public final AutodetectionRefiningInfo findByLocalhost() {
		// With no record this returns null. With several records it logs a warning and fails the
		// assertion when assertions are enabled; otherwise it returns the first record, as it does
		// when exactly one exists.
		List<AutodetectionRefiningInfo> autodetectionRefiningList =
				super.findByHostName(AutodetectionRefiningInfo.class, Env.getHostname());

		if (autodetectionRefiningList.isEmpty()) {
			return null;
		} else if (autodetectionRefiningList.size() != 1) {
			String msg =
					String.format(
							"autodetectionRefiningList should have a length of 1 but has a length of %s",
							autodetectionRefiningList.size());
			LogHelper.warn(this, msg);
			assert false : msg;
		}

		return autodetectionRefiningList.get(0);
	}

}
