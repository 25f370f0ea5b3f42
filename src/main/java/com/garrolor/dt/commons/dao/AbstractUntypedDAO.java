package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.persistence.EmbeddedId;
import javax.persistence.Id;

/**
 * Provides a basic behaviour of the {@link UntypedDAO}.
 * </p>
 *
 * {@link UntypedDAO#execute(boolean, DAOAction)}, {@link UntypedDAO#execute(DAOAction)} and the abstract
 * <code>do*</code> methods must be implemented by subclasses.
 *
 */
public abstract class AbstractUntypedDAO
    implements UntypedDAO {

    /**
     * The query must hold exactly one %s; the entity name of entityBaseClass is put there before
     * the subclass runs the statement.
     */
    @Override
    public final int executeUpdate(final String ejbql, final Class<?> entityBaseClass,
            final QueryParameter... parameters) {
        return executeUpdate(createQueryString(ejbql, entityBaseClass), parameters);
    }

    @Override
    public final <T> List<T> findAll(final Class<T> entityBaseClass) throws IllegalStateException {
        // For example, an entity named Foo gives "SELECT e FROM Foo AS e".
        return getResultList(entityBaseClass, "SELECT e FROM %s AS e", entityBaseClass);
    }

    @Override
    public final <T> T findByPrimaryKey(final Class<T> entityBaseClass, final Object primaryKey) {
        // This is null when the class has no @Id/@EmbeddedId getter or more than one, or when the
        // key type does not match. Either way the lookup goes through doFindByPrimaryKey instead
        // of a query.
        final String pkIdentifier = getPrimaryKeyIdentifier(entityBaseClass, primaryKey);
        if (pkIdentifier == null || pkIdentifier.isEmpty()) {
            return findByPrimaryKeyFallback(entityBaseClass, primaryKey);
        }

        // A missing row comes back as null. Any other persistence failure of the query falls back
        // to the direct lookup.
        try {
            final T object = getSingleResult(entityBaseClass,
                    "SELECT e FROM %s AS e WHERE e." + pkIdentifier + "=:primaryKey", entityBaseClass,
                    new QueryParameter("primaryKey", primaryKey));
            return object;
        } catch (final NoResultException e) {
            /* ignore exception - return null, entity couldn't be found */
            return null;
        } catch (final javax.persistence.PersistenceException e) {
            /* the query failed - look up the entity directly by its primary key */
            return findByPrimaryKeyFallback(entityBaseClass, primaryKey);
        }
    }

    @Override
    public final <T> List<T> findByPrimaryKeys(final Class<T> entityBaseClass,
            final Collection<? extends Object> primaryKeys) throws IllegalArgumentException, IllegalStateException {
        // The result has one element per key, in iteration order, and keys with no entity give
        // null elements. A null key is rejected by getPrimaryKeyIdentifier.
        final List<T> result = new ArrayList<T>(primaryKeys.size());
        for (final Object primaryKey : primaryKeys) {
            result.add(findByPrimaryKey(entityBaseClass, primaryKey));
        }
        return result;
    }

    @Override
    public final <T> T getManagedEntity(final T entity) throws IllegalStateException, NullPointerException {
        // Without a primary key the entity cannot be looked up in the database, so both values are
        // required.
        Verify.notNull("entity", entity);
        Verify.notNull("entity#primaryKey", EntityUtils.getPrimaryKey(entity));

        final Object result = doGetManagedEntity(entity);
        // A missing entity is only logged and returned as null, not thrown.
        if (result == null) {
            LogHelper.info(this,
                    "Object %s is neither found in the EntityManager nor in the database. Returning null.",
                    entity);
            return null;
        }
        /*
         * Now, the result doesn't have to be the same instance that has been passed in as parameter, but it
         * has to be of the same class.
         */
        assert entity.getClass() == result.getClass();
        return (T) result;
    }

    @Override
    public final <T> List<T> getResultList(final Class<T> resultTypeClass, final String ejbql,
            final Class<?> entityBaseClass, final Integer maxResults, final Integer offset,
            final QueryParameter... parameters) throws IllegalStateException, IllegalArgumentException {
        // The string is formatted here, so the overload called next receives a finished query.
        final String query = createQueryString(ejbql, entityBaseClass);
        return getResultList(resultTypeClass, query, maxResults, offset, parameters);
    }

    @Override
    public final <T> List<T> getResultList(final Class<T> resultTypeClass, final String ejbql,
            final Class<?> entityBaseClass, final QueryParameter... parameters) throws IllegalStateException,
            IllegalArgumentException {
        // A null maxResults and offset mean no limit, starting at the first row.
        return getResultList(resultTypeClass, ejbql, entityBaseClass, null, null, parameters);
    }

    /**
     * The query is not formatted here; it must already name the entity. Formatting it a second
     * time would fail the check for exactly one %s.
     */
    public final <T> List<T> getResultList(final Class<T> resultTypeClass, final String ejbql,
            final Integer maxResults, final Integer offset, final QueryParameter... parameters)
            throws IllegalStateException, IllegalArgumentException {
        final List<?> resultList = doGetResultList(ejbql, maxResults, offset, parameters);

        // The element type is checked only when assertions are enabled. Otherwise a wrong type
        // shows up later as a ClassCastException when an element is read.
        assert isResultListTypeValid(resultList, resultTypeClass) : "Returned contains object "
                + "that are not of the expected type: " + resultTypeClass.getName();
        return (List<T>) resultList;
    }

    @Override
    public final <T> T getSingleResult(final Class<T> resultTypeClass, final String ejbql,
            final Class<?> entityBaseClass, final QueryParameter... parameters) throws NoResultException,
            IllegalStateException, IllegalArgumentException, NonUniqueResultException {
        final String query = createQueryString(ejbql, entityBaseClass);
        // Fetching at most two rows is enough to tell one result from several without loading
        // every match.
        final List<T> resultList = getResultList(resultTypeClass, query, 2, 0, parameters);

        switch (resultList.size()) {
            case 0:
                throw new NoResultException("Query <" + query + "> with parameters " + Arrays.toString(parameters)
                        + " has no result!");
            case 1:
                return resultList.get(0);

            default:
                throw new NonUniqueResultException("Query <" + query + "> with parameters "
                        + Arrays.toString(parameters) + " has no unique result!");
        }
    }

    @Override
    public final <T> List<T> merge(final Collection<T> entities) throws IllegalStateException, IllegalArgumentException {
        // Each entity goes through merge(T) on its own, and the returned instances keep the input
        // order.
        final List<T> result = new ArrayList<T>(entities.size());
        for (final T entity : entities) {
            result.add(merge(entity));
        }
        return result;
    }

    @Override
    public final <T> T merge(final T entity) throws IllegalStateException, IllegalArgumentException {
        // The managed instance may be a different object from the one passed in, so callers must
        // keep using the returned one.
        final Object result = doMerge(entity);
        assert result != null;
        assert result.getClass() == entity.getClass();
        return (T) result;
    }

    @Override
    public final void remove(final Collection<? extends Object> entities) throws IllegalStateException,
            IllegalArgumentException {
        removeWithOneTransaction(entities);
    }

    @Override
    public final int removeAll(final Class<?> entityBaseClass) throws IllegalStateException {
        // All entities are loaded before removal. The count returned is the size of that list, not
        // a count reported by the database.
        final List<?> entities = findAll(entityBaseClass);
        remove(entities);

        return entities.size();
    }

    @Override
    public final <T> List<T> replace(final Class<T> entityBaseClass, final Collection<T> entities)
            throws IllegalStateException, IllegalArgumentException {
        final List<T> entitiesToRemove = findAll(entityBaseClass);
        // Stored entities that equal one of the given entities are kept. Only the first equal
        // occurrence is taken off the removal list.
        for (final T entity : entities) {
            if (entitiesToRemove.contains(entity)) {
                entitiesToRemove.remove(entity);
            }
        }

        if (!entitiesToRemove.isEmpty()) {
            // Removal runs before the merge. The result holds the managed instances of the given
            // entities.
            remove(entitiesToRemove);
        }
        return merge(entities);
    }

    /**
     * Creates the ejb ql string - {@link String#format(String, Object...)} with entity name provided
     * as parameter.
     *
     * @param ejbql
     *            query string containing exactly one <code>%s</code> for the entity name
     * @param entityBaseClass
     *            entity base class
     * @return the formatted query string
     */
    protected final String createQueryString(final String ejbql, final Class<?> entityBaseClass) {
        Verify.notNull("ejbql", ejbql);
        Verify.notNull("entityBaseClass", entityBaseClass);
        // The check counts only %s. Any other '%' is still read by String.format, so a literal
        // percent sign must be written as %%.
        if (StringHelper.occurrenceCount(ejbql, "%s") != 1) {
            throw new IllegalArgumentException("The EJB QL string <" + ejbql
                    + "> must contain exactly one %s for the entity name");
        }
        return String.format(ejbql, EntityUtils.getEntityName(entityBaseClass));
    }


    /**
     * <b>WARNING</b> this method returns untyped results - use with care!
     * </p>
     *
     * To be implemented by subclasses.
     * </p>
     * Find entity if primary key is found.
     *
     * @param entityBaseClass
     *            entity base class
     * @param primaryKey
     *            the entity primary key
     * @return the entity found or <code>null</code> if entity cannot be found
     * @throws IllegalStateException
     *             if this DAO has already been closed
     * @throws IllegalArgumentException
     *             if the first argument is null
     */
    protected abstract Object doFindByPrimaryKey(final Class entityBaseClass, final Object primaryKey)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * To be implemented by subclasses.
     *
     * @param entity
     *            the entity to get a managed instance
     * @return the managed instance if managed instance exists in the persistence context or in the
     *         persistence unit and <tt>null</tt> if there is no current or persisted version of the
     *         entity.
     * @throws IllegalStateException
     */
    protected abstract Object doGetManagedEntity(Object entity) throws IllegalStateException;

    /**
     * To be implemented by subclasses. <b>WARNING</b> this method returns untyped results - use with
     * care!
     *
     * @param ejbql
     *            query string in ejb ql
     * @param maxResults
     *            the maximum number of results to retrieve
     * @param offset
     *            the position of the first result to retrieve
     * @param parameters
     *            the query parameters
     * @return the results as list, never <tt>null</tt> but empty list is possible
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     *             if <code>ejbql</code> is null, or maxResults is negative
     */
    protected abstract List<?> doGetResultList(final String ejbql, final Integer maxResults, final Integer offset,
            final QueryParameter... parameters) throws IllegalStateException, IllegalArgumentException;

    /**
     * To be implemented by subclasses.
     *
     * @param entity
     *            The entity instance to be merged into the current persistence context.
     * @return The managed instance that the state was merged to
     * @throws IllegalStateException
     *             if the entity manager has been closed.
     * @throws IllegalArgumentException
     *             if instance is not an entity or is a removed entity
     */
    protected abstract Object doMerge(final Object entity) throws IllegalStateException, IllegalArgumentException;

    /**
     * To be implemented by subclasses. Executes an update or delete statement.
     *
     * @param ejbql
     *            query string in ejb ql
     * @param parameters
     *            the query parameters
     * @return the number of entities updated or deleted
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    protected abstract int executeUpdate(final String ejbql, final QueryParameter... parameters)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * To be implemented by subclasses. Must be executed within one transaction.
     *
     * @param entities
     *            the entities to remove
     */
    protected abstract void removeWithOneTransaction(final Collection<?> entities);


    /**
     * Finds the primary key identifier (property name)
     *
     * @param entityBaseClass
     *            entity base class
     * @param primaryKey
     *            the primary key value
     * @return the primary key identifier resolved from the entity base class annotated with
     *         @{@link Id}
     */
    protected final <PK> String getPrimaryKeyIdentifier(final Class<?> entityBaseClass, final PK primaryKey) {
        // A null key is rejected before any reflection is done.
        Verify.notNull("primaryKey", primaryKey);
        /*
         * find method annotated with @Id, take the name of the methods and transform this to the property
         * name
         */
        final List<Method> primaryKeyGetters = ReflectionUtils.getGettersByAnnotation(entityBaseClass, Id.class,
                EmbeddedId.class);

        // Keys spread over several @Id getters end up here as well, and the caller then uses the
        // direct lookup.
        if (primaryKeyGetters == null || primaryKeyGetters.size() != 1) {
            LogHelper.warn(this, "Found no or more than one id annotations - returning null as PK identifier.");
            return null;
        }

        final Method method = primaryKeyGetters.get(0);
        // The getter's return type must be the key's class or a subclass of it. A Long key passes
        // for a getter returning Long but not for one returning long.
        if (primaryKey.getClass().isAssignableFrom(method.getReturnType())) {
            // For example, "getId" becomes "id". A name without "get" is used as it is, with only
            // its first letter lowered.
            final String methodName = method.getName();
            /* field name starts with lowercase character */
            return StringHelper.lowerInitialLetter(methodName.startsWith("get") ? methodName.substring(3)
                    : methodName);
        }
        LogHelper.warn(this, "unexpected primary key type %s", primaryKey.getClass());
        return null;
    }

    /**
     * {@link #doGetResultList(String, Integer, Integer, QueryParameter...)} return untyped lists -
     * assure that all elements in the result list can cast to the desired
     * <code>resultTypeClass</code>.
     *
     * @param resultList
     *            the untyped result list
     * @param expectedResultTypeClass
     *            the expected element type
     * @return {@code false} if resultList contains one element that is not of type resultTypeClass
     */
    protected final boolean isResultListTypeValid(final List<?> resultList,
            final Class<?> expectedResultTypeClass) {
        // Every element is an Object, so the loop is skipped.
        if (Object.class.equals(expectedResultTypeClass)) {
            /* that's fine, every java object is an instance of Object */
            return true;
        }

        for (final Object o : resultList) {
            if (o == null) {
                // A null element is accepted only in a one-element list.
                assert resultList.size() == 1 : "Only expected null element when called from getSingleResult";
            } else if (!expectedResultTypeClass.isAssignableFrom(o.getClass())) {
                // A single element of the wrong type fails the whole list.
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the entity via {@link #doFindByPrimaryKey(Class, Object)} and casts it to the entity base
     * class.
     *
     * @param entityBaseClass
     *            entity base class
     * @param primaryKey
     *            the entity primary key
     * @return the entity found or <code>null</code> if entity cannot be found
     * @throws IllegalArgumentException
     */
    private final <T> T findByPrimaryKeyFallback(final Class<T> entityBaseClass, final Object primaryKey)
            throws IllegalArgumentException {

        // The subclass looks the entity up by class and key and returns null when it is not found.
        final Object result = doFindByPrimaryKey(entityBaseClass, primaryKey);
        if (result == null) {
            return null;
        }

        // The cast is checked only by this assertion.
        assert entityBaseClass.isAssignableFrom(result.getClass());
        return (T) result;
    }
}
