/*
 * Gives the DAO its own exception type for several rows where one was expected; it is still caught
 * wherever the unchecked JPA type is.
 */
package com.garrolor.dt.commons.dao;

/**
 * Thrown by {@link UntypedDAO#getSingleResult} when the query finds more than one row. It is a
 * {@link javax.persistence.NonUniqueResultException}, so callers catching the JPA type catch it too.
 */
public class NonUniqueResultException extends javax.persistence.NonUniqueResultException {

    private static final long serialVersionUID = 1L;

    public NonUniqueResultException(final String message) {
        super(message);
    }
}
