/*
 * Turns AbstractDAO into a full UntypedDAO by forwarding each interface method, holding no state
 * of its own. Most calls go to an inherited do* method of the same name. getManagedEntity and
 * refresh skip that layer and go straight to the DAO returned by getUntypedDAO(). Every method is
 * final except the paged getResultList overload, so subclasses change behaviour by supplying the
 * do* methods rather than overriding these entry points.
 */
package com.garrolor.dt.commons.dao;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityNotFoundException;

/**
 * Implements {@link UntypedDAO} by delegating the calls to the <code>do*</code> methods of
 * {@link AbstractDAO} and to the untyped DAO obtained via {@link #getUntypedDAO()}.
 *
 */
public abstract class AbstractUntypedDAOBean
    extends AbstractDAO
    implements UntypedDAO {

    /**
     * Only subclasses are allowed to create this class.
     *
     * @param untypedDAO
     *            the untyped DAO the calls are delegated to
     */
    protected AbstractUntypedDAOBean(final UntypedDAO untypedDAO) {
        // The delegate is handed to the AbstractDAO constructor. It is later reached through
        // getUntypedDAO() by getManagedEntity and refresh.
        super(untypedDAO);
    }

    @Override
    public final <T> T execute(final boolean needsTransaction, final DAOAction<T> action) {
        // Both execute overloads call the superclass versions explicitly. Being final, they keep
        // the superclass's handling of the needsTransaction flag out of reach of subclasses.
        return super.execute(needsTransaction, action);
    }

    @Override
    public final <T> T execute(final DAOAction<T> action) {
        return super.execute(action);
    }

    @Override
    public final int executeUpdate(final String ejbql, final Class<?> entityBaseClass,
            final QueryParameter... parameters) throws IllegalStateException, IllegalArgumentException {
        // The unformatted query and the entity class are both passed on, so any substitution of
        // the entity name happens below this layer.
        return doExecuteUpdate(ejbql, entityBaseClass, parameters);
    }

    @Override
    public final <T> List<T> findAll(final Class<T> entityBaseClass) throws IllegalStateException {
        return doFindAll(entityBaseClass);
    }

    @Override
    public final <T> T findByPrimaryKey(final Class<T> entityBaseClass, final Object primaryKey)
            throws IllegalStateException, IllegalArgumentException {
        return doFindByPrimaryKey(entityBaseClass, primaryKey);
    }

    @Override
    public final <T> List<T> findByPrimaryKeys(final Class<T> entityBaseClass,
            final Collection<? extends Object> primaryKeys) throws IllegalArgumentException, IllegalStateException {
        return doFindByPrimaryKeys(entityBaseClass, primaryKeys);
    }

    @Override
    public final <T> T getManagedEntity(final T entity) throws IllegalStateException, IllegalArgumentException {
        // Unlike the other lookups there is no do* step here; the result, including null for an
        // entity that is neither managed nor stored, comes unchanged from the delegate.
        return getUntypedDAO().getManagedEntity(entity);
    }

    /**
     * This is the only overload left non-final, so a subclass may override paged queries with
     * maxResults and offset.
     */
    @Override
    public <T> List<T> getResultList(final Class<T> typeClass, final String ejbql, final Class<?> entityBaseClass,
            final Integer maxResults, final Integer offset, final QueryParameter... parameters)
            throws IllegalStateException, IllegalArgumentException {
        return doGetResultList(typeClass, ejbql, entityBaseClass, maxResults, offset, parameters);
    }

    @Override
    public final <T> List<T> getResultList(final Class<T> typeClass, final String ejbql,
            final Class<?> entityBaseClass, final QueryParameter... parameters) throws IllegalStateException,
            IllegalArgumentException {
        return doGetResultList(typeClass, ejbql, entityBaseClass, parameters);
    }

    @Override
    public final <T> T getSingleResult(final Class<T> typeClass, final String ejbql, final Class<?> entityBaseClass,
            final QueryParameter... parameters) throws NoResultException, IllegalStateException,
            IllegalArgumentException, NonUniqueResultException {
        // NoResultException and NonUniqueResultException are not caught here, so they reach the
        // caller exactly as doGetSingleResult throws them.
        return doGetSingleResult(typeClass, ejbql, entityBaseClass, parameters);
    }

    @Override
    public final <T> List<T> merge(final Collection<T> entities) throws IllegalStateException, IllegalArgumentException {
        return doMerge(entities);
    }

    @Override
    public final <T> T merge(final T entity) throws IllegalStateException, IllegalArgumentException {
        return doMerge(entity);
    }

    @Override
    public final void refresh(final Object entity) throws IllegalStateException, IllegalArgumentException,
            EntityNotFoundException {
        // Like getManagedEntity, refresh goes directly to the delegate, so EntityNotFoundException
        // and the other declared exceptions come from it unchanged.
        getUntypedDAO().refresh(entity);
    }

    @Override
    public final void remove(final Collection<? extends Object> entities) throws IllegalStateException,
            IllegalArgumentException {
        // The collection form and the single-entity form below map to the matching doRemove
        // overloads; Java picks between them by the static argument type.
        doRemove(entities);
    }

    @Override
    public final void remove(final Object entity) throws IllegalStateException, IllegalArgumentException {
        doRemove(entity);
    }

    @Override
    public final int removeAll(final Class<?> entityBaseClass) throws IllegalStateException {
        // The returned count is whatever doRemoveAll reports.
        return doRemoveAll(entityBaseClass);
    }

    @Override
    public final <T> List<T> replace(final Class<T> entityBaseClass, final Collection<T> entities)
            throws IllegalStateException, IllegalArgumentException {
        return doReplace(entityBaseClass, entities);
    }
}
