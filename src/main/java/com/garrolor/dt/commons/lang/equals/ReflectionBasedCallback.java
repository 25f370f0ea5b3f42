package com.garrolor.dt.commons.lang.equals;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.lang.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Basic class that uses the concerning fields (determined via reflection over the
 * type hierarchy and the field annotations) for the equals and hashcode methods.
 *
 *
 * @see EqualsAndHashCodeDelegate for example code how
 *         this callback type can be used.
 */
public class ReflectionBasedCallback<T> implements EqualsAndHashCodeCallback<T> {

    private final Class<? extends T> typeClass;
    private final boolean analyzeFieldsWithoutAnnotation;

    /**
     * Filled on first use and not synchronized. Concurrent first calls may each compute the list.
     */
    private Collection<Field> concerningFields;

    /**
     *
     * @param typeClass - see {@link #getTypeClass()}
     */
    public ReflectionBasedCallback(Class<? extends T> typeClass) {
            // All fields are used except those annotated with IgnoreForEqualsAndHashCode.
            this(typeClass, true);

    }

    /**
     *
     * @param typeClass - see {@link #getTypeClass()}
     * @param analyzeFieldsWithoutAnnotation if <code>false</code> only the declared fields which are annotated by
     *          {@link UseForEqualsAndHashCode} are used for creating {@link #equals(Object, Object)} and {@link #hashCode(Object)}
     *          implementations. If set to <code>true</code> all fields are used except those annotated by
     *          {@link IgnoreForEqualsAndHashCode}.
     */
    public ReflectionBasedCallback(Class<? extends T> typeClass, boolean analyzeFieldsWithoutAnnotation) {
        super();
        this.typeClass = typeClass;
        this.analyzeFieldsWithoutAnnotation = analyzeFieldsWithoutAnnotation;
    }

    /**
     * @return true if all concerning fields are to be regarded as equal by this callback's terms
     *         otherwise false.
     */
    @Override
    public final boolean equals(T obj1, T obj2) {
        // Values are compared with their own equals, so arrays compare by reference. A null value
        // matches only another null.
        for (final Field field : getConcerningFields()) {
            try {
                Object field1Value = field.get(obj1);
                Object field2Value = field.get(obj2);
                if(field1Value == null) {
                    if(field2Value != null) {
                        return false;
                    }
                } else if(!field1Value.equals(field2Value)) {
                    return false;
                }
            } catch (final IllegalArgumentException e) {
                // Thrown by Field.get when the object is not an instance of the field's declaring
                // class.
                throw new WrappedRuntimeException(e);
            } catch (final IllegalAccessException e) {
                throw new WrappedRuntimeException(e);
            }
        }
        return true;
    }

    /**
     * @return <code>typeClass</code> passed at construction-time.
     */
    @Override
    public final Class<? extends T> getTypeClass() {
        return typeClass;
    }

    @Override
    public final int hashCode(T obj) {
        // Same folding as the delegate. Example: a field with hash 97, then a null field: (1 << 3)
        // ^ 97 = 105, then (105 << 3) ^ 1231 = 1927.
        int toReturn = 1;
        for (Field field : getConcerningFields()) {
            try {
                Object fieldValue = field.get(obj);
                int temp;
                if(fieldValue != null) {
                    temp = fieldValue.hashCode();
                } else {
                    // A fixed non-zero value for null, so a null field still shifts into the hash.
                    // Two nulls hash alike, which matches equals.
                    temp = 1231;
                }
                toReturn = (toReturn << 3) ^ temp;
            } catch (final IllegalArgumentException e) {
                throw new WrappedRuntimeException(e);
            } catch (final IllegalAccessException e) {
                throw new WrappedRuntimeException(e);
            }
        }
        return toReturn;
    }

    protected final Collection<Field> getConcerningFields() {
        if(concerningFields == null) {
            concerningFields = determineConcerningFields();
        }
        return concerningFields;
    }

    private Collection<Field> determineConcerningFields() {
        Collection<Field> toReturn = new LinkedList<>();
        for (Field field : ReflectionUtils.getDeclaredFieldsInHierarchy(getTypeClass())) {
            // UseForEqualsAndHashCode wins even if IgnoreForEqualsAndHashCode is also present.
            // When analyzeFieldsWithoutAnnotation is false, only UseForEqualsAndHashCode fields
            // are taken.
            if( field.isAnnotationPresent(UseForEqualsAndHashCode.class)
                || (!field.isAnnotationPresent(IgnoreForEqualsAndHashCode.class) && analyzeFieldsWithoutAnnotation)) {
                // Needed so that Field.get can read private fields.
                field.setAccessible(true);
                toReturn.add(field);
            }
        }
        return toReturn;
    }
}
