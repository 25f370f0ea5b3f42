package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.dao.AbstractHostDependentDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.UntypedDAO;
import com.garrolor.dt.commons.logging.LogHelper;

public class QualitySettingDAOBean extends AbstractHostDependentDAOBean<QualitySetting, QualitySettingPK> implements QualitySettingDAO {
	
	public QualitySettingDAOBean(UntypedDAO untypedDAO) {
		// One DAO serves all subclasses through the abstract base entity class.
		super(QualitySetting.class, untypedDAO);
	}

	/** @deprecated to be used by framework only */
	@Deprecated 
	public QualitySettingDAOBean() {
		// Leaves the untyped DAO null.
		this(null);
	}
	
	/**
	 * @return an instance of <code>QualitySettingDAO</code> with methods typified
	 * by {@link QualitySetting}
	 * @throws NullPointerException if <code>DAOFactory</code> is no <code>QualitySettingDAO</code> factory
	 */
	public static QualitySettingDAO instance() throws NullPointerException {
		
		return DAOFactory.getDAO(QualitySettingDAO.class);
	}
	
	@Override
	public final <TYPE extends QualitySetting> TYPE findByPrimaryKey(Class<TYPE> entityBaseClass, QualitySettingPK primaryKey) {

		// Linear scan over all rows of the class. Null entries are skipped, and a match needs
		// host, device id and class to be equal.
		for (TYPE qualitySetting : findAll(entityBaseClass)) {
			if ( qualitySetting != null ) {
				if ( qualitySetting.getQualitySettingPK().equals(primaryKey) ) {
					return qualitySetting;
				}
			}
		}
		// A miss is logged as an error and returns null; it does not throw.
		LogHelper.error(this, "No QualitySetting found for entityBaseClass '%s' and primaryKey '%s'", entityBaseClass, primaryKey); //$NON-NLS-1$
		return null;
	}
	
}
