package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Finds a DAO implementation by naming convention and creates a new instance on each call.
 */
public final class DAOFactory {

    /**
     * Static utility class only -> prevent any instantiation.
     */
    private DAOFactory() {
        /* hide constructor */
    }

    /**
     * Get DAO by interface class.
     *
     * @param daoClass
     *            the interface class of the dao
     *
     * @return the dao object
     *
     * @throws NullPointerException
     *             if daoClass is <code>null</code>
     * @throws WrappedRuntimeException
     *             if the initialization of the dao object failed
     */
    public static <T> T getDAO(final Class<T> daoClass) throws NullPointerException, WrappedRuntimeException {
        Verify.notNull("daoClass", daoClass);
        try {
            // The implementation needs an accessible no-argument constructor. Any failure is
            // wrapped in a WrappedRuntimeException.
            return getBeanClass(daoClass).newInstance();
        } catch (final InstantiationException e) {
            throw new WrappedRuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new WrappedRuntimeException(e);
        } catch (final ClassNotFoundException e) {
            throw new WrappedRuntimeException(e);
        }

    }


    /**
     * Find the class that implements the requested DAO class. See the Bean naming conventions for
     * details on naming.
     *
     * @param daoClass
     *            the DAO class type
     * @return the implementation class of the dao class passed in as parameter.
     * @throws ClassNotFoundException
     *             if the implementation class cannot be found
     */
    @SuppressWarnings("unchecked")
    protected static <T> Class<T> getBeanClass(final Class<T> daoClass) throws ClassNotFoundException {
        final String className = getBeanClassName(daoClass);
        /* a non-interface class is its own implementation */
        if (className.equals(daoClass.getName())) {
            return daoClass;
        }

        // A missing implementation class throws ClassNotFoundException, which getDAO wraps.
        return (Class<T>) Class.forName(className);
    }


    /**
     * Find out the Bean-class name via the given DAO-Class parameter
     *
     * @param daoClass
     *            the given DAO-class
     * @return the name of the bean class
     */
    protected static String getBeanClassName(final Class<?> daoClass) {
        if (!daoClass.isInterface()) {
            // Concrete classes must end with "Bean"; this is checked only when assertions are
            // enabled.
            assert daoClass.getName().endsWith("Bean") : "Expected that the class name of " + "Bean-Class "
                    + daoClass.getName() + " ends with Bean";
            return daoClass.getName();
        }

        // For example, interface com.x.FooDAO resolves to class com.x.FooDAOBean.
        return daoClass.getName() + "Bean";
    }
}
