package com.garrolor.dt.commons.dao;

import java.util.Collection;
import java.util.List;

/**
 * Instance of: {@link Object}
 * Untyped Data Access Object (DAO) layer for getting, persisting, updating,
 * merging and deleting entities.
 *
 */
public interface UntypedDAO {
    /**
     * Clears the DAO => disengages all persistent instances from the entity
     * manager followed by an assuring flush.
     *
     * @exception IllegalStateException if this entity manager has been closed.
     */
    void clear()
            throws IllegalStateException;

    /**
     * Executes an update or delete query.
     *
     * @param queryString The query string, which can contain parameter's values
     * identifiable by parameter's names given by the query parameters.
     * @param entityClass The entity's {@link Class} which has to be affected.
     *
     * @param parameters The parameter(s) that the query string can expect.
     * (All parameters from the query string must be part of the parameters s
     * to get the query to run -- not more, but also not less)
     *
     * @return Returns the number of existing entities, where <code>UPDATE</code>
     * or <code>DELETE</code> SQL proceeded successfully.
     */
    int executeUpdate(
            final String queryString,
            final Class<?> entityClass,
            final QueryParameter... parameters)
            throws IllegalStateException, IllegalArgumentException;

    /**
         * Looks up all instances of an entity, a.k.a. subclasses of the
         * specified class.
         *
         * @return A {@link List} with objects of found entities (objects of
         * subclasses of the given class).
         *
         * @throws IllegalStateException <code>Exception</code> thrown by
         * {@code EntityManager}.
     * @param entityClass the entity {@link Class} which shall be found.
     */
    <T> List<T> findAll(
            final Class<T> entityClass)
            throws IllegalStateException;

    /**
     * Gets an instance, whose type is entity class specified, a.k.a. it is
     * a subclass of this {@link UntypedDAO type}, merged and managed.
     *
     * @param <T> The type of the entity that will be returned by this method.
     * @param entityClass The {@link Class} of the entity.
     * @param primaryKey An instance of the primary key, which entity's type is
     * {@link #Class}.
     *
     * @return Returns a managed instance of entity, having been found by primary
     * key specified.
     *
     * @throws IllegalArgumentException <code>Exception</code>
     * thrown by {@link EntityManager}.
     * @throws IllegalStateException <code>Exception</code>
     * thrown by {@link EntityManager}.
     */
    <T> T findByPrimaryKey(
            final Class<T> entityClass,
            final Object primaryKey)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Gets a list of instances, whose type is entity class specified, a.k.a. it
     * is a subclass of this {@link UntypedDAO type}, merged and managed.
     *
     * @param <T> The type of the entity.
     * @param entityClass The {@link Class} of the entity.
     * @param primaryKeys An instance of the primary key, which entity's type is
     * {@link #Class}.
     *
     * @return A list of managed instances of entities with {@link Class}
     * type <T> that were passed in by primary key specified by primaryKeys.
     * The order in the list is the same as the order by which the primary keys
     * were passed in.
     *
     * @throws IllegalArgumentException <code>Exception</code>
     * thrown by {@link EntityManager}.
     * @throws IllegalStateException <code>Exception</code>
     * thrown by {@link EntityManager}.
     */
    <T> List<T> findByPrimaryKeys(
            final Class<T> entityClass,
            final Collection<? extends Object> primaryKeys)
            throws IllegalArgumentException, IllegalStateException;

    /**
     * Flushes the persistence context.
     *
     * @exception IllegalStateException <code>Exception</code> thrown by
     * {@link EntityManager}.
     */
    void flush()
            throws IllegalStateException;

    /**
     * Gets a detached instance of <T> and merges this detached instance
     * into the current persistence context and returns the managed one.
     *
     * @param <T> Any entity extending <code>Object</code>.
     *
     * @param detachedEntity the detached entity, whose type is <T>.
     *
     * @return The managed instance of <T>.
     *
     * @throws IllegalStateException <code>Exception</code> thrown by
     * {@link EntityManager}.
     * @throws IllegalArgumentException in case the <T>
     * <code>instanceof (detachedEntity)</code> returns <code>false</code>.
     */
    <T> T getManagedEntity(
            final T detachedEntity)
            throws IllegalStateException, IllegalArgumentException;
    /**
     * Executes and retrieves the result of the given {@link Query}.
     *
     * @param resultClass The result's entity {@link Class} which has to be queried.
     * @param queryString The query {@link String}.
     * @param parameterClass The class that is to set for the
     * parameters specified by the parameters.
     * @param firstResult Where (position) shall the query start.
     * @param maxResults How many values shall be retrieved/collected
     * before getting the result list of all collected.
     *
     * @param parameters The parameter(s) that the query string can expect.
     * (All parameters from the query string must be part of the parameters s
     * to get the query to run -- not more, but also not less)
     *
     * @return A {@link List} of <T> of results, which might
     * be empty if no object(s) selectable.
     *
     * @throws IllegalStateException De-serializing a query parameter that
     * shall be defined as none <code>null</code> properties with the type that
     * shall have that property query parameters are passed in by
     * query or if this entity manager has been closed.
     * @throws IllegalArgumentException If the query string is invalid.
     */
    <T> List<T> getResultList(
            final Class<T> resultClass,
            final String queryString,
            final Class<?> parameterClass,
            final Integer firstResult,
            final Integer maxResults,
            final QueryParameter... parameters)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Executes and retrieves the result of the given {@link Query}.
     *
     * @param resultClass The result's entity {@link Class} which has to be queried.
     * @param queryString The query {@link String}.
     * @param parameterClass The class that is to set for the
     * parameters specified by the parameters.
     *
     * @param parameters The parameter(s) that the query string can expect.
     * (All parameters from the query string must be part of the parameters s
     * to get the query to run -- not more, but also not less)
     *
     * @return A {@link List} of <T> of results, which might
     * be empty if no object(s) selectable.
     *
     * @throws IllegalStateException De-serializing a query parameter that
     * shall be defined as none <code>null</code> properties with the type that
     * shall have that property query parameters are passed in by
     * query or if this entity manager has been closed.
     * @throws IllegalArgumentException If the query string is invalid.
     */
    <T> List<T> getResultList(
            final Class<T> resultClass,
            final String queryString,
            final Class<?> parameterClass,
            final QueryParameter... parameters)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Executes and retrieves the single result of the given {@link Query}.
     *
     * @param resultClass The result's entity {@link Class} which has to be queried.
     * @param queryString The given query string.
     * @param parameterClass The class that is to set for the
     * parameters specified by the parameters.
     * @param parameters The parameter(s) that the query string can expect.
     * (All parameters from the query string must be part of the parameters s
     * to get the query to run -- not more, but also not less)
     *
     * @return <T> A single result.
     *
     * @throws IllegalStateException De-serializing a query parameter that
     * shall be defined as none <code>null</code> properties with the type that
     * shall have that property query parameters are passed in by
     * query or if this entity manager has been closed.
     * @throws IllegalArgumentException If the query string is invalid.
     * @throws NonUniqueResultException More than one entity found.
     * @throws NoResultException {@link NoResultException}.
     */
    <T> T getSingleResult(
            final Class<T> resultClass,
            final String queryString,
            final Class<?> parameterClass,
            final QueryParameter... parameters)
            throws NoResultException, IllegalStateException,
                IllegalArgumentException, NonUniqueResultException;

    /**
     * Merges the state of a list of detached entities into the persistence
     * context of a list of <T> instances.
     *
     * @param <T> generic type extending {@link Object}.
     * @param entities a {@link Collection} of <T> which have
     * <T> as type.
     *
     * @return a {@link List} containing the merged <T> instances.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the instance of <T> entity.
     */
    <T> List<T> merge(
            final Collection<T> entities)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Merges the state of the given <T>
     * into the current persistence context.
     *
     * @param entity a <T> instance which type is {@link Class}
     * <T>.
     *
     * @return the merged <T> instance.
     *
     * @param <T> generic type extending <T>.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the instance of <T> class isn't
     * {@link Object}.
     */
    <T> T merge(
            final T entity)
        throws IllegalStateException, IllegalArgumentException;

    /**
     * Refreshes the state of the given <T>
     * from the database, overwriting changes made to the entity,
     * if any.
     *
     * @param entity a <T> instance.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the parameter was not a given <T>.
     */
    void refresh(
            final Object entity)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Removes the given list of <T> instances.
     *
     * @param entities a {@link Collection} of [T] instances.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the parameter was not a <T>.
     */
    void remove(final Collection<? extends Object> entities)
        throws IllegalStateException, IllegalArgumentException;

    /**
     * Removes the given <T>
     * instance.
     *
     * @param entity a <T> instance.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the instance is not an entity or is a
     * removed entity.
     */
    void remove(
            final Object entity)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Removes all entities of the passed in class.
     *
     * @param entityClass the basic {@link Class} of the entities which are to be
     * removed.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     *
     * @return the numbers of removed entities.
     */
    int removeAll(
            final Class<?> entityClass)
            throws IllegalStateException;

    /**
     * Replaces all entities which are of a specific type as given by the
     * unmanaged entity instances.
     *
     * @param entityClass The class to replace.
     * @param entities The unmanaged entities which should be persisted.
     * @param <T> The type of the entity.
     *
     * @return All managed entites which have been persisted.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException Thrown if the persistent state is
     * not correct.
     */
    <T> List<T> replace(
            final Class<T> entityClass,
            final Collection<T> entities)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Executes code with or without an encapsulated transaction.
     *
     *
     * @param transactional If <code>TRUE</code> a transaction will be opened
     * an commited. If <code>FALSE</code> the code will not be encapsulated
     * in a transaction.
     * @param dataAction The {@link DAOAction} to execute.
     * @param <T> Any entity extending <code>Object</code>.
     *
     * @return the execution result of the action.
     */
    <T> T execute(
            final boolean transactional,
            final DAOAction<T> dataAction);

    /**
     * Executes code with a transactional context.
     *
     * @param <T> The type that is to retrieve.
     * 			  Each implementation should be type safe.
     *
     * @param dataAction The {@link DAOAction} to execute.
     *
     * @return the execution result of the action.
     */
    <T> T execute(final DAOAction<T> dataAction);
}
