/*
 * Adds host-scoped queries to the typed DAO for entities that carry a hostName. Finds by host name
 * build a JPQL query with a %s slot and pass the entity class alongside it to doGetResultList or
 * doGetSingleResult; the localhost variants use InetAddressUtils.getLocalHostName. Removing and
 * replacing by host both fetch through findByHostName and then call the inherited remove and
 * merge.
 */
package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.lang.InetAddressUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * @see HostDependentDAO
 * @param <T>
 * @param <PK>
 */
public abstract class AbstractHostDependentDAOBean<T extends HostDependentEntity<PK>, PK extends Serializable> extends AbstractTypedDAOBean<T, PK> implements HostDependentDAO<T, PK> {

	/**
	 * @param entityBaseClass
	 * @param untypedDAO
	 */
	protected AbstractHostDependentDAOBean(Class<T> entityBaseClass, UntypedDAO untypedDAO) {
		super(entityBaseClass, untypedDAO);
	}

	@SuppressWarnings("javadoc")
	@Override
	public final <TYPE extends T> List<TYPE> findByHostName(Class<TYPE> entityBaseClass, String hostName) throws IllegalStateException {
		return findByHostName(entityBaseClass, hostName, (Filter<TYPE>) null);
	}

	@Override
	public final <TYPE extends T> List<TYPE> findByHostName(Class<TYPE> entityBaseClass, String hostName, Filter<TYPE> filter) throws IllegalStateException {
		// The query keeps its %s placeholder and the entity class is passed next to it. The filter
		// is applied in memory after the rows come back, not in the query.
		return doGetResultList(entityBaseClass//
				, "SELECT e FROM %s AS e WHERE e.hostName=:hostName"//
				, entityBaseClass, filter//
				, new QueryParameter("hostName", hostName));
	}

	@Override
	public final <TYPE extends T> List<TYPE> findByLocalhost(Class<TYPE> entityBaseClass) throws IllegalStateException {
		return findByHostName(entityBaseClass, InetAddressUtils.getLocalHostName());
	}

	@Override
	public final <TYPE extends T> List<String> findHostNames(Class<TYPE> entityBaseClass) {
		// DISTINCT makes each host name appear once, read as String rather than as the entity
		// type.
		return doGetResultList(String.class//
				, "SELECT DISTINCT e.hostName FROM %s AS e"//
				, entityBaseClass);
	}

	@Override
	public final <TYPE extends T> TYPE findSingleResultByHostName(Class<TYPE> entityBaseClass, String hostName) throws IllegalStateException, NoResultException, NonUniqueResultException {
		return doGetSingleResult(entityBaseClass, "SELECT e FROM %s AS e WHERE e.hostName=:hostName", entityBaseClass, new QueryParameter("hostName", hostName));
	}

	@Override
	public final <TYPE extends T> TYPE findSingleResultByLocalhost(Class<TYPE> entityBaseClass) throws IllegalStateException, NoResultException, NonUniqueResultException {
		return findSingleResultByHostName(entityBaseClass, InetAddressUtils.getLocalHostName());
	}

	/** {@inheritDoc} */
	@Override
	public final int removeByHostName(Class<? extends T> entityBaseClass, String hostName) throws IllegalStateException {
		// Entities are loaded and removed one list at a time rather than by a bulk delete. The
		// returned count is the size of that fetched list.
		List<? extends T> entities = findByHostName(entityBaseClass, hostName);
		remove(entities);
		return entities.size();
	}

	/**
	 * エンティティをホスト毎に置き換える。
	 * <p>
	 * 指定ホストの既存エンティティのうち、entitiesに含まれないものを削除し、entitiesをマージする。
	 * </p>
	 * 
	 * @param entityBaseClass
	 * @param entities
	 * @param hostName
	 * @return マージ後のエンティティ
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	@Override
	public final <TYPE extends T> List<TYPE> replaceByHostName(Class<TYPE> entityBaseClass, Collection<TYPE> entities, String hostName) throws IllegalStateException, IllegalArgumentException {
		return replaceByHostName(entityBaseClass, entities, hostName, (Filter<TYPE>) null);
	}

	public final <TYPE extends T> List<TYPE> replaceByHostName(Class<TYPE> entityBaseClass, Collection<TYPE> entities, String hostName, Filter<TYPE> filter) throws IllegalStateException,
			IllegalArgumentException {
		// The filter narrows which existing rows are candidates for deletion, so stored entities
		// it rejects stay in place even if they are absent from entities.
		List<TYPE> entitiesToRemove = findByHostName(entityBaseClass, hostName, filter);
		for (Iterator<TYPE> iter = entitiesToRemove.iterator(); iter.hasNext();) {
			// 更新用エンティティに含まれるものは削除対象から外す
			if (entities.contains(iter.next())) {
				iter.remove();
			}
		}
		// Skips the remove call entirely when nothing is left to delete.
		if (!entitiesToRemove.isEmpty()) {
			// 取り残しを消す。
			remove(entitiesToRemove);
		}
		// Example: stored A, B and C for the host, and incoming B and D, delete A and C and then
		// merge B and D. The returned list holds the two merged results. The merge is the
		// per-entity loop in AbstractTypedDAOBean.
		return merge(entities);
	}

	@Override
	public final <TYPE extends T> List<TYPE> replaceByLocalhost(Class<TYPE> entityBaseClass, Collection<TYPE> entities) throws IllegalStateException, IllegalArgumentException {
		return replaceByHostName(entityBaseClass, entities, InetAddressUtils.getLocalHostName());
	}

	@Override
	public final <TYPE extends T> List<TYPE> replaceByLocalhost(Class<TYPE> entityBaseClass, Collection<TYPE> entities, Filter<TYPE> filter) throws IllegalStateException,
			IllegalArgumentException {
		return replaceByHostName(entityBaseClass, entities, InetAddressUtils.getLocalHostName(), filter);
	}

}
