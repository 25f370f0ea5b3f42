/*
 * Gives host-dependent data access, keyed by Long, to AutodetectionRefiningInfo records, with a
 * lookup for the local host.
 */
package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.dao.HostDependentDAO;

public interface AutodetectionRefiningInfoDAO extends
		HostDependentDAO<AutodetectionRefiningInfo, Long> {

	public AutodetectionRefiningInfo findByLocalhost();

}
