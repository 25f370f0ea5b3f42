package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Instance of:
 * {@link EntityManagerFactory} for creating a thread local {@link EntityManagerFactory}.
 *
 */
public final class ThreadLocalEntityManagerFactory
        implements EntityManagerFactory {

    /**
     * The {@link ThreadLocal} {@link EntityManagerFactory} instance.
     */
    private final ThreadLocal<EntityManagerFactory> ENTITY_MANAGER_FACTORY =
            new ThreadLocal<EntityManagerFactory>();

    /**
     * Singleton instance of {@link ThreadLocalEntityManagerFactory} for each
     * persistence unit name managed.
     */
    private static final Map<String, ThreadLocalEntityManagerFactory> INSTANCE_MAP =
            new HashMap<String, ThreadLocalEntityManagerFactory>();

    /**
     * The persistence unit name.
     */
    private final String persistenceUnitName;

    /**
     * Private constructor.
     *
     * @param persistenceUnitName The persistence unit name.
     */
    private ThreadLocalEntityManagerFactory(final String persistenceUnitName) {
        super();
        this.persistenceUnitName = persistenceUnitName;
    }

    /**
     * Returns a {@link ThreadLocalEntityManagerFactory} in thread-safe way
     * from {@link #INSTANCE_MAP}, or creating a new one there.
     *
     * @param persistenceUnitName The persistence unit name.
     *
     * @return Returns an instance of {@link ThreadLocalEntityManagerFactory}
     *          with the persistence unit name as given.
     */
    public static synchronized EntityManagerFactory getInstance(
            final String persistenceUnitName) {
        // Synchronized because the HashMap is not thread-safe. The same name always yields the
        // same instance, so repeated calls never build a second wrapper for one name.
        if (INSTANCE_MAP.containsKey(persistenceUnitName)) {
            return INSTANCE_MAP.get(persistenceUnitName);
        }

        ThreadLocalEntityManagerFactory emf =
                new ThreadLocalEntityManagerFactory(persistenceUnitName);
        INSTANCE_MAP.put(persistenceUnitName, emf);

        return emf;
    }

    /* (non-Javadoc)
     * @see javax.persistence.EntityManagerFactory#close()
     */
    @Override
    public void close() {
        // This acts on the calling thread's factory only. If the thread has none yet, one is
        // created first.
        this.getEntityManagerFactory().close();
    }

    /* (non-Javadoc)
     * @see javax.persistence.EntityManagerFactory#
     * createEntityManager()
     */
    @Override
    public EntityManager createEntityManager() {
        // The entity manager comes from the calling thread's factory, not from a shared one.
        return this.getEntityManagerFactory().createEntityManager();
    }

    /* (non-Javadoc)
     * @see javax.persistence.EntityManagerFactory#
     * createEntityManager(java.util.Map)
     */
    @Override
    public EntityManager createEntityManager(
            final Map propertyMap) {
        return this.getEntityManagerFactory().createEntityManager(propertyMap);
    }

    /* (non-Javadoc)
     * @see javax.persistence.EntityManagerFactory#isOpen()
     */
    @Override
    public boolean isOpen() {
        return this.getEntityManagerFactory().isOpen();
    }

    /* JPA 2.0 members of EntityManagerFactory, which the JPA provider's API declares. */
    @Override
    public javax.persistence.criteria.CriteriaBuilder getCriteriaBuilder() {
        return this.getEntityManagerFactory().getCriteriaBuilder();
    }

    @Override
    public javax.persistence.metamodel.Metamodel getMetamodel() {
        return this.getEntityManagerFactory().getMetamodel();
    }

    @Override
    public Map<String, Object> getProperties() {
        return this.getEntityManagerFactory().getProperties();
    }

    @Override
    public javax.persistence.Cache getCache() {
        return this.getEntityManagerFactory().getCache();
    }

    @Override
    public javax.persistence.PersistenceUnitUtil getPersistenceUnitUtil() {
        return this.getEntityManagerFactory().getPersistenceUnitUtil();
    }

    /**
     * Returns the entity manager factory for the thread.
     *
     * @return an entity manager factory for the thread.
     */
    private EntityManagerFactory getEntityManagerFactory() {
        EntityManagerFactory emf = ENTITY_MANAGER_FACTORY.get();
        // Each thread gets its own factory, created on first use and then kept in this instance's
        // ThreadLocal. Later calls on the same thread reuse it for this persistence unit name
        // only.
        if (emf == null) {
            LogHelper.debug(this, new StringBuilder("Creating new ")
                    .append("EntityManagerFactory for thread ")
                    .append(Thread.currentThread().getName())
                    .toString());

            // Creation only happens when this thread has no factory yet. The name given to
            // getInstance decides which unit the thread's factory is built from.
            emf = Persistence.createEntityManagerFactory(
                    this.persistenceUnitName);
            ENTITY_MANAGER_FACTORY.set(emf);
        }

        return emf;
    }
}
