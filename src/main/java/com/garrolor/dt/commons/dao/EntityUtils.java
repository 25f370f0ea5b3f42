package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.lang.InetAddressUtils;
import com.garrolor.dt.commons.lang.PrimitiveHelper;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.security.MD5Hash;
import com.garrolor.dt.commons.verifier.Verify;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PersistenceException;
import javax.persistence.Transient;

/**
 * Some helper methods for working with entities.<br>
 * 
 * <br>
 * Information about the facade:<br>
 * Contains methods which allows you to create identifiers, reset primary keys, check of objects are
 * entities, create the primary key of an entity, ...<br>
 * <br>
 * For some analysis the annotations of the entities getters and fields are used. For more information
 * about them have a look on the {@link Entity} class.
 */
public final class EntityUtils {
    private EntityUtils() {}

    /**
     * Creates a hash identifier where the value of the passed objects are included.<br>
     * Has a look into {@link MD5Hash#hash(Object...)} for all information about the creation.<br>
     * <br>
     * Id creation is done with a MD5 hash over the entity class, the current time, the identity hash
     * code of the entity, the local host name and the passed parameters.<br>
     * 
     * @param entity
     *            the entity which gets the identifier
     * @param parameters
     *            the parameters which should be included in the hash.
     * @return the hashed string id.
     */
    public static String createId(final Object entity, final Object... parameters) {
        // The time, identity hash code and host name make two calls for the same entity differ.
        // The parameters array is passed as one element among the hashed arguments, not spread
        // into them.
        return MD5Hash.hash(entity.getClass(), System.currentTimeMillis(), System.identityHashCode(entity), InetAddressUtils
                .getLocalHostName(), parameters);
    }

    /**
     * Returns the Entity Name. Check the {@link Entity} annotation for more information.
     * 
     * @param persistentClass
     *            the Entity class to get the name from.
     * @return the name of the entity or the simple name of the class, if no name is given.
     */
    public static String getEntityName(final Class<?> persistentClass) {
        // just a little security
        Verify.notNull("entityClass", persistentClass);

        // check if the transfered class is a entity
        if (!persistentClass.isAnnotationPresent(Entity.class)) {
            LogHelper.warn(EntityUtils.class, "The class %s has no @Entity annotation!", persistentClass.getName());
            // With assertions enabled a class without @Entity fails here. With assertions off it
            // is only logged and the simple class name is used.
            assert false;
            return persistentClass.getSimpleName();
        }

        // get the name defined within the annotation of the entity if available.
        final Entity entity = persistentClass.getAnnotation(Entity.class);
        // An empty name is the annotation's default and means no explicit name was given.
        if ((entity.name() != null) && (!"".equals(entity.name()))) {
            return entity.name();
        }

        // else: name of the entity is the simple name of the class
        return persistentClass.getSimpleName();
    }

    /**
     * Finds all property getters annotated with {@link javax.persistence.Id} or
     * {@link javax.persistence.EmbeddedId}. Arrays and collections are not included.
     * 
     * @return a list of the annotated getters.
     * 
     * @see #getIdGetters(Object)
     */
    public static List<Method> getIdGetters(final Class<?> entityClass) {
        // Passing false drops array and collection getters, so an id getter returning one of those
        // is never found.
        final List<Method> getterMethods = getPropertyGetters(entityClass, false);
        final List<Method> idGetters = new ArrayList<Method>();
        for (Method getterMethod : getterMethods) {
            // A getter with either annotation is added once. The order follows getPropertyGetters.
            if (getterMethod.isAnnotationPresent(Id.class)) {
                idGetters.add(getterMethod);
            }
            else if (getterMethod.isAnnotationPresent(EmbeddedId.class)) {
                idGetters.add(getterMethod);
            }
        }
        return idGetters;
    }

    /**
     * Finds all property getters annotated with {@link javax.persistence.Id} or
     * {@link javax.persistence.EmbeddedId}.
     * 
     * Object alternative to {@link #getIdGetters(Class)}}. Use this when a valid entity instance is
     * available.
     * 
     * @return a list of the annotated getters.
     */
    public static List<Method> getIdGetters(final Object entity) {
        return getIdGetters(entity.getClass());
    }

    /**
     * Reads all id properties, i.e. the properties whose getters are annotated with
     * {@link javax.persistence.Id} or {@link javax.persistence.EmbeddedId}.
     * 
     * @param instance
     *            an instance of the class
     * @return a map of property name -> property value for the id properties.
     * @see #getIdGetters(Class)
     */
    public static Map<String, Object> getIdProperties(final Object instance) {
        // Keys are the property names derived from the getters. A HashMap keeps no order.
        final Map<String, Object> map = new HashMap<String, Object>();
        for (Method getterMethod : getIdGetters(instance.getClass())) {
            final String fieldName = ReflectionUtils.getPropertyNameFromGetter(getterMethod);
            final Object value = invoke(instance, getterMethod);
            map.put(fieldName, value);
        }
        return map;
    }

    /**
     * Returns the Id for this Entity. If there're more than one, an instance of the {@link IdClass}
     * is returned.
     * 
     * Attention: For several ids this will only work for entities which have an {@link IdClass} annotated.
     * To access the identifier with the attribute e.g. a field of the entity use {@see #getIdGetters}.
     * 
     * @return the single id or an {@link IdClass} instance, which holds your defined Id's.
     */
    public static Object getPrimaryKey(final Object entity) {
        Verify.notNull("entity", entity);
        // DtEntity instances supply their own key, and reflection is skipped entirely.
        if (entity instanceof DtEntity) {
            return ((DtEntity)entity).primaryKey();
        }
        // On the reflection path the key class is the single id's return type or the @IdClass
        // value.
        final Class<?> primaryKeyClass = getPrimaryKeyClass(entity);
        return getPrimaryKey(entity, primaryKeyClass);
    }

    /**
     * Returns the Id for this Entity. If there're more than one, a new instance of the passed primary
     * key class is filled and returned.
     * 
     * Attention: For several ids the primary key class needs a setter for each id getter.
     * To access the identifier with the attribute e.g. a field of the entity use {@see #getIdGetters}.
     * 
     * @return the single id or a primary key instance, which holds your defined Id's.
     */
    public static <T> T getPrimaryKey(final Object entity, final Class<T> primaryKeyClass) {
        List<Method> idGetters = getIdGetters(entity);
        if (idGetters.size() == 0) {
            // Zero ids is an error rather than a null key.
            throw ExceptionFactory.createException(PersistenceException.class, "No Id found on entity %s!", entity);
        }
        else if (idGetters.size() == 1) {
            // ok directly return the result of getter
            return (T)invoke(entity, idGetters.get(0));
        }
        // otherwise the ids are copied into a new instance of the primary key class
        final T dynamicIdClass = newInstance(primaryKeyClass);
        for (Method getterMethod : idGetters) {
            final Object id = invoke(entity, getterMethod);
            invoke(dynamicIdClass, getSetterForGetter(primaryKeyClass, getterMethod), new Object[] { id });
        }
        return dynamicIdClass;
    }

    /**
     * Returns the Java Class which represents the id(s) of the entity (and is returned
     * via {@link #getPrimaryKey(Object)}.
     * 
     * @return the single id type or the marked {@link IdClass}.
     */
    public static Class<?> getPrimaryKeyClass(final Object entity) {
        final List<Method> idGetters = getIdGetters(entity);
        if (idGetters.size() == 0) {
            throw ExceptionFactory.createException(PersistenceException.class, "No Id found on entity %s!", entity);
        }
        else if (idGetters.size() == 1) {
            return idGetters.get(0).getReturnType();
        }
        // Two or more ids need an @IdClass somewhere in the class hierarchy, and the first element
        // found is used.
        final List<IdClass> idClasses = ReflectionUtils.getAnnotationsFromClassHierarchy(entity.getClass(), IdClass.class);
        if (idClasses.size() == 0) {
            throw ExceptionFactory.createException(PersistenceException.class, "No @IdClass annotation found for entity %s!", entity);
        }
        return idClasses.get(0).value();
    }

    /**
     * Gets all getters from the entity that are not transient.<br>
     * 
     * @see Transient
     * 
     * @param entity
     *            the entity to read the properties from
     * @return map with all properties of the entity and their values.
     */
    public static Map<String, Object> getProperties(final Object entity) {
        final Map<String, Object> resultMap = new HashMap<String, Object>();
        for (Method propertyGetter : getPropertyGetters(entity.getClass(), false)) {
            final String propertyName = ReflectionUtils.getPropertyNameFromGetter(propertyGetter);

            // If the method is not accessible just ignore this property for now ...
            final boolean accessible = Modifier.isPublic(propertyGetter.getModifiers());
            // The property is not skipped when setAccessible fails. The invoke below still runs
            // and wraps any IllegalAccessException.
            if (!accessible) {
                try {
                    propertyGetter.setAccessible(true);
                }
                catch (SecurityException e) {
                    LogHelper.warn(EntityUtils.class, e, "Have to ignore property %s, because we cannot access it!",
                            propertyName);
                    // we have our information in the warn log so we can continue with our life.
                }
            }
            final Object value = invoke(entity, propertyGetter);
            // A nested entity is replaced by its primary key, so the map never holds another
            // entity. A nested entity that is not a DtEntity and has no id makes getPrimaryKey
            // throw.
            if (isEntity(value)) {
                // nested entities are not unmarshalled completely, just the id ...
                resultMap.put(propertyName, EntityUtils.getPrimaryKey(value));
            }
            else {
                resultMap.put(propertyName, value);
            }
        }

        LogHelper.debug(EntityUtils.class, "Properties: %s", resultMap);
        return resultMap;
    }

    /**
     * Gets all getters from the entitis that are not transient.<br>
     * If a getter is transient or not depends on its annotation:
     * 
     * @see Transient.
     * 
     * @param entityClass
     *            the class to search the getters in.
     * @param includeArraysAndCollections
     *            if getters returning arrays and collections should be included in the result.
     * @return list of the property getters.
     */
    public static List<Method> getPropertyGetters(final Class<?> entityClass,
            final boolean includeArraysAndCollections) {
        final List<Method> resultList = new ArrayList<Method>();
        for (Method getter : ReflectionUtils.getGetters(entityClass)) {
            // This won't ever be the wanted getter ...
            if (getter.getName().equals("getClass")) {
                continue;
            }

            // Ignore the getter if the property is transient ...
            if (getter.isAnnotationPresent(Transient.class)) {
                LogHelper.debug(EntityUtils.class, "Ignoring property %s because it is transient.", getter.getName());
                continue;
            }
            // ignore collections if they shouldn't be in the result list:
            if (!includeArraysAndCollections
                    && (getter.getReturnType().isArray() || Collection.class.isAssignableFrom(getter.getReturnType()))) {
                continue;
            }

            // otherwise add the getter
            resultList.add(getter);
        }
        return resultList;
    }

    public static boolean isEntity(final Object value) {
        if (value == null) {
            return false;
        }
        // Only the runtime class is checked. A subclass without its own @Entity is not an entity
        // here, because @Entity is not inherited.
        return value.getClass().isAnnotationPresent(Entity.class);
    }

    /**
     * This is the indent for the debug output and is shared by all calls. Each call that appends
     * one tab must remove it again before returning.
     */
    private static StringBuilder empty = new StringBuilder();
    private static String tab = "   ";

    /**
     * Recursively resets the primary keys of all {@link AbstractHostDependenAutoGeneratedIdEntity}s
     * reachable from the object, including map entries, array elements and non-static fields.<br>
     * 
     * @param object
     *            the object
     */
    public static void resetAllPrimaryKeys(final Object object) {
        resetAllPrimaryKeys(object, new IdentityHashMap<Object, Object>());
    }

    private static void resetAllPrimaryKeys(final Object object, final IdentityHashMap<Object, Object> seen) {
        if (object == null) {
            return;
        }
        if (seen.containsKey(object)) {
            return;
        }
        seen.put(object, object);

        // strings and numbers can't be resetted
        if (object instanceof String || object instanceof Long || object instanceof Integer || object instanceof Short) {
            return;
        }

        // check debug state
        final boolean debug = LogHelper.isDebugEnabled(EntityUtils.class);
        // The indent grows by one tab here and is shortened by one tab on the return paths below.
        if (debug) {
            empty.append(tab);

            StringBuffer fieldNames = new StringBuffer();
            for (Field fieldName : ReflectionUtils.getDeclaredFieldsInHierarchy(object.getClass())) {
                fieldNames.append(fieldName.getName()).append(" ");
            }
            LogHelper.debug(EntityUtils.class, "%sStart - %s %s", empty, object.getClass().getSimpleName(), fieldNames);
        }

        // first reset primary key getter of AutoGeneratedIdEntities
        if (object instanceof AbstractHostDependenAutoGeneratedIdEntity) {
            ((AbstractHostDependenAutoGeneratedIdEntity)object).resetPrimaryKey();
            if (debug) {
                LogHelper.debug(EntityUtils.class, "%s   +++ resetPrimaryKey +++", empty);
            }
        }

        // so, is it a map?
        if (object instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>)object;

            // Both values and keys are walked. The map's own implementation fields are not.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                resetAllPrimaryKeys(entry.getValue(), seen);
                resetAllPrimaryKeys(entry.getKey(), seen);
            }
            if (debug) {
                empty.setLength(empty.length() - tab.length());
            }
            return;
        }

        // is it an array?
        if ((object.getClass().isArray()) && (!object.getClass().getComponentType().isPrimitive())) {

            for (Object child : (Object[])object) {
                resetAllPrimaryKeys(child, seen);
            }
            if (debug) {
                empty.setLength(empty.length() - tab.length());
            }
            return;
        }

        // get all fields declared in the class hierarchy of the specified object.
        List<Field> fields = ReflectionUtils.getDeclaredFieldsInHierarchy(object.getClass());

        // check the fields to reset them
        for (Field field : fields) {
            try {
                field.setAccessible(true);

                if (debug) {
                    LogHelper.debug(EntityUtils.class, "%s   %s - %s", empty, field.getName(), field.getType().getSimpleName());
                }

                // this$ fields point to an enclosing instance. Following them would walk back up
                // into the owner.
                if (field.getType().isPrimitive()
                        || field.getType().isEnum()
                        || field.getName().startsWith("this$")) {
                    // primitives, enums and references to the enclosing instance are left as they are.
                    continue;
                }
                else {
                    Class<?> type = field.getType();
                    try {
                        // This needs the class on the classpath only when assertions are enabled.
                        // The comparison below goes by name and needs no loading.
                        assert Class.forName("org.hibernate.engine.SessionImplementor") != null;
                    }
                    catch (ClassNotFoundException e) {
                        assert false : e.getMessage();
                    }
                    // Fields declared as Object are skipped whatever they hold at runtime.
                    if (type.equals(Object.class) || type.getName().equals("org.hibernate.engine.SessionImplementor")) {
                        // fields of type Object or 'SessionImplementor' are left as they are.
                        continue;
                    }

                    // static fields are skipped
                    int modifier = field.getModifiers();
                    // Static fields are skipped so that class-wide state is not walked from every
                    // instance.
                    if (Modifier.isStatic(modifier)) {
                        continue;
                    }

                    // prepare the value of the field for resetting the primary key
                    resetAllPrimaryKeys(field.get(object), seen);
                }
            }
            catch (IllegalArgumentException e) {
                LogHelper.error(EntityUtils.class, "class: %s - field: %s - cause: %s",
                        field.getClass().getSimpleName(), field.toString(), e.getMessage());
                if (debug) {
                    empty.setLength(empty.length() - tab.length());
                }
                continue;
            }
            catch (IllegalAccessException e) {
                LogHelper.error(EntityUtils.class, "class: %s - field: %s - cause: %s",
                        field.getClass().getSimpleName(), field.toString(), e.getMessage());
                if (debug) {
                    empty.setLength(empty.length() - tab.length());
                }
                continue;
            }
        }

        if (debug) {
            LogHelper.debug(EntityUtils.class, "%sEnd - %s", empty, object.getClass().getSimpleName());
            empty.setLength(empty.length() - tab.length());
        }
    }

    /**
     * Finds a setter method for a given getter method.
     * 
     * @param c
     *            the class to inspect.
     * @param getter
     *            the getter to find a setter for.
     * @return a suitible setter method.
     * 
     * @throws WrappedRuntimeException
     *             if no setter matching the getter could be found or access was denied.
     */
    protected static Method getSetterForGetter(final Class<?> c, final Method getter) throws WrappedRuntimeException {
        // Both lookup failures surface as WrappedRuntimeException, so callers only see one
        // unchecked type.
        try {
            return ReflectionUtils.getSetterForGetter(c, getter);
        }
        catch (SecurityException e) {
            throw new WrappedRuntimeException(e);
        }
        catch (NoSuchMethodException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Method invocation without arguments.
     * 
     * @see #invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     * */
    protected static Object invoke(final Object obj, final Method method) {
        // An empty array, not null, is passed for the no-argument call.
        return invoke(obj, method, new Object[] {});
    }

    /**
     * Wrapper for {@link Method#invoke(Object, Object[])} that does not declare checked exceptions in
     * its signature.
     * 
     * @param obj
     *            the instance to invoke a method on.
     * @param method
     *            the method to invoke.
     * @param args
     *            the method arguments (may be <code>null</code>).
     * 
     * @return the method's return value.
     * 
     * @throws WrappedRuntimeException
     *             in case any checked exception occurs. The wrapped exception will be one of:
     *             {@link IllegalArgumentException}, {@link IllegalAccessException}, or
     *             {@link InvocationTargetException}.
     */
    protected static Object invoke(final Object obj, final Method method, final Object[] args) {
        // An exception thrown by the invoked method arrives inside an InvocationTargetException
        // and is wrapped once more.
        try {
            return method.invoke(obj, args);
        }
        catch (IllegalArgumentException e) {
            throw new WrappedRuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new WrappedRuntimeException(e);
        }
        catch (InvocationTargetException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Wrapper for {@link Class#newInstance()} that does not declare checked exceptions in its
     * signature.
     * 
     * @param c
     *            the class to create an instance of.
     * 
     * @return the new instance.
     * 
     * @throws WrappedRuntimeException
     *             in case any checked exception occurs. The wrapped exception will be one of:
     *             {@link InstantiationException}, or {@link IllegalAccessException}.
     */
    protected static <T> T newInstance(final Class<T> c) throws WrappedRuntimeException {
        try {
            // Needs an accessible no-argument constructor. A checked exception thrown by that
            // constructor itself is not caught here and propagates as it is.
            return c.newInstance();
        }
        catch (InstantiationException e) {
            throw new WrappedRuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * <p>
     * Sets the {@link Id} of all (deep) {@link AutoGeneratedId} to <code>null</code> such that they
     * won't get updated but saved as new objects on the next save() call.
     * </p>
     * 
     * @param entity
     *            the entity to process.
     */
    public static void resetPrimaryKey(final Object entity) {
        // IdentityHashMap tracks visited objects by reference. Equal but distinct objects are each
        // visited, and a reference cycle stops at the first repeat.
        resetPrimaryKey(entity, new IdentityHashMap<Object, Object>());
    }

    private static void resetId(final Object obj) throws NoSuchFieldException, IllegalAccessException {
        final AutoGeneratedId idAnnotation = obj.getClass().getAnnotation(AutoGeneratedId.class);
        if (idAnnotation == null) {
            return;
        }
        final Class<?> objectClass = obj.getClass();
        // The field named by idName is searched up the class hierarchy. If it cannot be found,
        // NoSuchFieldException reaches the caller, which logs it.
        Field field = ReflectionUtils.getDeclaredFieldInHierarchy(objectClass, idAnnotation.idName());
        field.setAccessible(true);
        // A primitive id field cannot take null. In that case set throws IllegalArgumentException,
        // which the caller logs.
        field.set(obj, null);

        LogHelper.debug(ReflectionUtils.class, "ID SET TO NULL FOR: " + obj.getClass().getName());
    }

    /**
     * Searches all OneToOne or OneToMany Annotations for a Class and returns the relevant Methods.
     * 
     * @param c
     *            The class to search Methods for.
     * @param cascadeTypes
     *            The Cascade Types to filter for.
     * @return A list of all Methods annotated with a matching OneToOne or OneToMany Annotation
     */
    public static List<Method> getGettersWithOneToXAnnotation(final Class<?> c, final List<CascadeType> cascadeTypes) {
        final List<Method> returnValue = new ArrayList<Method>();
        final List<Method> gettersWithXAnnotation = ReflectionUtils.getGetters(c);
        for (Method m : gettersWithXAnnotation) {
            CascadeType[] availableCascadeTypes;
            OneToOne oneToOneAnnotation = m.getAnnotation(OneToOne.class);
            OneToMany oneToManyAnnotation = m.getAnnotation(OneToMany.class);
            // When both annotations are present, only the OneToMany cascade is read.
            if (oneToManyAnnotation != null) {
                availableCascadeTypes = oneToManyAnnotation.cascade();
            }
            else if (oneToOneAnnotation != null) {
                availableCascadeTypes = oneToOneAnnotation.cascade();
            }
            else {
                continue;
            }
            // A getter is added once per matching cascade type, so one listing PERSIST and MERGE
            // with both in the filter appears twice. ALL matches only if ALL itself is in the
            // filter.
            for (CascadeType currentCascadeType : availableCascadeTypes) {
                if (cascadeTypes.contains(currentCascadeType)) {
                    returnValue.add(m);
                }

            }
        }
        return returnValue;
    }

    /**
     * Searches all cascading Entities behind OneToOne or OneToMany Annotations for an Entity and returns the collected entities.
     * 
     * @param entity
     *            The entity to search Entities behind OneToOne or OneToMany Annotations.
     * @param cascadeTypes
     *            The Cascade Types to filter for.
     * @return A list of all Entities annotated with a matching OneToOne or OneToMany Annotation
     */
    public static List<Object> getCascadingEntities(final Object entity, final List<CascadeType> cascadeTypes) {
        final List<Object> returnValue = new ArrayList<Object>();
        final List<Method> gettersWithXAnnotation = EntityUtils.getGettersWithOneToXAnnotation(entity.getClass(), cascadeTypes);

        for (Method m : gettersWithXAnnotation) {
            try {
                // A null property value is added as null. A map is not a Collection and is added
                // as one element.
                final Object currentCascadedProperty = m.invoke(entity, (Object[]) null);
                if (currentCascadedProperty instanceof Collection<?>) {
                    final List<Object> cascadedEntities = EntityUtils.getEntitiesFromCollection((Collection<?>)currentCascadedProperty);
                    for (Object currentCascadedEntity : cascadedEntities) {
                        returnValue.add(currentCascadedEntity);
                    }
                }
                else {
                    returnValue.add(currentCascadedProperty);
                }
            }
            catch (IllegalArgumentException illArgE) {
                LogHelper.debug(null, illArgE,
                        "error the executing method does not have argument to the definition of the specified class .");
            }
            catch (IllegalAccessException e) {
                LogHelper
                        .debug(null, e, "error the executing method does not have access to the definition of the specified class .");
            }
            catch (InvocationTargetException e) {
                LogHelper.debug(null, e, "error the exception wraps by the invoked method");
            }
        }
        return returnValue;
    }

    private static List<Object> getEntitiesFromCollection(final Collection<?> collection) {
        final List<Object> returnList = new ArrayList<Object>();
        // Nested collections are flattened at any depth. Null elements are kept.
        for (Object currentObject : collection) {
            if (currentObject instanceof Collection) {
                returnList.addAll(getEntitiesFromCollection((Collection<?>)currentObject));
            }
            else {
                returnList.add(currentObject);
            }
        }
        return returnList;
    }

    private static void resetPrimaryKey(final Object obj, final IdentityHashMap<Object, Object> seen) {
        try {
            if (obj == null) {
                return;
            }
            if (seen.containsKey(obj)) {
                return;
            }
            // The object is marked as seen before its fields are walked, so a cycle back to it
            // stops at the check above.
            seen.put(obj, obj);
            // Arrays are handled before resetId because array elements, not the array class, may
            // carry ids.
            if (obj.getClass().isArray()) {
                // check for primitive array
                if (obj.getClass().getComponentType().isPrimitive()) {
                    return;
                }

                // run through all array elements
                for (int i = 0; i < Array.getLength(obj); i++) {
                    resetPrimaryKey(Array.get(obj, i), seen);
                }
                return;
            }
            if (obj instanceof Collection<?>) {
                for (Object element : (Collection<?>)obj) {
                    resetPrimaryKey(element, seen);
                }
                return;
            }
            if (obj instanceof Map<?, ?>) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>)obj).entrySet()) {
                    resetPrimaryKey(entry.getKey(), seen);
                    resetPrimaryKey(entry.getValue(), seen);
                }
                return;
            }
            // The try covers the whole call. A failure in resetId skips this object's fields, and
            // a failing field.get skips the fields that follow it.
            resetId(obj);
            final List<Field> fields = ReflectionUtils.getDeclaredFieldsInHierarchy(obj.getClass());
            for (Field field : fields) {
                field.setAccessible(true);
                if (isFieldGoodForResettingPrimaryKey(field)) {
                    resetPrimaryKey(field.get(obj), seen);
                }
            }
        }
        catch (IllegalArgumentException e) {
            LogHelper.error(ReflectionUtils.class, e, "failed to reset the id");
        }
        catch (IllegalAccessException e) {
            LogHelper.error(ReflectionUtils.class, e, "failed to reset the id");
        }
        catch (NoSuchFieldException e) {
            LogHelper.error(ReflectionUtils.class, e, "field 'id' could not be found");
        }
    }

    private static boolean isFieldGoodForResettingPrimaryKey(final Field field) {
        // check: is field static
        if ((field.getModifiers() & Modifier.STATIC) != 0) {
            return false;
        }

        // check: is field boxing class
        if (PrimitiveHelper.isBoxingClass(field.getType())) {
            return false;
        }

        // check: is field pimitive
        if (field.getType().isPrimitive()) {
            return false;
        }

        // check: is field an other root type (specific for map and collection classes) 
        if (Collection.class.isAssignableFrom(field.getType())) {
            return true;
        }
        if (Map.class.isAssignableFrom(field.getType())) {
            return true;
        }
        if (field.getType().isArray()) {
            return true;
        }

        // check: is field is AutoGeneratedId
        if (field.getType().isAnnotationPresent(AutoGeneratedId.class)) {
            return true;
        }

        // field is not good for resetting primary key
        return false;
    }
}
