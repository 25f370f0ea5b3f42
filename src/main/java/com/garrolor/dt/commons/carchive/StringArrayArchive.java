package com.garrolor.dt.commons.carchive;

import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides methods to read and write to a string archive.
 */
public class StringArrayArchive {

	private final int archiveVersion;

	private List<String> strings;

	/**
	 * Creates an instance by extracting the given data.
	 * 
	 * @param data
	 *            the archive data to extract
	 * @param expectedArchiveVersion
	 *            the version the archive must have
	 * @throws ExtractException
	 *             if the data cannot be read or has another version
	 */
	public StringArrayArchive(final byte[] data, final int expectedArchiveVersion) throws ExtractException {
		// The version is read and checked before anything else. A mismatch throws without reading
		// further.
		final CArchiveReader reader = new CArchiveReader(data);
		this.archiveVersion = reader.readVersion();
		if (archiveVersion == expectedArchiveVersion) {
			final int stringCount = reader.readInteger();
			// A negative count leaves the list empty, because the loop does not run. The list
			// grows as each string is read.
			getStrings();
			for (int i = 0; i < stringCount; i++) {
				set(i, reader.readString());
			}
		} else
			throw new ExtractException("Unknown version of StringArrayArchive: " + archiveVersion);
	}

	public StringArrayArchive(int archiveVersion) {
		this.archiveVersion = archiveVersion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final StringArrayArchive other = (StringArrayArchive) obj;
		if (this.archiveVersion != other.archiveVersion) {
			return false;
		}
		// A null list and an empty list are not equal here. Calling get, set or toArchiveBytes
		// creates the list.
		if (this.strings == null) {
			if (other.strings != null) {
				return false;
			}
		} else if (!this.strings.equals(other.strings)) {
			return false;
		}
		return true;
	}

	/**
	 * @param index
	 *            the index to check, must be not null and not negative
	 * @return the element at the given index or an empty string if there is no
	 *         such index and never null.
	 */
	public final String get(final Integer index) {
		Verify.notNull("index", index);

		// An index past the end gives "" instead of an exception.
		if (index + 1 <= getStrings().size()) {
			return getStrings().get(index);
		}
		return "";
	}

	/**
	 * @return the archive version
	 */
	public final int getArchiveVersion() {
		return this.archiveVersion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.archiveVersion;
		result = prime * result + (this.strings == null ? 0 : this.strings.hashCode());
		return result;
	}

	/**
	 * Sets the given string to the specified index. Expands the array if
	 * necessary.
	 * 
	 * @param index
	 *            the index, must be not null and not negative
	 * @param string
	 *            a string,
	 *            must be not null.
	 */
	public final void set(final Integer index, final String string) throws NullPointerException {
		Verify.notNull("index", index);
		Verify.notNull("string", string);

		// Setting past the end fills the gap with "". For example, set(3, "a") on an empty archive
		// gives ["", "", "", "a"].
		ensureCapacity(index + 1);
		getStrings().set(index, string);
	}

	/**
	 * @return the archive bytes
	 */
	public final byte[] toArchiveBytes() {
		final CArchiveWriter writer = new CArchiveWriter();
		writer.writeVersion(getArchiveVersion());
		// Version, count, then strings: the order the data constructor reads them.
		writer.writeInteger(getStrings().size());
		for (final String value : getStrings()) {
			writer.writeString(value);
		}
		return writer.toByteArray();
	}

	/**
	 * Appends "" up to minCapacity and turns existing null entries into "". Nothing happens when
	 * the list is already large enough.
	 */
	private void ensureCapacity(final int minCapacity) {
		if (getStrings().size() >= minCapacity) {
			return;
		}
		for (int i = 0; i < Math.max(minCapacity, getStrings().size()); i++) {
			if (i >= getStrings().size()) {
				getStrings().add("");
				continue;
			}
			if (getStrings().get(i) == null) {
				getStrings().set(i, "");
				continue;
			}
		}
	}

	/**
	 * Created lazily, so strings stays null until first use.
	 */
	private List<String> getStrings() {
		if (strings == null) {
			strings = new ArrayList<>();
		}
		return strings;
	}

}
