/*
 * Gives the DAO a no-row exception of its own type that still passes through catch blocks written
 * for the unchecked JPA exception.
 */
package com.garrolor.dt.commons.dao;

/**
 * Thrown by {@link UntypedDAO#getSingleResult} when the query finds no row. It is a
 * {@link javax.persistence.NoResultException}, so callers catching the JPA type catch it too.
 */
public class NoResultException extends javax.persistence.NoResultException {

    private static final long serialVersionUID = 1L;

    public NoResultException(final String message) {
        super(message);
    }
}
