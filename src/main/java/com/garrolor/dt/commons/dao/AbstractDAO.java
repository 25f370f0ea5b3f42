/*
 * Gives DAO subclasses a base that needs no primary-key type: clear, flush and each protected do*
 * method pass their arguments straight to one shared UntypedDAO and return its result. The untyped
 * DAO comes from the constructor, or is created lazily by getUntypedDAO when none was given, so
 * every call goes through that getter rather than the field. The doGetResultList overloads all end
 * in one method that fetches from the untyped DAO and then runs the optional Filter over the
 * fetched list.
 */
package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.lang.Filter;

import java.util.Collection;
import java.util.List;

/**
 * このクラスでは、主キーの型を指定しないDAO基本クラスです。<br>
 * 主キーの型情報が必要とされないメソッドを提供します。
 * 
 * <p>
 * 本クラスが持つメソッドの多くは、内部に保持しているインスタンス({@link #getUntypedDAO()})の同名メソッドへ処理を委譲する。
 * </p>
 */
public abstract class AbstractDAO {
	/**
	 * Set once by the constructor and, if still null on first use, replaced by a default instance
	 * in getUntypedDAO; never read directly elsewhere.
	 */
	private UntypedDAO untypedDAO;

	/**
	 * Null is accepted here, because getUntypedDAO fills in a default on first access.
	 */
	protected AbstractDAO(UntypedDAO untypedDAO) {
		this.untypedDAO = untypedDAO;
	}

	public final void clear() throws IllegalStateException {
		getUntypedDAO().clear();
	}

	public final void flush() throws IllegalStateException {
		getUntypedDAO().flush();
	}

	protected final int doExecuteUpdate(String ejbql, Class<?> entityBaseClass, QueryParameter... parameters) throws IllegalStateException, IllegalArgumentException {
		return getUntypedDAO().executeUpdate(ejbql, entityBaseClass, parameters);
	}

	protected final <T> List<T> doFindAll(Class<T> entityBaseClass) throws IllegalStateException {
		return getUntypedDAO().findAll(entityBaseClass);
	}

	protected final <T> T doFindByPrimaryKey(Class<T> entityBaseClass, Object primaryKey) throws IllegalStateException, IllegalArgumentException {
		return getUntypedDAO().findByPrimaryKey(entityBaseClass, primaryKey);
	}

	protected final <T> List<T> doFindByPrimaryKeys(Class<T> entityBaseClass, Collection<? extends Object> primaryKeys) throws IllegalArgumentException, IllegalStateException {
		return getUntypedDAO().findByPrimaryKeys(entityBaseClass, primaryKeys);
	}

	protected final <T> T doGetManagedEntity(T entity) throws IllegalStateException, IllegalArgumentException {
		return getUntypedDAO().getManagedEntity(entity);
	}

	/**
	 * The filter runs in memory after the query, so maxResults and offset limit the rows fetched
	 * before filtering. With maxResults 10 and a filter that rejects 3 of them, the caller gets 7
	 * entries, not 10.
	 */
	protected final <T> List<T> doGetResultList(Class<T> typeClass, String ejbql, Class<?> entityBaseClass, Filter<T> filter, Integer maxResults, Integer offset,
			QueryParameter... parameters) throws IllegalStateException, IllegalArgumentException {
		List<T> resultList = getUntypedDAO().getResultList(typeClass, ejbql, entityBaseClass, maxResults, offset, parameters);
		return CollectionHelper.getFilteredList(resultList, filter);
	}

	@SuppressWarnings("javadoc")
	protected final <T> List<T> doGetResultList(Class<T> typeClass, String ejbql, Class<?> entityBaseClass, Filter<T> filter, QueryParameter... parameters) throws IllegalStateException,
			IllegalArgumentException {
		// Passes nulls for maxResults and offset, leaving paging to whatever the untyped DAO does
		// with null.
		return doGetResultList(typeClass, ejbql, entityBaseClass, filter, null, null, parameters);
	}

	@SuppressWarnings("javadoc")
	protected final <T> List<T> doGetResultList(Class<T> typeClass, String ejbql, Class<?> entityBaseClass, Integer maxResults, Integer offset, QueryParameter... parameters)
			throws IllegalStateException, IllegalArgumentException {
		// The cast to Filter<T> picks the seven-argument overload; a bare null would not say
		// whether it means a Filter or an Integer.
		return doGetResultList(typeClass, ejbql, entityBaseClass, (Filter<T>) null, maxResults, offset, parameters);
	}

	@SuppressWarnings("javadoc")
	protected final <T> List<T> doGetResultList(Class<T> typeClass, String ejbql, Class<?> entityBaseClass, QueryParameter... parameters) throws IllegalStateException, IllegalArgumentException {
		// The Integer casts send this call to the paging overload above rather than the Filter
		// overload, which would also accept two leading nulls.
		return doGetResultList(typeClass, ejbql, entityBaseClass, (Integer) null, (Integer) null, parameters);
	}

	protected final <T> T doGetSingleResult(Class<T> typeClass, String ejbql, Class<?> entityBaseClass, QueryParameter... parameters) throws NoResultException, IllegalStateException,
			IllegalArgumentException, NonUniqueResultException {
		return getUntypedDAO().getSingleResult(typeClass, ejbql, entityBaseClass, parameters);
	}

	protected final <T> List<T> doMerge(Collection<T> entities) throws IllegalStateException, IllegalArgumentException {
		return getUntypedDAO().merge(entities);
	}

	protected final <T> T doMerge(T entity) throws IllegalStateException, IllegalArgumentException {
		return getUntypedDAO().merge(entity);
	}

	protected final void doRemove(Collection<?> entities) throws IllegalStateException, IllegalArgumentException {
		getUntypedDAO().remove(entities);
	}

	protected final void doRemove(Object entity) throws IllegalStateException, IllegalArgumentException {
		getUntypedDAO().remove(entity);
	}

	protected final int doRemoveAll(Class<?> entityBaseClass) throws IllegalStateException {
		return getUntypedDAO().removeAll(entityBaseClass);
	}

	protected final <T> List<T> doReplace(Class<T> entityBaseClass, Collection<T> entities) throws IllegalStateException, IllegalArgumentException {
		return getUntypedDAO().replace(entityBaseClass, entities);
	}

	/**
	 * 要求された作業用メソッドです。
	 * 
	 * @param needsTransaction
	 * @param action
	 * @return see {@link UntypedDAO#execute(boolean, DAOAction)}
	 */
	protected <T> T execute(boolean needsTransaction, DAOAction<T> action) {
		// Unlike the do* methods this one is not final, so a subclass may wrap or replace how
		// actions are run.
		return getUntypedDAO().execute(needsTransaction, action);
	}

	/**
	 * 要求された作業用メソッドです。
	 * 
	 * @param action
	 * @return see {@link UntypedDAO#execute(DAOAction)}
	 */
	protected <T> T execute(DAOAction<T> action) {
		return getUntypedDAO().execute(action);
	}

	protected final UntypedDAO getUntypedDAO() {
		// The first call with no injected DAO builds the default and stores it, so later calls
		// reuse that same instance.
		if (untypedDAO == null) {
			// 未設定の場合はデフォルト実装を生成する
			untypedDAO = new EntityManagerBasedUntypedDAO(null);
		}
		return untypedDAO;
	}
}
