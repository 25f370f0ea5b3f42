package com.garrolor.dt.commons.dao;

/**
 * The standard implementation of an {@link StatelessUntypedDAO}.
 */
public class StatelessUntypedDAOBean extends AbstractUntypedDAOBean implements StatelessUntypedDAO {
    /**
     * Creates a new StatelessUntypedDAOBean.
     * 
     * @param untypedDAO
     *            the underlying untyped DAO
     */
    public StatelessUntypedDAOBean(final UntypedDAO untypedDAO) {
        super(untypedDAO);
    }

    /**
     * Creates a new StatelessUntypedDAOBean without an underlying untyped DAO.
     * 
     * @deprecated use {@link #instance()} instead!
     */
    @Deprecated
    public StatelessUntypedDAOBean() {
        // Passes a null underlying DAO to the superclass.
        this(null);
    }

    /**
     * Shortcut to access the DAO via the {@link DAOFactory}.<br>
     * This is an easier way of a {@link StatelessUntypedDAO} than using {@link DAOFactory}.
     * 
     * @return a StatelessUntypedDAO.
     * @throws NullPointerException if no {@link StatelessUntypedDAO} is available.
     */
    public static StatelessUntypedDAO instance() throws NullPointerException {
        // Goes through DAOFactory on every call, and nothing is cached here.
        return DAOFactory.getDAO(StatelessUntypedDAO.class);
    }
}
