package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.dao.TypedDAO;

/**
 * DAO for FileBlob entities keyed by Long ids, including their subclasses.
 */
public interface FileBlobDAO extends TypedDAO<FileBlob, Long> {
	
	/**
	 * Finds a {@link FileBlob} entity of the given target type by its file name.
	 * 
	 * @param clazz target class you want to search
	 * @param fileName {@link FileBlob} file name to be searched.
	 * @return found entity in T or null if not found.
	 */
	<T extends FileBlob> T findByFileName(Class<T> clazz, String fileName);
	
}
