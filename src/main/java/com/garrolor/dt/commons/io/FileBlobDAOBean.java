/*
 * Typed DAO for FileBlob entities that adds a lookup by file name over a FileBlob subtype the
 * caller chooses.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.dao.AbstractTypedDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.QueryParameter;
import com.garrolor.dt.commons.dao.UntypedDAO;

import javax.persistence.NoResultException;

public class FileBlobDAOBean extends AbstractTypedDAOBean<FileBlob, Long> implements FileBlobDAO {
	
	private static final long serialVersionUID = 1L;
	
	@Deprecated
	public FileBlobDAOBean() {
		this(null);
	}
	
	public FileBlobDAOBean(final UntypedDAO untypedDao) {
		super(FileBlob.class, untypedDao);
	}
	
	public static FileBlobDAO instance() throws NullPointerException {
		return DAOFactory.getDAO(FileBlobDAO.class);
	}
	
	@Override
	public final <T extends FileBlob> T findByFileName(final Class<T> target, final String fileName) {
		try {
			// The target class serves both as the result type and as the argument for the %s
			// placeholder, and the file name is bound as a named parameter.
			return super.doGetSingleResult(target, "SELECT e FROM %s AS e WHERE e.fileName=:fileName", target,
					new QueryParameter("fileName", fileName));
		} catch (final NoResultException e) {
			// When no row matches, the caller gets null rather than an exception.
			return null;
		}
	}
}
