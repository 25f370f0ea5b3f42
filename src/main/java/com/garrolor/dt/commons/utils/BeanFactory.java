package com.garrolor.dt.commons.utils;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.naming.InitialContextHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates instances of BeanClasses for you. Guidelines: For each getBean-Request
 * this shall happen: Try to lookup a session-bean via {@link InitialContextHelper} of the given bean class or its calculated bean class
 * Try to lookup via seam
 * Services are kept as singletons, everything else is instantiated directly.
 */
public final class BeanFactory {
    /* static members */
    private static BeanFactory instance;

    /* members */
    private final ClassLoader classLoader;
    private final Map<Class<?>, Object> singletons = new HashMap<Class<?>, Object>();
    private final Class<? extends Annotation> nameAnnotationClass;

    private final Class<? extends Annotation> serviceAnnotationClass;
    private final Class<? extends Annotation> statefulAnnotationClass;
    private final Class<? extends Annotation> statelessAnnotationClass;
    private Class<?> componentClass;
    private Method componentGetInstanceMethod;

    /**
     * Loads the annotation classes through the given class loader.
     * @param classLoader
     */
    BeanFactory(final ClassLoader classLoader) {
        super();
        this.classLoader = classLoader;

        // Each annotation is loaded by name through the class loader rather than imported, so a
        // missing Seam or EJB library leaves the field null and the matching check returns false.
        this.nameAnnotationClass = (Class<? extends Annotation>) loadAnnotationClass("org.jboss.seam.annotations.Name");
        this.componentClass = loadClass("org.jboss.seam.Component");

        this.serviceAnnotationClass = (Class<? extends Annotation>) loadAnnotationClass("org.jboss.annotation.ejb.Service");
        this.statefulAnnotationClass = (Class<? extends Annotation>) loadAnnotationClass("javax.ejb.Stateful");
        this.statelessAnnotationClass = (Class<? extends Annotation>) loadAnnotationClass("javax.ejb.Stateless");
    }

    /**
     * Creates the shared factory on the first call, using the class loader that loaded
     * BeanFactory; synchronized so concurrent first calls create only one instance.
     */
    public static synchronized BeanFactory instance() {
        if (instance == null) {
            instance = new BeanFactory(BeanFactory.class.getClassLoader());
        }
        return instance;
    }

    /**
     * @param className
     * @return the annotation class, or null if it cannot be loaded or is no annotation
     */
    protected Class<? extends Annotation> loadAnnotationClass(final String className) {
        try {
            return (Class<? extends Annotation>) classLoader.loadClass(className);
        }
        catch (ClassNotFoundException e) {
            // An absent class is expected when the library is not deployed, so null is returned
            // without logging.
            return null;
        }
        catch (ClassCastException e) {
            LogHelper.warn(this, e, "Class %s is not an Annotation -> going to return null", className);
            return null;
        }
    }

    /**
     * Determines the bean class for the given class (see
     * {@link #getBeanClassName(Class)}).
     *
     * @param clazz
     * @return the given class if its name is already the bean class name,
     *         otherwise the class loaded by the calculated name
     * @throws BeanFactoryException
     *             if the calculated bean class cannot be found
     */
    @SuppressWarnings("unchecked")
    protected static <T> Class<T> getBeanClass(final Class<T> clazz) throws BeanFactoryException {
        // For example com.x.OrderRemote resolves to com.x.OrderBean; when the name already matches
        // the given class, no lookup is done.
        final String className = getBeanClassName(clazz);

        if (className.equals(clazz.getName())) {
            // Using given clazz
            return clazz;
        }
        // Else try to find the {@link Class} with the name className.
        try {
            // Class.forName(String) uses the class loader of BeanFactory, not the loader given to
            // the constructor.
            final Class<T> beanClass = (Class<T>) Class.forName(className);
            return beanClass;
        }
        catch (ClassNotFoundException e) {
            throw new BeanFactoryException("Class " + className
                    + " not found. Did you respect the naming conventions (Remote, Local, Bean)?", e);
        }
    }

    /**
     * If beanClass is an Interface, then the bean class name is derived
     * with the following naming convention:
     * *Remote: MyRemote (The Bean-Class has to be MyBean)
     * *Local: MyLocal (The Bean-Class has to be MyBean)
     * any other name: My (The Bean-Class has to be MyBean)
     * <p/>
     * If beanClass is no Interface, then we expect the naming convention
     * *Bean, meaning that every class always ends with Bean: MyBean
     *
     * @param beanClass
     * @return The real Class-Name with the "Bean"-suffix, and with respect to the explanation mentioned above.
     */
    protected static String getBeanClassName(final Class<?> beanClass) {
        // Concrete classes are returned unchanged; the suffix check only runs with assertions
        // enabled.
        if (!beanClass.isInterface()) {
            assert beanClass.getName().endsWith("Bean") : "Expected that the class name of Bean-Class " + beanClass.getName()
                    + " ends with Bean";
            return beanClass.getName();
        }
        final String name = beanClass.getName();
        // Only the trailing suffix is replaced: lastIndexOf turns a.RemoteServiceRemote into
        // a.RemoteServiceBean, and OrderLocal becomes OrderBean.
        if (name.endsWith("Remote")) {
            return name.substring(0, name.lastIndexOf("Remote")) + "Bean";
        }
        if (name.endsWith("Local")) {
            return name.substring(0, name.lastIndexOf("Local")) + "Bean";
        }
        // Interfaces with neither suffix get Bean appended, so OrderService becomes
        // OrderServiceBean.
        return name + "Bean";

    }

    /**
     * Checks if the {@link Class} has the Seam annotation org.jboss.seam.annotations.Name.
     * @param beanClass
     * @return
     */
    protected boolean isSeamComponent(final Class<?> beanClass) {
        if (nameAnnotationClass != null && beanClass.isAnnotationPresent(nameAnnotationClass)) {
            return true;
        }
        return false;
    }

    /**
     * Any one of the three annotations marks a session bean; they are checked on the resolved bean
     * class, not on the requested interface.
     */
    protected boolean isSessionBean(final Class<?> beanClass) {
        if (isService(beanClass) || isStateless(beanClass) || isStateful(beanClass)) {
            return true;
        }
        return false;
    }

    protected final boolean isService(final Class<?> beanClass) {
        if (serviceAnnotationClass != null && beanClass.isAnnotationPresent(serviceAnnotationClass)) {
            return true;
        }
        return false;
    }

    protected final boolean isStateless(final Class<?> beanClass) {
        if (statelessAnnotationClass != null && beanClass.isAnnotationPresent(statelessAnnotationClass)) {
            return true;
        }
        return false;
    }

    protected final boolean isStateful(final Class<?> beanClass) {
        if (statefulAnnotationClass != null && beanClass.isAnnotationPresent(statefulAnnotationClass)) {
            return true;
        }
        return false;
    }

    /**
     * Creates a new instance for the given {@link Class} with the
     * {@link Class#newInstance()} method.
     *
     * @param beanClass
     *            The type of bean you'd like to instantiate.
     * @return New instance for the given {@link Class}
     * @throws BeanFactoryException
     *             if a {@link InstantiationException} or
     *             {@link IllegalAccessException} occurs
     */
    @SuppressWarnings("unchecked")
    protected static <T> T newInstance(final Class<T> beanClass) throws BeanFactoryException {
        try {
            // Needs an accessible no-argument constructor; an exception thrown by the constructor
            // itself propagates without being wrapped in BeanFactoryException.
            return beanClass.newInstance();
        }
        catch (final InstantiationException e) {
            throw new BeanFactoryException("Error creating instance of " + beanClass.getName()
                    + "! Does this class have a public noarg-constructor?", e);
        }
        catch (final IllegalAccessException e) {
            throw new BeanFactoryException("Error creating instance of " + beanClass.getName()
                    + "! Does this class have a public noarg-constructor?", e);
        }
    }

    /**
     * <p>
     * Returns an instance of the bean class determined for the given
     * {@link Class} clazz (see {@link #getBeanClass(Class)}).
     * </p>
     * <p>
     * The instance is retrieved in the following order: session beans via
     * {@link InitialContextHelper}, Seam components via Seam's Component,
     * services as singletons, otherwise a new instance is created.
     * </p>
     *
     * @param clazz
     *            Type of bean you'd like to retrieve.
     * @return instance for the given {@link Class}
     * @throws BeanFactoryException
     *             if an error occurs during instantiation
     */
    public <T> T getBean(final Class<T> clazz) throws BeanFactoryException {
        final Class<T> beanClass = getBeanClass(clazz);

        if (isSessionBean(beanClass)) {
            // Try first InitialContextHelper
            try {
                // The lookup is keyed by the requested type, while the annotation check used the
                // resolved bean class.
                final T bean = InitialContextHelper.lookup(clazz);
                if (bean != null) {
                    return bean;
                }
            } catch (final Exception e) {
                // Any failure is only logged at debug level so resolution falls through to the
                // next technology; a null result falls through as well.
                LogHelper.debug(this, e, "Bean %s not found in InitialContext. Going to try other technologies.", beanClass.getName());
            }
        }

        if (isSeamComponent(beanClass)) {

            // If the bean is a Seam-Component, use Seam::getInstance(Class)
            assert componentClass != null;
            try {
                // getInstance is resolved reflectively so this class needs no compile-time
                // dependency on Seam; every failure here falls through to the next step.
                final Method m = componentClass.getMethod("getInstance", Class.class);
                final T bean = (T) m.invoke(componentClass, beanClass);
                if (bean != null) {
                    return bean;
                }
            }
            catch (final Exception e) {
                LogHelper.debug(this, e, "Error looking up Seam-Component %s. Going to try other technologies.", beanClass.getName());
            }
        }
        // Only service beans are cached; any other bean not found above gets a fresh instance on
        // each call.
        if (isService(beanClass)) {
            // Services use the singleton pattern
            return getSingleton(beanClass);
        }

        // In any other case Instantiate a new object
        return newInstance(beanClass);
    }

    /**
     * Returns the correct singleton, and instantiates it if necessary.
     *
     * @param beanClass
     * @return The singleton for the given bean&#39;s {@link Class}.
     * @throws BeanFactoryException
     */
    @SuppressWarnings("unchecked")
    protected <T> T getSingleton(final Class<T> beanClass) throws BeanFactoryException {
        // Create the instance if there is no singleton for it
        if (!singletons.containsKey(beanClass)) {
            // If newInstance throws, nothing is stored and the next call tries again.
            singletons.put(beanClass, newInstance(beanClass));
        }

        // Always return the singleton
        return (T) singletons.get(beanClass);
    }

    /**
     * @param className
     * @return the loaded class, or null if it is not found
     */
    private Class<?> loadClass(final String className) {
        try {
            return classLoader.loadClass(className);
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }
}
