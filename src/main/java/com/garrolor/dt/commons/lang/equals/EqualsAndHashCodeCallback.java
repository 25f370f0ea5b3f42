package com.garrolor.dt.commons.lang.equals;

/**
 * Instances of this type can be registered at an {@link EqualsAndHashCodeDelegate} which
 * can be used in an instance's implementation of {@link Object#equals(Object)} and {@link Object#hashCode()}.
 * <br><br>
 * You can for example implement an {@link EqualsAndHashCodeCallback} whose job is to decide if
 * two object instances of the callback's type are to be regarded as being equal or not.
 */
public interface EqualsAndHashCodeCallback<T> {
    /**
     * @return Class or superclass of the objects this callback is used with (the
     *          {@link EqualsAndHashCodeDelegate} logs an error, fails an assertion and treats the check as failed
     *          if it is used with an object whose type is not assignable to the value returned by this method).
     */
    Class<? extends T> getTypeClass();

    /**
     * @param obj1 be the first object to determine equality
     * @param obj2 be the second object to determine equality
     * @return true if the passed objects are to be regarded as equal by this callback - this does by no means
     *         indicate that the invoking {@link EqualsAndHashCodeDelegate} will return <code>true</code> -
     *         the delegate only returns <code>true</code> if all registered callbacks do. The
     *         {@link EqualsAndHashCodeDelegate#equals(Object, Object)} implementation takes care
     *         that simple cases like the following are handled before any callback is asked:
     *         <ul>
     *          <li>The passed objects are the same reference</li>
     *          <li>At least one passed object is <code>null</code></li>
     *          <li>The passed objects are not of the same class</li>
     *         </ul>
     *         Only if all standard checks are performed, this callback's method will be invoked.
     *
     */
    boolean equals(T obj1, T obj2);

    /**
     * @param obj the object which's hash code is to be returned
     * @return a hash code for the passed object (the basic requirements which are documented at
     *          {@link Object#hashCode()} apply here, too.
     */
    int hashCode(T obj);
}
