package com.garrolor.dt.commons.lang.equals;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A class that can be used in implementations of Object's <code>equals()</code> & <code>hashCode()</code>
 * methods. The decisions are delegated to the registered {@link EqualsAndHashCodeCallback}s.
 * <br><br>
 * <h3>Provided helper classes</h3> - these should help you to keep everything low-dependent:
 * <ul>
 *  <li>{@link ReflectionBasedCallback}</li>
 *  <li>{@link UseForEqualsAndHashCode}</li>
 *  <li>{@link IgnoreForEqualsAndHashCode}</li>
 * </ul>
 *
 <pre>
 * // only the annotated field is used for equals()/hashCode() by making use of {@link ReflectionBasedCallback}
 * public class MinimumSetup {
 *
 *     private String doesNotMindAtAll;
 *
 *     &#64;UseForEqualsAndHashCode
 *     private String mustBeEqual;
 *
 *     &#64;Override
 *     public boolean equals(Object object) {
 *         return ehcd.equals(this, object);
 *     }
 *
 *     &#64;Override
 *     public int hashCode() {
 *         return ehcd.hashCode(this);
 *     }
 *
 *     private final EqualsAndHashCodeDelegate&lt;MinimumSetup&gt; ehcd = new EqualsAndHashCodeDelegate&lt;&gt;(new ReflectionBasedCallback&lt;&gt;(MinimumSetup.class, false));
 * }
 * </pre>
 *
 */
public class EqualsAndHashCodeDelegate<T> {

    /**
     * Callbacks are kept in the order they were added. equals stops at the first callback that
     * answers false, and hashCode folds the results in this order, so the order changes the hash
     * value.
     */
    private final Collection<EqualsAndHashCodeCallback<? extends T>> equalsAndHashCodeCallbacks;

    public EqualsAndHashCodeDelegate() {
        equalsAndHashCodeCallbacks = new LinkedList<>();
    }

    public EqualsAndHashCodeDelegate(EqualsAndHashCodeCallback<? extends T> callback) {
        this();
        addEqualsAndHashCodeCallback(callback);
    }

    /**
     * The same callback may be added more than once and is then consulted once per registration.
     * The method is declared to throw NullPointerException for a null callback.
     */
    public final void addEqualsAndHashCodeCallback(EqualsAndHashCodeCallback<? extends T> callback)
                                                                              throws NullPointerException {
        Verify.notNull("callback", callback);
        equalsAndHashCodeCallbacks.add(callback);
    }

    /**
     * Same reference gives true, and exactly one null gives false. Different runtime classes give
     * false even when one is a subclass of the other. With no callbacks registered, any two
     * non-null objects of the same class are equal.
     */
    public final boolean equals(Object obj1, Object obj2) {
        // simple cases
        if(obj1 == obj2) {
            return true;
        } else if(obj1 == null || obj2 == null) {
            // Holds because identical references, two nulls included, already returned true.
            assert obj1 != obj2;
            return false;
        } else if(!obj1.getClass().equals(obj2.getClass())) {
            return false;
        }
        // not simple cases
        for (final EqualsAndHashCodeCallback<? extends T> equalsAndHashCodeCallback : equalsAndHashCodeCallbacks) {
            @SuppressWarnings("unchecked")
            final EqualsAndHashCodeCallback<Object> untyped = (EqualsAndHashCodeCallback<Object>) equalsAndHashCodeCallback;
            // Only obj1 is type-checked. obj2 has the same runtime class at this point, so it
            // would pass too.
            if(!assertCallbackTypeClassIsValid(untyped, obj1)) {
                return false;
            } else if(!untyped.equals(obj1, obj2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts at 1, and each valid callback gives (hash << 3) ^ callbackHash. Example: one callback
     * returning 5 gives (1 << 3) ^ 5 = 13. With no callbacks the result is 1.
     */
    public final  int hashCode(T obj) {
        int toReturn = 1;
        for (final EqualsAndHashCodeCallback<? extends T> equalsAndHashCodeCallback : equalsAndHashCodeCallbacks) {
            @SuppressWarnings("unchecked")
            final EqualsAndHashCodeCallback<T> untypedCallback = (EqualsAndHashCodeCallback<T>) equalsAndHashCodeCallback;
            if(assertCallbackTypeClassIsValid(untypedCallback, obj)) {
                toReturn = (toReturn << 3) ^ untypedCallback.hashCode(obj);
            }
        }
        return toReturn;
    }

    private boolean assertCallbackTypeClassIsValid(EqualsAndHashCodeCallback<?> callback, Object obj) {
        Verify.notNull("callback", callback);
        Verify.notNull("obj", obj);
        // With assertions disabled, a mismatched callback makes equals return false, and hashCode
        // just skips it.
        if(!callback.getTypeClass().isAssignableFrom(obj.getClass())) {
            LogHelper.fatal(this, "Wrong EqualsAndHashCodeCallback registered:" +
            		          " EqualsAndHashCodeCallback.typeClass(=%s) must be assignable to %s", callback.getTypeClass().getName(), obj.getClass().getName());
            assert false;
            return false;
        }
        return true;
    }
}
