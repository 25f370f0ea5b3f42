/*
 * Frames an Externalizable in a stream as a long version, then its class name or the "null"
 * marker, then its own writeExternal data. Reading takes the same three parts in the same order,
 * re-creates the instance by reflection and lets it read itself. Checked failures other than
 * IOException reach the caller wrapped in IOException.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.exceptions.ExceptionHelper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class ExternalizableWrapper {
	
	private static final String NULL_STRING = "null";
	/**
	 * Versions accepted when reading; only 1L, the value that writeExternalizableToStream writes.
	 */
	private static final long[] ALLOWED_VERSIONS = new long[] { 1L };
	private static final long serialVersionUID = 1L;
	
	private ExternalizableWrapper() {
	}
	
	/** Deserialize a serializable in the stream with serialVersionUID 1L. */
	@Deprecated
	public static Externalizable createExternalizableFromStream(final ObjectInput objectInput) throws IOException {
		readAndValidateSerialVersionUID(objectInput, ALLOWED_VERSIONS);
		try {
			final String className = (String)objectInput.readObject();
			if (className.equals(NULL_STRING))
				return null;
			// Passing false defers static initialization until newInstance, so it runs only after
			// the Externalizable check.
			final Class<?> clazz = Class.forName(className, false, ExternalizableWrapper.class.getClassLoader());
			if (!Externalizable.class.isAssignableFrom(clazz))
				throw new InvalidClassException(className, "not an Externalizable");
			// Needs an accessible no-arg constructor; its failures are caught below and rethrown
			// through handleException.
			final Object object = clazz.newInstance();
			return readExternalizable(object, objectInput);
		} catch (final Exception e) {
			ExceptionHelper.handleCancellation(e, true);
			handleException(e);
		}
		return null;
	}
	
	/**
	 * Returns the stored version when it is one of allowedVersions; for example, stored 2 with
	 * allowed {1} throws, and with no allowed versions every call throws.
	 */
	public static long readAndValidateSerialVersionUID(final ObjectInput objectInput, final long... allowedVersions)
			throws IOException {
		final long storedSerialVersionUID = objectInput.readLong();
		for (final long version : allowedVersions)
			if (storedSerialVersionUID == version)
				return storedSerialVersionUID;
		throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID
				+ " is not supported.");
	}
	
	/**
	 * Serialize and expternalizable with serialVersionUID 1L.
	 */
	@Deprecated
	public static void writeExternalizableToStream(final Externalizable externalizable,
			final ObjectOutput objectOutput) throws IOException {
		// Writes the version, then the class name or marker, then the data, which is the order
		// createExternalizableFromStream reads them in.
		writeSerialVersionUID(objectOutput, serialVersionUID);
		if (externalizable != null) {
			objectOutput.writeObject(externalizable.getClass().getName());
			writeExternalizable(externalizable, objectOutput);
		} else {
			objectOutput.writeObject(NULL_STRING);
		}
	}
	
	public static void writeSerialVersionUID(final ObjectOutput objectOutput, final long serialVersionUID)
			throws IOException {
		objectOutput.writeLong(serialVersionUID);
	}
	
	/**
	 * Always throws, so the value after the catch in createExternalizableFromStream is not
	 * returned through this path.
	 */
	private static void handleException(final Exception e) throws IOException, RuntimeException {
		if (e instanceof IOException)
			throw (IOException)e;
		else if (e instanceof RuntimeException)
			throw (RuntimeException)e;
		else
			throw new IOException(e);
	}
	
	private static Externalizable readExternalizable(final Object r, final ObjectInput objectInput) throws IOException,
			ClassNotFoundException {
		final Externalizable externalizable = (Externalizable)r;
		externalizable.readExternal(objectInput);
		return externalizable;
	}
	
	private static void writeExternalizable(final Object e, final ObjectOutput objectOutput) throws IOException {
		((Externalizable)e).writeExternal(objectOutput);
	}
}
