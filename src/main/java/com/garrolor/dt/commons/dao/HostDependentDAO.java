package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.lang.Filter;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * This interface declares some additional methods for host-dependent entities.
 * </p>
 * <p>
 * Please note, that a changed hostName value is not synchronized with the host dependency mechanism
 * of this DAO.
 * </p>
 */
public interface HostDependentDAO<T extends DtEntity<PK>, PK extends Serializable> extends TypedDAO<T, PK> {
    /**
     * Finds all entities of the specified type for the specified host.
     * 
     * @param entityClass
     *            the type of entities.
     * @param hostName
     *            the host name.
     * @return Always a non-<code>null</code> {@link List}.
     * 
     * @throws IllegalStateException
     *             if the persistence context has already been closed.
     */
    <TYPE extends T> List<TYPE> findByHostName(Class<TYPE> entityClass, String hostName) throws IllegalStateException;

    /**
     * Finds all entities of the specified type for the specified host and which match the specified filter.
     * 
     * @param entityClass
     *            the type of entities.
     * @param hostName
     *            the host name.
     * @param filter
     *            the filter for the entities.
     * @return Always a non-<code>null</code> {@link List}.
     * 
     * @throws IllegalStateException
     *             if the persistence context has already been closed.
     */
    public <TYPE extends T> List<TYPE> findByHostName(Class<TYPE> entityClass, String hostName, Filter<TYPE> filter) throws IllegalStateException;

    /**
     * Finds all entities of the specified type for the local host.
     * 
     * @param entityClass
     *            the type of entities.
     * @return Always a non-<code>null</code> {@link List}.
     * 
     * @throws IllegalStateException
     *             if the persistence context has already been closed.
     */
    public <TYPE extends T> List<TYPE> findByLocalhost(Class<TYPE> entityClass) throws IllegalStateException;

    /**
     * Finds the single entity of the specified type for a host.
     * 
     * @param entityClass
     *            the type of entities.
     * @param hostName
     *            the host name.
     * @return the single entity.
     * 
     * @throws IllegalStateException
     *             if the persistence context has already been closed.
     */
    public <TYPE extends T> TYPE findSingleResultByHostName(Class<TYPE> entityClass, String hostName) throws IllegalStateException, NoResultException, NonUniqueResultException;

    /**
     * Finds the single entity of the specified type for the local host.
     * 
     * @param entityClass
     *            the type of entities.
     * @return the single entity.
     * 
     * @throws IllegalStateException
     *             if the persistence context has already been closed.
     */
    public <TYPE extends T> TYPE findSingleResultByLocalhost(Class<TYPE> entityClass) throws IllegalStateException, NoResultException, NonUniqueResultException;

    /**
     * Finds all used host names for the specified logical entity name.
     * The host names are unique, so the List will not return duplicates.
     * 
     * @param entityClass
     *            the type of entities.
     * @return a non-<code>null</code> list of host names (maybe empty) which are used.
     */
    public <TYPE extends T> List<String> findHostNames(Class<TYPE> entityClass);
    
    /**
     * Deletes the all entities of this certain host.
     * 
     * @param entityClass
     *            the host dependent entity.
     * @param hostName
     *            the host name.
     */
    public int removeByHostName(Class<? extends T> entityClass, String hostName) throws IllegalStateException;
    
    /**
     * Replaces the entities by assigning them their host names.
     * 
     * @param hostName
     *            the host name.
     * @return Always a non-<code>null</code> {@link List}.
     * 
     * @throws IllegalStateException
     *             if the persistence context has already been closed.
     * @throws IllegalArgumentException
     *             if a <code>null</code> value has been specified for any parameter.
     */
    <TYPE extends T> List<TYPE> replaceByHostName(Class<TYPE> entityClass, Collection<TYPE> entities, String hostName) throws IllegalStateException, IllegalArgumentException;

    /**
     * Replaces the entities by assigning them their host name of localhost.
     * 
     * @param entityClass
     *            the type of entities to replace...
     * @return Always a non-<code>null</code> {@link List}.
     * 
     * @throws IllegalStateException
     *             if the persistence context has already been closed.
     * @throws IllegalArgumentException
     *             if a <code>null</code> value has been specified for any parameter.
     */
    <TYPE extends T> List<TYPE> replaceByLocalhost(Class<TYPE> entityClass, Collection<TYPE> entities) throws IllegalStateException, IllegalArgumentException;

    /**
     * Replaces the entities by assigning them their host name of localhost.
     * 
     * @param entityClass
     *            the type of entities to replace...
     * @return Always a non-<code>null</code> {@link List}.
     * 
     * @throws IllegalStateException
     *             if the persistence context has already been closed.
     * @throws IllegalArgumentException
     *             if a <code>null</code> value has been specified for any parameter.
     */
    <TYPE extends T> List<TYPE> replaceByLocalhost(Class<TYPE> entityClass, Collection<TYPE> entities, Filter<TYPE> filter) throws IllegalStateException, IllegalArgumentException;
}
