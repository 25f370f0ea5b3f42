/*
 * Backs AbstractUntypedDAO with a single EntityManager held by a DAOActionExecutor. Each operation
 * wraps one EntityManager call in an anonymous DAOAction and runs it through execute, or for
 * doMerge through the executor directly. The executor begins and commits a transaction when asked,
 * joins one that is already active, and rolls back and rethrows as PersistenceException on any
 * failure. Because all calls share one entity manager and one persistence context, calls made
 * inside another action's perform (createQuery within doGetResultList) take part in the outer
 * action's transaction.
 */
package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

/**
 * A data access object managing untyped data of a persistence unit (see <tt>persistence.xml</tt> of the
 * module).
 *
 */
public class EntityManagerBasedUntypedDAO
    extends AbstractUntypedDAO {
    /**
     * The executor.
     */
    private final DAOActionExecutor executor;

    /**
     * ctor - use the given persistence unit (see <tt>persistence.xml</tt> of the module).
     */
    public EntityManagerBasedUntypedDAO(final String persistenceUnitName) {
        // This constructor makes the executor create its own entity manager for the named unit and
        // close it on finalize. Every method of this DAO then shares that one persistence context
        // until clear() is called.
        executor = new DAOActionExecutor(persistenceUnitName);
    }

    @Override
    public final void clear() throws IllegalStateException {
        // The one-argument execute means needsTransaction is true, so clear runs in a new
        // transaction or joins the active one.
        execute(new DAOAction<Void>() {
            @Override
            public Void perform(final EntityManager entityManager) {
                entityManager.clear();
                return null;
            }
        });
    }

    @Override
    public final Object doGetManagedEntity(final Object entity) throws IllegalStateException, NullPointerException {
        // An entity already in the persistence context is returned as is. Otherwise it is looked
        // up by its runtime class and the key from EntityUtils, and EntityManager.find yields null
        // when no row exists.
        return execute(true, new DAOAction<Object>() {

            @Override
            public Object perform(final EntityManager entityManager) {
                if (entityManager.contains(entity)) {
                    return entity;
                }

                return entityManager.find(entity.getClass(), EntityUtils.getPrimaryKey(entity));
            }
        });
    }

    @Override
    public final <T> T execute(final boolean needsTransaction, final DAOAction<T> action) throws PersistenceException {
        // Both overloads forward to the shared executor; every method in this class except doMerge
        // goes through them.
        return executor.execute(needsTransaction, action);
    }

    @Override
    public final <T> T execute(final DAOAction<T> action) throws PersistenceException {
        return executor.execute(action);
    }

    @Override
    public final void flush() throws IllegalStateException {

        execute(new DAOAction<Void>() {

            @Override
            public Void perform(final EntityManager entityManager) {
                entityManager.flush();
                return null;
            }
        });
    }

    @Override
    public final void refresh(final Object entity) throws IllegalStateException, IllegalArgumentException {
        // No transaction is begun for refresh. If one is already active and the refresh throws,
        // the executor still rolls that active transaction back.
        execute(false, new DAOAction<Void>() {
            @Override
            public Void perform(final EntityManager entityManager) {
                entityManager.refresh(entity);
                return null;
            }
        });
    }

    @Override
    public final void remove(final Object entity) throws IllegalStateException, IllegalArgumentException {
        Verify.notNull("entity", entity);
        // EntityManager.remove needs a managed instance, so the entity is resolved first. This
        // lookup is its own execute call, made before the removal below; an entity that was never
        // stored is skipped without error.
        final Object managedEntity = getManagedEntity(entity);
        if (managedEntity == null) {
            /* neither managed nor persisted - nothing to remove */
            return;
        }

        execute(true, new DAOAction<Void>() {

            @Override
            public Void perform(final EntityManager entityManager) {
                entityManager.remove(managedEntity);
                return null;
            }
        });
    }

    @Override
    public final void removeWithOneTransaction(final Collection<?> entities) {
        Verify.notNull("entities", entities);

        // All entities are resolved before anything is removed, and those with no managed or
        // stored version are dropped. For example, three entities of which one was never persisted
        // give two removals.
        final Collection<Object> managedEntities = new ArrayList<Object>();
        for (final Object entity : entities) {
            final Object managedEntity = getManagedEntity(entity);
            if (managedEntity != null) {
                managedEntities.add(managedEntity);
            }
        }

        if (managedEntities.isEmpty()) {
            /* neither managed nor persisted - nothing to remove */
            return;
        }

        // All removals run inside one perform, so a single commit covers them. If any remove
        // throws, the executor rolls back the active transaction and none of the removals is
        // committed.
        execute(true, new DAOAction<Void>() {

            @Override
            public Void perform(final EntityManager entityManager) {
                for (final Object managedEntity : managedEntities) {
                    entityManager.remove(managedEntity);
                }

                return null;
            }
        });
    }

    /**
     * The query is built without beginning a transaction, and each QueryParameter is bound by
     * name, so every name must match a named parameter in the ejbql. The returned Query belongs to
     * the shared entity manager.
     */
    protected final Query createQuery(final String ejbql, final QueryParameter... parameters)
            throws IllegalArgumentException, IllegalStateException {
        return execute(false, new DAOAction<Query>() {

            @Override
            public Query perform(final EntityManager entityManager) {
                final Query query = entityManager.createQuery(ejbql);
                for (final QueryParameter param : parameters) {
                    query.setParameter(param.getName(), param.getValue());
                }
                return query;
            }
        });
    }

    /**
     * The one-argument execute runs find with a transaction. find returns null for a missing key,
     * which findByPrimaryKeyFallback passes on as null.
     */
    @Override
    protected final Object doFindByPrimaryKey(final Class entityBaseClass, final Object primaryKey)
            throws IllegalStateException, IllegalArgumentException {
        return execute(new DAOAction<Object>() {

            @Override
            public Object perform(final EntityManager entityManager) {
                return entityManager.find(entityBaseClass, primaryKey);
            }
        });
    }

    @Override
    protected final List<?> doGetResultList(final String ejbql, final Integer maxResults, final Integer offset,
            final QueryParameter... parameters) throws IllegalStateException, IllegalArgumentException {
        // A null maxResults or offset leaves that bound unset. Given values are checked against 0
        // with Verify before being applied; getSingleResult, for example, passes 2 and 0 to fetch
        // just enough rows to tell one result from several. A failed check thrown inside perform
        // reaches the caller wrapped in PersistenceException by the executor.
        return execute(true, new DAOAction<List<?>>() {
            @Override
            public List<?> perform(final EntityManager entityManager) {
                final Query query = createQuery(ejbql, parameters);
                if (maxResults != null) {
                    Verify.greater("maxResults", maxResults, "0", 0, IllegalArgumentException.class);
                    query.setMaxResults(maxResults);
                }
                if (offset != null) {
                    Verify.greaterOrEqual("offset", offset, "0", 0, IllegalArgumentException.class);
                    query.setFirstResult(offset);
                }
                final List<?> resultList = query.getResultList();
                return resultList;
            }
        });
    }

    @Override
    protected final Object doMerge(final Object entity) throws IllegalStateException, IllegalArgumentException {
        // This calls the executor directly instead of execute(action), with the same effect: the
        // merge runs in a new or joined transaction.
        return executor.execute(new DAOAction<Object>() {

            @Override
            public Object perform(final EntityManager entityManager) {
                return entityManager.merge(entity);
            }
        });
    }

    @Override
    protected final int executeUpdate(final String ejbql, final QueryParameter... parameters)
            throws IllegalStateException, IllegalArgumentException {
        // The update or delete always runs in a transaction; the Integer count from executeUpdate
        // is unboxed to the int result.
        return execute(new DAOAction<Integer>() {
            @Override
            public Integer perform(final EntityManager entityManager) {
                return createQuery(ejbql, parameters).executeUpdate();
            }
        });
    }


}
