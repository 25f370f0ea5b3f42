package com.garrolor.dt.commons.dao;

import javax.persistence.EntityManager;

/**
 * Unit of work; any exception it throws causes a rollback and is rethrown.
 */
public abstract class DAOAction<T> {

    /**
     * Performs the action.
     *
     * @param entityManager
     *            the entity manager to work with
     * @return the result of the action
     */
    public abstract T perform(EntityManager entityManager);

}
