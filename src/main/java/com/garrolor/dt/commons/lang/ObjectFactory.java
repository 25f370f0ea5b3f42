package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Factory for Java classes
 */
public final class ObjectFactory {

	/**
	 * Hide constructor.
	 */
	private ObjectFactory() {
		// hide constructor of utility class
	}

	/**
	 * Creates a new object with a specified class and constructor parameter by reflection.
	 *
	 * If the creation fails because the new object can not be generated for some reason, a WrappedRuntimeException is thrown.
	 *
	 * @param <TYPE> The type to be returned.
	 * @param objectClass The class of the type to create, must not be {@code null}.
	 * @param args Constructor arguments, may be {@code null}.
	 * @return The created object.
	 * @throws NullPointerException Thrown when objectClass is {@code null}.
	 * @throws WrappedRuntimeException Thrown when the object can not be created in some reason.
	 */
	public static <TYPE> TYPE createObject(final Class<? extends TYPE> objectClass, final Object... args)
			throws NullPointerException {
		try {
			return ObjectFactory.createObjectWithCheckedExceptions(objectClass, args);
		} catch (final SecurityException e) {
			throwWrappedRuntimeException(e);
		} catch (final NoSuchMethodException e) {
			throwWrappedRuntimeException(e);
		} catch (final IllegalArgumentException e) {
			throwWrappedRuntimeException(e);
		} catch (final InstantiationException e) {
			throwWrappedRuntimeException(e);
		} catch (final IllegalAccessException e) {
			throwWrappedRuntimeException(e);
		} catch (final InvocationTargetException e) {
			throwWrappedRuntimeException(e);
		}

		// Java requires a return or throw after the catch blocks. throwWrappedRuntimeException
		// always throws, so this line is never reached.
		throw new RuntimeException("Should never be reached, because throwWrappedRuntimeException always throws an exception");
	}

	/**
	 * Dynamically creates a new Java object with the constructor parameters using Java's reflection.
	 * If there are problems in the creation, a WrappedRuntimeException is thrown.
	 *
	 * @param className The class name to create, must not be {@code null}.
	 * @param args Constructor arguments. May be {@code null}.
	 * @return The created object.
	 * @throws NullPointerException Thrown when the class name is null.
	 * @throws WrappedRuntimeException Thrown when the object can not be created.
	 */
	public static Object createObject(final String className, final Object... args) throws NullPointerException {
		try {
			Verify.notNull("className", className);
			final Class<?> objectClass = Class.forName(className);
			// This delegates to the wrapping variant, so failures during construction are already
			// wrapped there. Only ClassNotFoundException is handled here.
			return ObjectFactory.createObject(objectClass, args);
		} catch (final ClassNotFoundException e) {
			throwWrappedRuntimeException(e);
			throw new RuntimeException("Should never be reached, because throwWrappedRuntimeException always throws an exception");
		}
	}

	/**
	 * Creates a new object with the specified class and constructor parameters.
	 *
	 * If the creation fails because the new object can not be generated for some reason, the corresponding exception is thrown.
	 *
	 * @param <TYPE> Type of instance to create.
	 * @param objectClass The class of the type to create, must not be {@code null}.
	 * @param args Constructor arguments, may be {@code null}.
	 * @return The created object.
	 * @throws IllegalAccessException Thrown when you do not have permission to access a constructor or a class.
	 * @throws IllegalArgumentException Thrown when the number of arguments is different between the constructor and the call, or when there are arguments that can not be converted.
	 * @throws InstantiationException Thrown when it was impossible to instantiate the object with a certain constructor (for example because it was abstract).
	 * @throws InvocationTargetException constructor threw an exception.
	 * @throws NoSuchMethodException The constructor of class objectClass that takes arguments of type args does not exist.
	 * @throws NullPointerException Thrown when objectClass is {@code null}.
	 */
	// Suppress warning for the unchecked casts of the found constructors
	@SuppressWarnings("unchecked")
	public static <TYPE> TYPE createObjectWithCheckedExceptions(final Class<? extends TYPE> objectClass,
			final Object... args) throws NullPointerException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		Verify.notNull("objectClass", objectClass);
		Constructor<TYPE> constructor;
		// A null array and an empty one are treated alike, and both use the no-argument
		// constructor.
		if (args == null || args.length == 0) {
			return objectClass.newInstance();
		} else {
			final Collection<Constructor<?>> possibleConstructors = new ArrayList<Constructor<?>>();
			TYPE instance = null;
			// Declared constructors include non-public ones. No accessibility is changed here, so
			// picking an inaccessible one throws IllegalAccessException. The order of the returned
			// array is not specified.
			for (final Constructor<?> possibleConstructor : objectClass.getDeclaredConstructors()) {
				final Class<?>[] parameterTypes = possibleConstructor.getParameterTypes();
				boolean isPerfectMatch = false;
				// Only constructors with the same number of parameters as args are considered.
				if (parameterTypes.length == args.length) {
					if (ReflectionUtils.areParameterTypesEqual(parameterTypes, args)) {
						// the parameter types exactly fit the provided parameter values
						// we can create the object immediately
						constructor = (Constructor<TYPE>) possibleConstructor;
						// If the constructor throws, the exception arrives wrapped in
						// InvocationTargetException.
						instance = constructor.newInstance(args);
						isPerfectMatch = true;
					} else {
						// else check if we can assign each parameter types with the provided objects
						possibleConstructors.add(possibleConstructor);
					}
				}

				// The first exact match returns at once, even if assignable candidates were
				// collected before it.
				if (isPerfectMatch) {
					return instance;
				}
			}

			// after this the appropriate constructor list should be filled
			// walk through all possible constructors and see if we can assign the parameter types
			for (final Constructor<?> possibleConstructor : possibleConstructors) {
				final Class<?>[] parameterTypes = possibleConstructor.getParameterTypes();
				// The first assignable candidate in declared order wins, so with several fitting
				// constructors the choice follows that unspecified order.
				if (ReflectionUtils.areParameterTypesAssignable(parameterTypes, args)) {
					constructor = (Constructor<TYPE>) possibleConstructor;
					instance = constructor.newInstance(args);

					return instance;
				}
			}

			// if we arrive at this point we could not find any appropriate constructor
			final String errorMessage = String.format("Can't find constructor in %s that has %s as parameters!",
					objectClass.getName(), Arrays.toString(ReflectionUtils.classesFromObjects(args)));
			// Reached when no constructor with matching arity accepts the arguments, including
			// when args has no such arity at all.
			throw new NoSuchMethodException(errorMessage);
		}
	}

	/**
	 * Dynamically creates a new Java object with the constructor parameters using Java's reflection.
	 * Exceptions are thrown as they may happen at the construction.
	 *
	 * @param className The class name to create, must not be {@code null}.
	 * @param args Constructor arguments, may be {@code null}.
	 * @return The created object.
	 * @throws IllegalAccessException Thrown when you do not have permission to access a constructor or a class.
	 * @throws IllegalArgumentException Thrown when the number of arguments is different between the constructor and the call, or when there are arguments that can not be converted.
	 * @throws InstantiationException Thrown when it was impossible to instantiate the object with a certain constructor (for example because it was abstract).
	 * @throws InvocationTargetException constructor threw an exception.
	 * @throws NoSuchMethodException The constructor of class objectClass that takes arguments of type args does not exist.
	 * @throws ClassNotFoundException Thrown when a class is not found.
	 * @throws NullPointerException Thrown when the class name is null.
	 */
	public static Object createObjectWithCheckedExceptions(final String className, final Object... args)
			throws ClassNotFoundException, NullPointerException, IllegalArgumentException, InstantiationException,
			IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// There is no explicit null check here; Class.forName throws NullPointerException for a
		// null name.
		final Class<?> type = Class.forName(className);
		return ObjectFactory.createObjectWithCheckedExceptions(type, args);
	}

	/**
	 * Raises a WrappedRuntimeException for a given Exception.
	 *
	 * @param exception The exception to wrap.
	 * @throws WrappedRuntimeException The newly created exception, which wraps the original exception.
	 */
	public static void throwWrappedRuntimeException(final Exception exception) throws WrappedRuntimeException {
		// Every wrapped failure is logged at info level, even when the caller later handles the
		// exception.
		LogHelper.info(ObjectFactory.class, exception, "Caught %s! Wrapping it in a new WrappedRuntimeException.",
				exception.getClass().getName());

		throw new WrappedRuntimeException(exception);
	}
}
