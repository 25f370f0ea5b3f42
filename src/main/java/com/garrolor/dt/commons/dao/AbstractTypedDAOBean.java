/*
 * Binds the untyped base DAO to one entity class and its key type. Each overload without a class
 * argument fills in the class given to the constructor and delegates to its class-taking twin.
 * Those twins call the matching do* method of AbstractDAO. Collection merge is a loop over the
 * single-entity merge, and getEntityCount runs a COUNT query through doGetSingleResult.
 */
package com.garrolor.dt.commons.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 主キーの型を指定する、{@link DtEntity}用のDAO基本クラス。<br>
 * 
 * @param <T>
 *            エンティティの型
 * @param <PK>
 *            主キーの型
 */
public abstract class AbstractTypedDAOBean<T extends DtEntity<PK>, PK extends Serializable> extends AbstractDAO implements TypedDAO<T, PK> {
	/**
	 * Default class for the overloads without a class argument. Subclasses read it through
	 * getEntityBaseClass.
	 */
	private final Class<T> itsEntityBaseClass;

	/**
	 * @param entityBaseClass
	 * @param untypedDAO
	 */
	protected AbstractTypedDAOBean(Class<T> entityBaseClass, UntypedDAO untypedDAO) {
		super(untypedDAO);
		itsEntityBaseClass = entityBaseClass;
	}

	/** {@inheritDoc} */
	@Override
	public List<T> findAll() throws IllegalStateException {
		return findAll(itsEntityBaseClass);
	}

	/** {@inheritDoc} */
	@Override
	public <TYPE extends T> List<TYPE> findAll(Class<TYPE> entityBaseClass) throws IllegalStateException {
		return doFindAll(entityBaseClass);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public <TYPE extends T> TYPE findByPrimaryKey(Class<TYPE> entityBaseClass, PK primaryKey) throws IllegalStateException, IllegalArgumentException {
		return doFindByPrimaryKey(entityBaseClass, primaryKey);
	}

	/** {@inheritDoc} */
	@Override
	public T findByPrimaryKey(PK primaryKey) throws IllegalStateException, IllegalArgumentException {
		return findByPrimaryKey(itsEntityBaseClass, primaryKey);
	}

	/** {@inheritDoc} */
	@Override
	public <TYPE extends T> List<TYPE> findByPrimaryKeys(Class<TYPE> entityBaseClass, Collection<PK> primaryKeys) throws IllegalArgumentException, IllegalStateException {
		return doFindByPrimaryKeys(entityBaseClass, primaryKeys);
	}

	/** {@inheritDoc} */
	@Override
	public List<T> findByPrimaryKeys(Collection<PK> primaryKeys) throws IllegalArgumentException, IllegalStateException {
		return findByPrimaryKeys(itsEntityBaseClass, primaryKeys);
	}

	@Override
	public final long getEntityCount(Class<? extends T> entityBaseClass) {
		// COUNT returns one Long row even for an empty table, so with no rows this gives 0 rather
		// than throwing NoResultException.
		return doGetSingleResult(Long.class, "SELECT COUNT(e) from %s AS e", entityBaseClass).longValue();
	}

	/** {@inheritDoc} */
	@Override
	public <TYPE extends T> List<TYPE> merge(Collection<TYPE> entities) throws IllegalStateException, IllegalArgumentException {
		// Merges one entity at a time through merge(TYPE) rather than doMerge(Collection), so a
		// subclass override of the single-entity merge also applies here. The result keeps the
		// input's iteration order, and empty input gives an empty list.
		List<TYPE> result = new ArrayList<TYPE>();
		for (TYPE entity : entities) {
			result.add(merge(entity));
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public <TYPE extends T> TYPE merge(TYPE entity) throws IllegalStateException, IllegalArgumentException {
		return doMerge(entity);
	}

	@Override
	public final void refresh(T entity) throws IllegalStateException, IllegalArgumentException {
		// Goes straight to the untyped DAO; AbstractDAO has no do* wrapper for refresh.
		getUntypedDAO().refresh(entity);
	}

	/** {@inheritDoc} */
	@Override
	public void remove(Collection<? extends T> entities) throws IllegalStateException, IllegalArgumentException {
		doRemove(entities);
	}

	/** {@inheritDoc} */
	@Override
	public void remove(T entity) throws IllegalStateException, IllegalArgumentException {
		doRemove(entity);
	}

	/** {@inheritDoc} */
	@Override
	public int removeAll() throws IllegalStateException {
		return removeAll(itsEntityBaseClass);
	}

	/** {@inheritDoc} */
	@Override
	public int removeAll(Class<? extends T> entityBaseClass) throws IllegalStateException {
		return doRemoveAll(entityBaseClass);
	}

	/** {@inheritDoc} */
	@Override
	public <TYPE extends T> List<TYPE> replace(Class<TYPE> entityBaseClass, Collection<TYPE> entities) throws IllegalStateException, IllegalArgumentException {
		return doReplace(entityBaseClass, entities);
	}

	/** {@inheritDoc} */
	@Override
	public List<T> replace(Collection<T> entities) throws IllegalStateException, IllegalArgumentException {
		return replace(itsEntityBaseClass, entities);
	}

	/**
	 * Exposes the constructor's class to subclasses without letting them replace it, since the
	 * field is final.
	 */
	protected Class<T> getEntityBaseClass() {
		return itsEntityBaseClass;
	}

}
