package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * Encapsulates common DAO mechanism:
 * <ul>
 * <li>create and commit transaction (or join existing transactions)</li>
 * <li>call {@link DAOAction#perform(EntityManager)} implementation provided to perform actions on the
 * persistence unit</li>
 * <li>roll back transactions on exceptions.</li>
 * </ul>
 *
 */
public class DAOActionExecutor {

    /**
     * When true, finalize closes the entity manager. Only the persistence-unit constructor sets
     * it.
     */
    private final boolean closeEntityManagerOnFinalize;
    /**
     * The entity manager.
     */
    private final EntityManager entityManager;

    /**
     * ctor.
     *
     * @param entityManager
     *            the entityManager
     */
    public DAOActionExecutor(final EntityManager entityManager) {
        this(entityManager, false);
    }

    /**
     * ctor.
     *
     * @param entityManager
     *            the entityManager
     * @param closeEntityManagerOnFinalize
     *            if <code>true</code> {@link #entityManager} will be {@link EntityManager#close() closed}
     *            if {@link #finalize()} is called.
     */
    public DAOActionExecutor(final EntityManager entityManager, final boolean closeEntityManagerOnFinalize) {
        Verify.notNull("entityManager", entityManager);

        this.entityManager = entityManager;
        this.closeEntityManagerOnFinalize = closeEntityManagerOnFinalize;
    }

    /**
     * ctor - creates an entity manager for the persistence unit that is closed on finalize.
     *
     * @param persistenceUnitName
     *            the name of the persistence unit
     */
    public DAOActionExecutor(final String persistenceUnitName) {
        // The entity manager is created here, so this executor owns it and closes it in finalize.
        this(EntityManagerFactoryProvider.instance(persistenceUnitName).getEntityManagerFactory()
                .createEntityManager(), true);
    }

    /**
     * Executes the action in the current thread. {@link #getEntityManager() entity manager} is used to
     * execute the action. Transactional behavior:
     * <ul>
     * <li>begin, commit or rollback transaction on exception</li>
     * <li>join existing transaction</li>
     * </ul>
     *
     * @param action
     *            the DAO action
     * @param needsTransaction
     *            <code>false</code> if the action should be executed without transaction - so most
     *            likely a read operation from the database, otherwise most likely a write operation on
     *            the database
     *
     */
    public final <T> T execute(final boolean needsTransaction, final DAOAction<T> action)
            throws javax.persistence.PersistenceException {
        final EntityManager em = getEntityManager();
        final EntityTransaction transaction = em.getTransaction();

        // A commit happens only if this call began the transaction.
        boolean commitTransaction = needsTransaction;
        if (needsTransaction) {
            // Joining: whoever began the active transaction also commits it.
            if (transaction.isActive()) {
                /* join the active transaction - the one who began it commits it */
                LogHelper.debug(this, "transaction already active");
                commitTransaction = false;
            } else {
                transaction.begin();
            }
        }
        try {
            // When needsTransaction is false, no transaction is begun. The action still runs
            // inside one that is already active.
            final T result = action.perform(em);
            if (commitTransaction) {
                transaction.commit();
            }
            return result;
        } catch (final Exception e) {
            LogHelper.error(this, e,
                    "Error performing action %s. Going to rollback (%s) and throwing the exception further.", action,
                    transaction.isActive());
            // Any failure, including a failed commit, rolls back the active transaction, even one
            // begun by an outer call.
            if (transaction.isActive()) {
                transaction.rollback();
            }

            // Callers only ever see a PersistenceException; other exceptions are wrapped.
            if (e instanceof javax.persistence.PersistenceException) {
                throw (javax.persistence.PersistenceException) e;
            }

            /* wrap other exceptions */
            throw new javax.persistence.PersistenceException(e);
        }
    }

    /**
     * <code>execute(true, action)</code>. This is the most used method - in most cases we need
     * to write something to the database.
     *
     * @param action
     *            the DAO action
     */
    public final <T> T execute(final DAOAction<T> action) throws javax.persistence.PersistenceException {
        return execute(true, action);
    }


    /**
     * Allow subclasses to access the entity manager.
     *
     * @return the entity manager passed via {@link DAOActionExecutor#DAOActionExecutor(EntityManager)}.
     */
    protected final EntityManager getEntityManager() {
        return this.entityManager;
    }

    @Override
    protected final void finalize() throws Throwable {
        if (entityManager != null && closeEntityManagerOnFinalize) {

            // An entity manager that is already closed is only logged.
            if (entityManager.isOpen()) {
                entityManager.close();
            } else {
                LogHelper.warn(this, "entityManager %s already closed", entityManager);
            }
        }
        super.finalize();
    }
}
