package com.garrolor.dt.commons.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Instance of: {@link Object}
 * Typed Data Access Object (DAO) layer for getting, persisting, updating,
 * merging and deleting entities.
 *
 * @param <T> The type of {@link #DtEntity}.
 * @param <PK> The type of primary key.
 */
public interface TypedDAO<T extends DtEntity<PK>, PK extends Serializable> {
    /**
     * Clears the DAO => disengages all persistent instances from the entity
     * manager followed by an assuring flush.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     */
    void clear()
            throws IllegalStateException;

    /**
     * Looks up all instances of all {@link DtEntity}s.
     *
     * @return a {@link List} of all {@link DtEntity}s managed.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     */
    List<T> findAll()
            throws IllegalStateException;

    /**
     * Looks up all instances of a {@link DtEntity} sub class specified.
     *
     * @param <TYPE> The type of the {@link DtEntity}.
     *
     * @param entityClass The {@link Class} of the {@link DtEntity}.
     *
     * @return a {@link List} of all <TYPE> {@link DtEntity}s managed.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     */
    <TYPE extends T> List<TYPE> findAll(
            final Class<TYPE> entityClass)
            throws IllegalStateException;

    /**
     * Gets an instance, whose type is entity class specified, a.k.a. it is
     * a subclass of {@link TypedDAO} type, merged and managed.
     *
     * @param <TYPE> The type of the {@link DtEntity}.
     *
     * @param entityClass The {@link Class} of the {@link DtEntity}.
     * @param primaryKey An instance of the primary key, which entity's type is
     * {@link Class} <TYPE>.
     *
     * @return Returns a managed instance of {@link DtEntity} which {@link Class}
     * type is <TYPE>.
     *
     * @throws IllegalArgumentException if the first argument does not denote
     * an entity type or the second argument is not a valid type for that
     * entity's primary key.
     *
     * @throws IllegalStateException If this entity manager has been closed.
     */
    <TYPE extends T> TYPE findByPrimaryKey(
            final Class<TYPE> entityClass,
            final PK primaryKey)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Gets an instance, whose type is entity class specified, a.k.a. it is
     * a subclass of this {@link TypedDAO type}, merged and managed.
     *
     * @param primaryKey An instance of the primary key, which entity's
     * {@link Class} type is {@link #DtEntity}<T, PK>.
     *
     * @return Returns a managed instance of {@link DtEntity} which {@link Class}
     * type is <TYPE>.
     *
     * @throws IllegalArgumentException if the first argument does not denote
     * an entity type or the second argument is not a valid type for that
     * entity's primary key.
     *
     * @throws IllegalStateException If this entity manager has been closed.
     */
    T findByPrimaryKey(
            final PK primaryKey)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Gets a list of instances, whose type is {@link TYPE}, and whose ids are
     * given as primary keys, merged and managed.
     *
     * @param <TYPE> The type of the {@link DtEntity}.
     * @param entityClass The {@link Class} of the {@link DtEntity}.
     * @param primaryKeys An instance of the primary key, which entity's type is
     * {@link #DtEntity}<T, PK>.
     *
     * @return A list of managed instances of {@link DtEntity}s with {@link Class}
     * type <TYPE> that were passed in by primary key specified by primaryKeys.
     * The order in the list is the same as the order by which the primary keys
     * were passed in.
     *
     * @throws IllegalArgumentException if the first argument does not denote
     * an entity type or the second argument is not a valid type for that entity's
     * primary key.
     *
     * @throws IllegalStateException If this entity manager has been closed.
     */
    <TYPE extends T> List<TYPE> findByPrimaryKeys(
            final Class<TYPE> entityClass,
            final Collection<PK> primaryKeys)
            throws IllegalArgumentException, IllegalStateException;

    /**
     * Gets a list of instances, whose type is entity class specified, a.k.a. it
     * is a subclass of this {@link TypedDAO type}, merged and managed.
     *
     * @param primaryKeys An instance of the primary key, which entity's type is
     * {@link #DtEntity}<T, PK>.
     *
     * @return A list of managed instances of {@link DtEntity}s with {@link Class}
     * type <TYPE> that were passed in by primary key specified by primaryKeys.
     * The order in the list is the same as the order by which the primary keys
     * were passed in.
     *
     * @throws IllegalArgumentException if the first argument does not denote
     * an entity type or the second argument is not a valid type for that entity's
     * primary key.
     *
     * @throws IllegalStateException If this entity manager has been closed.
     */
    List<T> findByPrimaryKeys(
            final Collection<PK> primaryKeys)
            throws IllegalArgumentException, IllegalStateException;

    /**
     * Flushes the persistence context.
     *
     * @exception IllegalStateException if this entity manager
     * has been closed.
     */
    void flush()
            throws IllegalStateException;

    /**
     * Gets the count of entities of a specified {@link DtEntity} type.
     *
     * @param entityClass The {@link Class} of the {@link DtEntity}.
     *
     * @return Returns the number of existing {@link DtEntity}
     * of type <TYPE>.
     */
    long getEntityCount(
            final Class<? extends T> entityClass);

    /**
     * Merges the state of a list of detached entities into the persistence
     * context of a list of {@link DtEntity} subclass instances.
     *
     * @param <TYPE> generic type extending {@link DtEntity}.
     * @param entities a {@link Collection} of {@link DtEntity} which have
     * <TYPE> as type.
     *
     * @return a {@link List} containing the merged {@link DtEntity} instances.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the instance of <TYPE> {@link DtEntity}.
     */
    <TYPE extends T> List<TYPE> merge(
            final Collection<TYPE> entities)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Merges the state of the given {@link DtEntity}
     * into the current persistence context.
     *
     * @param entity a {@link DtEntity} instance which type is {@link Class}
     * <TYPE>.
     *
     * @return the merged {@link DtEntity} instance.
     *
     * @param <TYPE> generic type extending {@link DtEntity}.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the instance of <TYPE> class is not a
     * {@link DtEntity}.
     */
    <TYPE extends T> TYPE merge(
            final TYPE entity)
        throws IllegalStateException, IllegalArgumentException;

    /**
     * Refreshes the state of the given {@link DtEntity}
     * from the database, overwriting changes made to the entity,
     * if any.
     *
     * @param entity a {@link DtEntity} instance.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the parameter was not a {@link DtEntity}.
     */
    void refresh(
            final T entity)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Removes the given list of {@link DtEntity} instances.
     *
     * @param entities a {@link Collection} of [T extends DtEntity] instances.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the parameter was not a {@link DtEntity}.
     */
    void remove(final Collection<? extends T> entities)
        throws IllegalStateException, IllegalArgumentException;

    /**
     * Removes the given {@link DtEntity}
     * instance.
     *
     * @param entity a {@link DtEntity} instance.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException if the instance is not an entity or is a
     * removed entity.
     */
    void remove(
            final T entity)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Removes all {@link DtEntity}s.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     *
     * @return the numbers of removed entities.
     */
    int removeAll()
            throws IllegalStateException;

    /**
     * Removes all {@link DtEntity}s of a specified class.
     *
     * @param entityClass The {@link Class} type of the
     * 			{@link DtEntity}s which are to be deleted.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     *
     * @return the numbers of removed entities.
     */
    int removeAll(
            final Class<? extends T> entityClass)
            throws IllegalStateException;

    /**
     * Replaces all {@link DtEntity}s of a specified class with the
     * passed but unmanaged entities.
     *
     * @param entityClass The class to replace.
     * @param entities The unmanaged {@link DtEntity}s which should be persisted.
     * @param <TYPE> The type of {@link DtEntity}.
     *
     * @return All managed {@link DtEntity}s which have been persited.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException Thrown if the persistent state is
     * not correct.
     */
    <TYPE extends T> List<TYPE> replace(
            final Class<TYPE> entityClass,
            final Collection<TYPE> entities)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Replaces all {@link DtEntity}s of a specific type specified by the
     * passed unmanaged {@link DtEntity}s.
     *
     * @param entities The familiar {@link DtEntity}s of which the type
     * is to be removed.
     *
     * @throws IllegalStateException if this entity manager has been closed.
     * @throws IllegalArgumentException Thrown if the persistent state is
     * not correct.
     *
     * @return A managed {@link List} of persisted {@link DtEntity}s.
     */
    List<T> replace(
            final Collection<T> entities)
            throws IllegalStateException, IllegalArgumentException;
}
