package com.garrolor.dt.commons.io;

import java.io.IOException;
import java.util.Collection;

/**
 * Extends read-write access with a collection of available elements, computed for a context.
 * Static factories build context-free Select instances. of delegates to a given reader and writer
 * with a fixed collection. reference keeps its own value, starting at startValue. projection binds
 * a context so that each Select call goes back to this selector with that context.
 */
public interface Selector<TYPE, CONTEXT> extends ReadWritable<TYPE, CONTEXT> {

	public interface Select<TYPE> extends Selector<TYPE, Void>, ReadWrite<TYPE> {
		/**
		 * @see com.garrolor.dt.commons.io.Selector#getAvailableElements(java.lang.Object)
		 */
		default Collection<TYPE> getAvailableElements() throws IOException {
			// Passes null as the Void context.
			return getAvailableElements(null);
		}
	}

	/**
	 * Creates a <code>Select</code> that reads through <code>reader</code>, writes through
	 * <code>writer</code> and offers the given <code>collection</code> as available elements.
	 */
	static <TYPE> Select<TYPE> of(Reader.Read<TYPE> reader, Writer.Write<TYPE> writer,
			Collection<TYPE> collection) {
		return new Selector.Select<TYPE>() {
			@Override
			public Collection<TYPE> getAvailableElements(Void context) {
				// The collection is returned as given, so later changes to it show through.
				return collection;
			}

			@Override
			public TYPE read(Void context) throws IOException {
				return reader.read(null);
			}

			@Override
			public void write(Void context, TYPE value) throws IOException {
				writer.write(null, value);
			}
		};
	}

	/**
	 * Creates a self-contained <code>Select</code> holding a value, initially
	 * <code>startValue</code>, and offering the given <code>elements</code> as available elements.
	 */
	static <TYPE> Select<TYPE> reference(TYPE startValue, Collection<TYPE> elements) {
		return new Selector.Select<TYPE>() {
			// This field is the only storage: write replaces it without checking it against
			// elements.
			private TYPE value = startValue;

			@Override
			public Collection<TYPE> getAvailableElements(Void context) {
				return elements;
			}

			@Override
			public TYPE read(Void context) {
				return value;
			}

			@Override
			public void write(Void context, TYPE val) {
				value = val;
			}
		};
	}

	Collection<TYPE> getAvailableElements(CONTEXT context) throws IOException;

	@Override
	default Select<TYPE> projection(CONTEXT context) {
		return new Select<TYPE>() {

			@Override
			public Collection<TYPE> getAvailableElements(Void voidContext) throws IOException {
				// Every call delegates again with the bound context, so nothing is cached.
				return Selector.this.getAvailableElements(context);
			}

			@Override
			public TYPE read(Void voidContext) throws IOException {
				return Selector.this.read(context);
			}

			@Override
			public void write(Void voidContext, TYPE value) throws IOException {
				Selector.this.write(context, value);
			}
		};
	}
}
