package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is a utility and helper class for reflection.
 * 
 */
public final class ReflectionUtils {

    private static final String NEWLINE = "\r\n";

    private ReflectionUtils() {
    }

    /**
     * Will invoke the method methodName on the class/instance instance of the class named className with the parameters
     * params. The method must be declared in that class itself; inherited methods are not found. The accessibility of
     * the method is not changed before invoking.
     * 
     * @param methodName
     *            The name of the method that should be called via reflection.
     * @param className
     *            The name of the class
     * @param instance
     *            The instance on which the method should be invoked.
     * @param paramTypes
     *            types of the params that will be passed to the method. This is used to decide which overloaded method
     *            to call.
     * @param params
     *            The parameters that will be passed to the method.
     * @return The return value from the invoked method.
     * @throws IllegalArgumentException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws IllegalAccessException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws InvocationTargetException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws SecurityException
     *             thrown by {@link #invoke(java.lang.String,java.lang.Class,java.lang.Object,java.lang.Class[],java.lang.Object[])}
     * @throws NoSuchMethodException
     *             thrown by {@link #invoke(java.lang.String,java.lang.Class,java.lang.Object,java.lang.Class[],java.lang.Object[])}
     * @throws ClassNotFoundException
     *             thrown by {@link Class#forName(String)}
     * @throws NullPointerException
     *             if methodName OR className is null.
     */
    public static Object invoke(final String methodName, final String className, final Object instance,
            final Class<?>[] paramTypes, final Object[] params) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException,
            SecurityException, NoSuchMethodException, ClassNotFoundException, NullPointerException {
        final Class<?> clazz = Class.forName(className);
        return invoke(methodName, clazz, instance, paramTypes, params);
    }

    /**
     * Will invoke the method methodName on the class/instance instance of the class named className with the parameters
     * params. The method must be declared in that class itself; inherited methods are not found. The accessibility of
     * the method is not changed before invoking.
     * 
     * @param methodName
     *            The name of the method that should be called via reflection.
     * @param className
     *            The name of the class
     * @param instance
     *            The instance on which the method should be invoked.
     * @param paramTypeClassNames
     *            classnames of the param types that will be passed to the method. This is used to decide which
     *            overloaded method to call.
     * @param params
     *            The parameters that will be passed to the method.
     * @return The return value from the invoked method.
     * @throws IllegalArgumentException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws IllegalAccessException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws InvocationTargetException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws SecurityException
     *             thrown by {@link #invoke(java.lang.String,java.lang.Class,java.lang.Object,java.lang.Class[],java.lang.Object[])}
     * @throws NoSuchMethodException
     *             thrown by {@link #invoke(java.lang.String,java.lang.Class,java.lang.Object,java.lang.Class[],java.lang.Object[])}
     * @throws ClassNotFoundException
     *             thrown by {@link Class#forName(String)}
     * @throws NullPointerException
     *             if methodName OR className is null.
     */
    public static Object invoke(final String methodName, final String className, final Object instance,
            final String[] paramTypeClassNames, final Object[] params) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException,
            SecurityException, NoSuchMethodException, ClassNotFoundException, NullPointerException {
        final Class<?> clazz = Class.forName(className);
        return invoke(methodName, clazz, instance, paramTypeClassNames, params);
    }

    /**
     * Will invoke the method methodName on the class/instance instance of <code> clazz</code> with the parameters
     * params. The method must be declared in class <code>clazz</code> itself. The method will throw a
     * NoSuchMethodException, if the method only exists in super classes or interfaces.
     * 
     * @param methodName
     *            name of the method to call
     * @param clazz
     *            the class on which the method should be called via reflection
     * @param instance
     *            the instance on which the method should be called
     * @param paramTypeClassNames
     *            the classnames of the types of the parameters
     * @param params
     *            the actual parameters which will be passed
     * 
     * @return the return value of the invoked method
     * 
     * @throws IllegalArgumentException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws IllegalAccessException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws InvocationTargetException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws SecurityException
     *             thrown by {@link Class#getDeclaredMethod(String,Class[])}
     * @throws NoSuchMethodException
     *             thrown by {@link Class#getDeclaredMethod(String,Class[])}
     * @throws ClassNotFoundException
     *             thrown by {@link Class#forName(String)}
     * @throws NullPointerException
     *             if methodName OR clazz is null.
     */
    public static Object invoke(final String methodName, final Class<?> clazz, final Object instance,
            final String[] paramTypeClassNames, final Object[] params) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException,
            SecurityException, NoSuchMethodException, ClassNotFoundException, NullPointerException {

        // A null name array is treated as an empty parameter list.
        final Class<?>[] paramTypeClasses = new Class[paramTypeClassNames == null ? 0 : paramTypeClassNames.length];
        for (int i = 0; i < paramTypeClasses.length; i++) {
            // Only checked when assertions are enabled; the loop never runs for a null array,
            // because the array length is then zero.
            assert paramTypeClassNames != null;
            // Class.forName cannot resolve primitive names such as "int", so a method with
            // primitive parameters cannot be reached through this overload; use the Class[]
            // overload instead.
            paramTypeClasses[i] = Class.forName(paramTypeClassNames[i]);
        }
        return invoke(methodName, clazz, instance, paramTypeClasses, params);
    }

    /**
     * Will invoke the method methodName on the class/instance instance of <code> clazz</code> with the parameters
     * params. The method must be declared in class <code>clazz</code> itself. The method will throw a
     * NoSuchMethodException, if the method only exists in super classes or interfaces.
     * 
     * @param methodName
     *            name of the method
     * @param clazz
     *            the class on which the method should be called
     * @param instance
     *            the instance on which the method should be called
     * @param paramTypes
     *            the types of the parameters which will be passed
     * @param params
     *            the actual parameters which will be passed
     * 
     * @return the return value of the invoked method
     * 
     * @throws IllegalArgumentException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws IllegalAccessException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws InvocationTargetException
     *             thrown by {@link Method#invoke(Object,Object[])}
     * @throws SecurityException
     *             thrown by {@link Class#getDeclaredMethod(String,Class[])}
     * @throws NoSuchMethodException
     *             thrown by {@link Class#getDeclaredMethod(String,Class[])}
     * @throws NullPointerException
     *             if methodName OR clazz is null.
     */
    public static Object invoke(final String methodName, final Class<?> clazz, final Object instance,
            final Class<?>[] paramTypes, final Object[] params) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException,
            SecurityException, NoSuchMethodException, NullPointerException {

        // Only methods declared in clazz itself are found, and the method is invoked without
        // changing its accessibility, so a private or otherwise inaccessible method fails with
        // IllegalAccessException. For a static method instance may be null.
        final Method m = clazz.getDeclaredMethod(methodName, paramTypes);
        return m.invoke(instance, params);
    }

    /**
     * This returns whether or not the objects of the specified array are instances of the specifed parameterTypes. This
     * returns false if the parameterTypes.length != objects.length.
     * 
     * @param parameterTypes
     *            the types to which top compare
     * @param objects
     *            the objects that should be an instance of the specified types
     * @return true if every object can be assigned to the parameter type at the same position
     */
    public static boolean areParameterTypesAssignable(final Class<?>[] parameterTypes, final Object[] objects) {
        if (parameterTypes.length != objects.length) {
            return false;
        }
        for (int i = 0; i < parameterTypes.length; i++) {
            // A boxed argument never passes isAssignableFrom for a primitive parameter type, for
            // example int.class and an Integer. Such pairs fall through to the exact boxing check
            // below. A null element throws NullPointerException at getClass().
            if (!parameterTypes[i].isAssignableFrom(objects[i].getClass())) {
                if (!parameterTypes[i].isPrimitive()) {
                    return false;
                }

                if (!isAssigneableToPrimitive(objects[i], parameterTypes[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This returns whether or not the objects of the specified array are instances of the specifed parameterTypes. This
     * returns false if the parameterTypes.length != objects.length. The difference between this method and
     * {@link #areParameterTypesAssignable(Class[],Object[])} is, that this method does not accept primitives. this
     * method will return true only if the classes are equal.
     * 
     * @param parameterTypes
     *            the types to which top compare
     * @param objects
     *            the objects that should be an instance of the specified types
     * @return true if the class of every object equals the parameter type at the same position
     */
    public static boolean areParameterTypesEqual(final Class<?>[] parameterTypes, final Object[] objects) {
        if (parameterTypes.length != objects.length) {
            return false;
        }
        for (int i = 0; i < parameterTypes.length; i++) {
            // Exact class identity: a subclass instance does not match, and a null element throws
            // NullPointerException.
            if (parameterTypes[i] != objects[i].getClass()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares only the parameter lists, position by position and by identity; names, return types
     * and declaring classes are ignored.
     */
    public static boolean areParameterTypesEqual(final Method m1, final Method m2) {
        final Class<?>[] parameterTypes1 = m1.getParameterTypes();
        final Class<?>[] parameterTypes2 = m2.getParameterTypes();
        if (parameterTypes1.length != parameterTypes2.length) {
            return false;
        }
        for (int i = 0; i < parameterTypes1.length; i++) {
            if (parameterTypes1[i] != parameterTypes2[i]) {
                return false;
            }
        }
        return true;
    }

    public static Class<?>[] classesFromObjects(final Object[] objects) {
        Verify.notNull("objects", objects);
        final Class<?>[] classes = new Class[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // A null element throws NullPointerException.
            classes[i] = objects[i].getClass();
        }
        return classes;
    }

    /**
     * clones the object via reflection. Boxed primitives are returned as they are, arrays are cloned element by element.
     * 
     * @param <T>
     *            The type of the object to clone.
     * @param obj
     *            The object to clone.
     * @return A cloned object.
     * @throws CloneNotSupportedException
     *             if the class is not {@link Cloneable} or doesn't provide an accessible clone-method.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(final T obj) throws CloneNotSupportedException {
        if (obj == null) {
            return null;
        }

        // Boxed values are immutable, so the same instance is returned.
        if (obj.getClass().isPrimitive() || PrimitiveHelper.isBoxingClass(obj.getClass())) {
            return obj;
        } else if (obj.getClass().isArray()) {
            T arrayClone;
            final int length = Array.getLength(obj);
            // A new array of the same component type is filled element by element. For primitive
            // arrays Array.get boxes each value, which clone returns as is, and Array.set unboxes
            // it again. Nested arrays and Cloneable elements are copied deeply, null elements stay
            // null, and any element that cannot be cloned aborts the whole copy.
            arrayClone = (T)Array.newInstance(obj.getClass().getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(arrayClone, i, ReflectionUtils.clone(Array.get(obj, i)));
            }
            return arrayClone;
        }

        if (!(obj instanceof Cloneable)) {
            throw new CloneNotSupportedException();
        }
        // Every reflective failure, including an exception thrown by clone() itself, is logged at
        // info level and turned into CloneNotSupportedException, so callers only need to handle
        // that one type.
        try {
            // getMethod only finds a public clone(). A class that implements Cloneable but keeps
            // Object's protected clone() ends up in the NoSuchMethodException branch and so in a
            // CloneNotSupportedException.
            final Method m = obj.getClass().getMethod("clone");
            final T clone = (T)m.invoke(obj);
            return clone;
        } catch (final SecurityException e) {
            LogHelper.info(ReflectionUtils.class, e, "Caught SecurityException - Will throw a CloneNotSupportedException instead.");
            throw new CloneNotSupportedException("clone not supported for class: " + obj.getClass() + "! Exception was: " + e.getMessage());
        } catch (final NoSuchMethodException e) {
            LogHelper.info(ReflectionUtils.class, e, "Caught NoSuchMethodException - Will throw a CloneNotSupportedException instead.");
            throw new CloneNotSupportedException("clone not supported for class: " + obj.getClass() + "! Exception was: " + e.getMessage());
        } catch (final IllegalArgumentException e) {
            LogHelper.info(ReflectionUtils.class, e, "Caught IllegalArgumentException - Will throw a CloneNotSupportedException instead.");
            throw new CloneNotSupportedException("clone not supported for class: " + obj.getClass() + "! Exception was: " + e.getMessage());
        } catch (final IllegalAccessException e) {
            LogHelper.info(ReflectionUtils.class, e, "Caught IllegalAccessException - Will throw a CloneNotSupportedException instead.");
            throw new CloneNotSupportedException("clone not supported for class: " + obj.getClass() + "! Exception was: " + e.getMessage());
        } catch (final InvocationTargetException e) {
            LogHelper.info(ReflectionUtils.class, e, "Caught InvocationTargetException - Will throw a CloneNotSupportedException instead.");
            throw new CloneNotSupportedException("clone not supported for class: " + obj.getClass() + "! Exception was: " + e.getMessage());
        }
    }

    /**
     * Finds an annotation in the class hierachy, i.e. on the class itself or one of its super classes. This call will
     * return the first occurence, starting with the class itself, if the annotation is in the class hierachy multple
     * times.
     * 
     * @param annotationClazz
     *            the class object of the annotation to look for
     * @param objectClazz
     *            the class whose hierarchy is searched
     * @return the first annotation found, or <code>null</code> if there is none
     */
    public static final <T extends Annotation> T findAnnotationInHierarchy(final Class<T> annotationClazz, final Class<?> objectClazz) {
        Annotation result = null;
        for (final Class<?> c : ReflectionUtils.getClassHierachy(objectClazz)) {
            result = c.getAnnotation(annotationClazz);
            if (result != null) {
                break;
            }
        }

        // getAnnotation also reports @Inherited annotations declared on a superclass, so for those
        // types the first class in the hierarchy already matches.
        return result == null ? null : annotationClazz.cast(result);
    }

    /**
     * Returns a set of all the interfaces that are directly implemented by the classes of a class hierachy.
     * 
     * @param c
     *            the class whose hierarchy is searched
     * @return the interfaces
     */
    public static Set<Class<?>> getAllInterfaces(final Class<?> c) {
        final Set<Class<?>> interfaces = new HashSet<Class<?>>();
        for (final Class<?> clazz : ReflectionUtils.getClassHierachy(c)) {
            // Only the interfaces named directly on each class are collected, not the interfaces
            // those interfaces extend. The HashSet drops duplicates and has no defined order.
            interfaces.addAll(Arrays.asList(clazz.getInterfaces()));
        }
        return interfaces;
    }

    /**
     * Returns all annotations of the specified class from the class hierarchy of clazz. This will return a list which is
     * ordered with the specified clazz first, followed by its super classes up to the topmost one.
     * 
     * @param <T>
     *            The type of the annotation to look for.
     * @param clazz
     *            The class on which the hierarchy should be searched for annotations.
     * @param annotationClass
     *            The class object of the annotation class which should be searched for.
     * @return A list of all T-annotations found in the class hierarchy.
     */
    public static <T extends Annotation> List<T> getAnnotationsFromClassHierarchy(final Class<?> clazz, final Class<T> annotationClass) {
        final List<T> annotations = new ArrayList<T>();
        for (final Class<?> c : ReflectionUtils.getClassHierachy(clazz)) {
            if (c.isAnnotationPresent(annotationClass)) {
                annotations.add(c.getAnnotation(annotationClass));
            }
        }
        return annotations;
    }

    /**
     * Returns c first, then its superclasses from the nearest to the topmost. For an interface or
     * a primitive the list holds only c.
     */
    public static List<Class<?>> getClassHierachy(final Class<?> c) {
        final List<Class<?>> superClasses = getSuperClasses(c);
        final List<Class<?>> classes = new ArrayList<Class<?>>(superClasses.size() + 1);
        classes.add(c);
        classes.addAll(superClasses);
        return classes;
    }

    /**
     * This will return the field with the specified <code> fieldName</code> for the class <code>clazz</code> or any of
     * its super classes. If the name is declared more than once, the declaration closest to <code>c</code> is returned.
     * 
     * @param c
     *            the class on which the field should be searched for
     * @param fieldName
     *            the name of the field
     * @return the field
     * @throws NoSuchFieldException
     *             if the field does not exist in the class hierarchy.
     */
    public static Field getDeclaredFieldInHierarchy(final Class<?> c, final String fieldName) throws NoSuchFieldException {
        // List.remove drops the single Object entry, which is always the last one for a class.
        final List<Class<?>> classes = getSuperClasses(c); // Object is not searched
        if (classes.contains(Object.class)) {
            classes.remove(Object.class);
        }
        // c is added before its superclasses, and the loop below stops at the first match, so the
        // declaration closest to c wins over any farther one of the same name.
        classes.add(0, c);
        Field field = null;
        for (final Class<?> clazz : classes) {
            try {
                field = clazz.getDeclaredField(fieldName);
                break;
            } catch (final NoSuchFieldException exc) {
                // not declared in this class, continue with the next one
            }
        }
        if (field == null) {
            throw new NoSuchFieldException("Field " + fieldName + " not found in the class hierarchy");
        }
        return field;
    }

    /**
     * This returns all declared fields in the class hierarchy of <code>c</code>, excluding those of
     * <code>java.lang.Object</code>.
     * 
     * @param c
     *            the class
     * @return all fields of the specifed class and its super classes
     */
    public static List<Field> getDeclaredFieldsInHierarchy(final Class<?> c) {
        final List<Class<?>> classes = getSuperClasses(c); // Object is not searched
        if (classes.contains(Object.class)) {
            classes.remove(Object.class);
        }
        // Fields are listed superclass by superclass from the nearest, with the fields of c last.
        // Static and synthetic fields are included.
        classes.add(c);
        final List<Field> fieldList = new ArrayList<Field>();
        for (final Class<?> clazz : classes) {
            final Field[] fields = clazz.getDeclaredFields();
            Collections.addAll(fieldList, fields);
        }
        return fieldList;
    }

    /**
     * This returns a {@link List} of all getters declared in the class and its super classes, of any visibility.
     * Non-public getters can be accessed by calling 'setAccessible(true)' on each method object before invoking.
     * 
     * @param c
     *            The class object for which the getter should be looked for.
     * @return A List of all getters for the specifed c including the super classes.
     * 
     * @see #getGettersByAnnotation(Class, Class...)
     * @see #getGettersByAnnotation(Class, Class)
     * @see #getGettersByReturnType(Class, Class)
     * @see Method#setAccessible(boolean)
     */
    public static List<Method> getGetters(final Class<?> c) {
        final List<Method> getters = new ArrayList<Method>();
        for (final Class<?> cls : ReflectionUtils.getClassHierachy(c)) {
            for (final Method m : cls.getDeclaredMethods()) {
                // Static methods match too, and an override is listed once for every class in the
                // hierarchy that declares it. A method named just "get" also qualifies.
                if (m.getReturnType() != void.class && m.getReturnType() != Void.class && m.getName().startsWith("get")
                                && m.getParameterTypes().length <= 0) {
                    try {
                        // If the lookup fails, m itself is kept, so every matching method yields
                        // exactly one entry.
                        getters.add(cls.getDeclaredMethod(m.getName(), m.getParameterTypes()));
                    } catch (final SecurityException e) {
                        LogHelper.error(ReflectionUtils.class, e, "error security violation ");
                        getters.add(m);
                    } catch (final NoSuchMethodException e) {
                        LogHelper.error(ReflectionUtils.class, e, "error this particular method cannot be found ");
                        getters.add(m);
                    }
                }
            }
        }

        return getters;

    }

    /**
     * Returns all getters of the specified class that are annotated with at least one of the specified annotation
     * classes in the <code>annotationClasses</code> parameter.
     * 
     * @param c
     *            the class object for which the getters should be looked for.
     * @param annotationClasses
     *            The annotation classes that should be present for a method to be passed to the result.
     * @return The list of all getter-methods of the specified class that are annotated with any of the annotations
     *         passed with the varargs parameter.
     * @see #getGetters(Class)
     * @see #getGettersByAnnotation(Class, Class)
     * @see #getGettersByReturnType(Class, Class)
     */
    public static List<Method> getGettersByAnnotation(final Class<?> c, final Class<? extends Annotation>... annotationClasses) {

        Verify.notNull("annotationClasses", annotationClasses);
        final List<Method> getters = new ArrayList<Method>();

        if (annotationClasses != null) {
            for (final Method m : ReflectionUtils.getGetters(c)) {
                // A getter carrying several of the listed annotations is added once for each
                // annotation that matches. Results keep the order of getGetters.
                for (final Class<? extends Annotation> annotationClass : annotationClasses) {
                    Verify.notNull("annotationClass", annotationClass);
                    if (m.isAnnotationPresent(annotationClass)) {
                        getters.add(m);
                    }
                }
            }
            return getters;
        } else {
            return getters;
        }
    }

    /**
     * Returns a list of getter-methods for the the specified class <code>c</code> that are marked with the specified
     * annotation class <code>annotationClass</code>. This will include the methods of super classes.
     * 
     * @param c
     *            The class on which we want to have a list of getters marked with <code>annotationClass</code>.must not
     *            be <code>null</code> .
     * @param annotationClass
     *            The annotation class for which we want to have the getters. must not be <code>null</code>.
     * @return A list of getter-methods marked with the specified annotationClass.
     * 
     */
    public static List<Method> getGettersByAnnotation(final Class<?> c, final Class<? extends Annotation> annotationClass) {

        final List<Class<? extends Annotation>> annotationClasses = new ArrayList<Class<? extends Annotation>>();
        annotationClasses.add(annotationClass);
        // The argument has to be wrapped in an array: passing annotationClass on its own would
        // select this same single-annotation overload again and recurse without end.
        return ReflectionUtils.getGettersByAnnotation(c, new Class[]{annotationClass});
    }

    /**
     * This returns a list of all the getters from the class <code>c</code> which are located in <code>c</code> itself
     * or in one of its super classes and whose return type is assignable to <code>returnType</code>.
     * 
     * @param c
     *            the class from which the getters should be returned
     * @param returnType
     *            the return type of the getters
     * @return a list of all the getter for a specifed return type.
     */
    public static List<Method> getGettersByReturnType(final Class<?> c, final Class<?> returnType) {
        List<Method> getters = new ArrayList<Method>();
        for (final Method m : ReflectionUtils.getGetters(c)) {
            // A null returnType yields an empty list. For primitives the types must be identical:
            // Integer.class does not match a getter returning int.
            if (returnType != null && returnType.isAssignableFrom(m.getReturnType())) {
                getters.add(m);
            }
        }
        return getters;
    }

    /**
     * Returns the property name from a specifed getter, i.e if there is a getter called "getFoo()" this will return a
     * string with the value "foo". This will not validate the parameter-list or the return type of the specifed getter
     * method. Only the first letter after "get" is turned to lower case (i.e. getFOOBar() will return "fOOBar")!
     * 
     * @param getter
     *            the getter
     * @return the property name. Will not be null if the getter is not null.
     */
    public static String getPropertyNameFromGetter(final Method getter) {
        final String methodName = getter.getName();
        // The whole name is lower-cased before the single letter is taken, so "getFoo" gives "f" +
        // "oo" = "foo". Names shorter than four characters, such as "get", throw
        // StringIndexOutOfBoundsException.
        return methodName.toLowerCase().substring(3, 4) + methodName.substring(4);
    }

    /**
     * returns a setter method that is used for the same property as the passed in getter method. A public setter taking
     * the getter's return type is preferred; otherwise a declared setter of any visibility, even private, is searched in
     * the class hierarchy.
     * 
     * @param c
     *            the Class that contains the getter method.
     * @param getter
     *            The getter method for which a setter method should be looked for.
     * @return The setter for the passed in getter method. The setter may be private. Call
     *         {@link Method#setAccessible(boolean)} before accessing private or protected setter methods via the
     *         'invoke' method in the Method class.
     * @throws NoSuchMethodException
     *             if no setter method was found.
     * @throws SecurityException
     *             if the security manager was preventing access or any other security policy prevented access to
     *             methods via reflection.
     * @see #getGetters(Class)
     */
    public static Method getSetterForGetter(final Class<?> c, final Method getter) throws SecurityException, NoSuchMethodException {

        // Only a leading "get" is replaced; any other name is used unchanged as the setter name.
        final String setterName = getter.getName().replaceAll("^get", "set");
        try {
            // The first attempt needs a public setter, possibly inherited, whose parameter type is
            // exactly the getter's return type.
            return c.getMethod(setterName, getter.getReturnType());
        } catch (final NoSuchMethodException e) {
            // we couldnt find the method with the getter's return type, so we loop throug all methods with equal name.
            // then we return the one with a param type that is assignable from getter's return type.
            for (final Class<?> cls : ReflectionUtils.getClassHierachy(c)) {
                for (final Method method : cls.getDeclaredMethods()) {
                    if (method.getName().equals(setterName) && (method.getReturnType() == void.class || method.getReturnType() == Void.class)) {
                        final Class<?>[] parameterTypes = method.getParameterTypes();
                        if (parameterTypes.length == 1 && parameterTypes[0].isAssignableFrom(getter.getReturnType())) {
                            return method;
                        }
                    }
                }
            }
            throw new NoSuchMethodException("No setter found for getter " + getter);
        }
    }

    /**
     * Returns a list of the classes that are the parent classes of the specified class. This will be sorted by depth of
     * the super class, starting with the direct super class. For classes this includes java.lang.Object.
     * 
     * @param c
     *            The class for which the super classes should be looked for.
     * @return A list containing all super classes of the specified class <code>c</code>. returns an empty list if c is
     *         an interface, a primitive type or if c = java.lang.Object.
     */
    public static List<Class<?>> getSuperClasses(final Class<?> c) {
        final List<Class<?>> superClasses = new ArrayList<Class<?>>();
        // For a class the last entry is Object. Interfaces, primitives and Object itself yield an
        // empty list.
        Class<?> clazz = c.getSuperclass();
        while (clazz != null) {
            superClasses.add(clazz);
            clazz = clazz.getSuperclass();
        }
        return superClasses;
    }

    /**
     * Returns <code>true</code> if the class specified c or one of the classes in its class hierarchy are annotated
     * with the specifed annotation.
     * 
     * @param c
     *            the class to verify.
     * @param annotationClass
     *            the class object of the annotation to look for.
     * @return <code>true</code> if an annotation of the specified class is present on the specified class or one of its
     *         super classes. Otherwise this returns <code>false</code>.
     */
    public static boolean isAnnotationPresentInClassHierarchy(final Class<?> c, final Class<? extends Annotation> annotationClass) {
        for (final Class<?> clazz : ReflectionUtils.getClassHierachy(c)) {
            if (clazz.isAnnotationPresent(annotationClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if an object of the specified class can be assigned to a primitive. Please keep in mind, that the
     * object needs to have the <b>exact</b> type. Note: Widening or Narrowing will not be permitted!
     * 
     * @param object
     *            The object to call
     * @param primitiveClass
     *            The primitive type to which the object is compared.
     * @return true if an object of the same class than the boxing class can be assigned to the primitive type. This will
     *         be the case if the boxing class is the boxing class, i.e. <code>Integer</code> for <code>int</code>.
     */
    public static boolean isAssigneableToPrimitive(final Object object, final Class<?> primitiveClass) {
        // Only checked when assertions are enabled. A null object and void.class both fall through
        // to false.
        assert primitiveClass.isPrimitive();

        if (primitiveClass == boolean.class) {
            return object instanceof Boolean;
        }
        if (primitiveClass == char.class) {
            return object instanceof Character;
        }
        if (primitiveClass == byte.class) {
            return object instanceof Byte;
        }
        if (primitiveClass == short.class) {
            return object instanceof Short;
        }
        if (primitiveClass == int.class) {
            return object instanceof Integer;
        }
        if (primitiveClass == long.class) {
            return object instanceof Long;
        }
        if (primitiveClass == float.class) {
            return object instanceof Float;
        }
        if (primitiveClass == double.class) {
            return object instanceof Double;
        }
        return false;
    }

    /**
     * toString method for any collection object
     * 
     * @param collection
     *            the collection
     * @return a readable string representation of the collection
     */
    public static String toString(final Collection<?> collection) {
        // A null collection yields "NULL".
        final StringBuilder stringBuilder = new StringBuilder(collection == null ? "NULL" : collection.getClass().getName() + ":" + NEWLINE);
        if (collection != null) {
            final Iterator<?> iterator = collection.iterator();
            while (iterator.hasNext()) {
                stringBuilder.append(ReflectionUtils.toString(iterator.next()));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * toString method for a date object
     * 
     * @param obj
     *            the date
     * @return a readable representation of a date
     */
    public static String toString(final Date obj) {
        String retValue = null;
        // A null date throws NullPointerException here.
        final String dt = obj.toString();
        retValue = dt + NEWLINE + ReflectionUtils.toString((Object)obj);
        return retValue;
    }

    /**
     * This returns a string representation of the current object, listing all declared fields of the object's class
     * and its super classes. If obj is an instance of collection, its elements will be iterated over.
     * 
     * @param obj
     *            the object
     * @return a more detailed string representation of the object, or "NULL" if obj == null
     */
    public static String toString(final Object obj) {
        if (obj == null) {
            return "NULL";
        }
        // Each element is rendered through the Object overload, since iterator.next() is typed as
        // Object.
        if (obj instanceof Collection) {
            StringBuilder stringBuilder = new StringBuilder(obj.getClass().getName() + ":" + NEWLINE);
            final Collection<?> collection = (Collection<?>)obj;
            final Iterator<?> iterator = collection.iterator();
            while (iterator.hasNext()) {
                stringBuilder.append(ReflectionUtils.toString(iterator.next()));
            }
            return stringBuilder.toString();
        }

        final StringBuilder stringBuilder = new StringBuilder(obj.getClass().getName());
        if (obj instanceof String) {
            // Strings also show their value, because their internal fields say little on their
            // own.
            stringBuilder.append(" = " + obj);
        }
        stringBuilder.append(NEWLINE);
        try {
            // collect the declared fields of all super classes and of the class itself
            final List<Field> fieldList = new ArrayList<Field>();
            Class<?> superClass = obj.getClass();
            if (superClass != null) {
                do {
                    if (superClass == null) {
                        break;
                    }
                    superClass = superClass.getSuperclass();
                    if (superClass != null) {
                        fieldList.addAll(Arrays.asList(superClass.getDeclaredFields()));
                    }
                } while (superClass != Object.class || superClass != null);
            }
            fieldList.addAll(Arrays.asList(obj.getClass().getDeclaredFields()));
            final Comparator<Field> fieldComparator = new Comparator<Field>() {

                @Override
                public int compare(final Field o1, final Field o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            };
            // Fields are sorted case-insensitively by name across all levels, so a field name
            // declared in several classes appears once per declaration, side by side.
            Collections.sort(fieldList, fieldComparator);

            int maxLength = 0;
            for (int i = 0; i < fieldList.size(); i++) {
                final Field field = fieldList.get(i);
                maxLength = Math.max(maxLength, field.getName().length());

            }
            Field field;
            for (int i = 0; i < fieldList.size(); i++) {
                field = fieldList.get(i);
                // Make the field available to us
                field.setAccessible(true);
                String tmpStr = field.getName();
                final StringBuilder padStringBuilder = new StringBuilder();
                // Pads each name to the longest one so the values line up. With the names "id" and
                // "name", maxLength is 4 and "id" gets two spaces: "  id   = 5".
                for (int j = 0; j < maxLength - tmpStr.length(); j++) {
                    padStringBuilder.append(" ");
                }

                // Values are rendered with their own toString, not recursively. Static fields are
                // read as well.
                stringBuilder.append("  " + tmpStr + padStringBuilder.toString() + " = " + field.get(obj) + NEWLINE);
            }
        } catch (final IllegalArgumentException e) {
            LogHelper.error(ReflectionUtils.class, e, "thrown by fields[i].get(this) if the specified object is not " + "an instance of the class or interface declaring the underlying " + "field.");
        } catch (final IllegalAccessException e) {
            LogHelper.error(ReflectionUtils.class, e, "thrown by fields[i].get(this) if the underlying constructor is inaccessible.");
        }
        return stringBuilder.toString();
    }

    /**
     * toString method for a object arrays
     * 
     * @param objArray
     *            array of objects
     * @return a readable representation of the array
     */
    public static String toString(final Object[] objArray) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (objArray != null) {
            // an empty array or a null first element falls back to the component type
            final String typeName = objArray.length > 0 && objArray[0] != null ? objArray[0].getClass().getName()
                            : objArray.getClass().getComponentType().getName();
            stringBuilder.append(typeName + "[" + objArray.length + "]");
            stringBuilder.append(NEWLINE);
            for (final Object element : objArray) {
                stringBuilder.append(ReflectionUtils.toString(element));
            }
        }
        return stringBuilder.toString();
    }
}
