package com.garrolor.dt.commons.properties;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * A property is a node in a tree like the node of a XML or JSON document. Each node has a type, an optional name and
 * an optional value.
 * </p>
 * <p>
 * In the XML representation the element name is the type of the node, the attribute {@code name} holds the name and
 * the attribute {@code value} holds the string representation of the value, e.g.
 * {@code <group name="child0"><integer name="child1" value="42"/></group>}.
 * </p>
 * <p>
 * A path is given as a sequence of chunks, one chunk per tree level. Each chunk has optionally a type, followed by a
 * colon (<em>:</em>), and optionally the name of the node. If no type is specified, any type matches; likewise no
 * name means any node name at that position is a match. A path with zero chunks denotes the current node.
 * </p>
 * <p>
 * {@link #getValue(Class, String...)} and {@link #setValue(Object, String...)} require exactly one matching node.
 * </p>
 */
public class Property {

	/**
	 * Matches one path chunk: "integer:count" gives type "integer" and name "count", "count" gives
	 * only a name, "integer:" only a type, and "" neither, matching every child. Chunks with
	 * characters outside \w, such as "a.b", match nothing.
	 */
	private static final Pattern NODE_PATTERN = Pattern.compile("(?:(\\w+):)?(\\w+)?");

	private static class SaxHandler extends DefaultHandler {

		private final Map<String, StringConverter<?>> stringConverters;

		private Property property;

		private int depth;

		/**
		 * creates a sax handler.
		 *
		 * @param property
		 *                     is the property tree that is being filled
		 */
		public SaxHandler(final Property property) {
			// Converters come from the tree's root, so the target node must belong to a tree made
			// by createPropertyTree.
			stringConverters = property.getRootProperty().getConverterMap();
			this.property = property;
			depth = 0;
		}

		@Override
		public void endDocument() {
			assert depth == 0 : "Structure error reading xml file";
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) {
			// Every end tag moves back up one level; after the outermost element this leaves the
			// parent of the target node, which is no longer used.
			property = property.parent;
			--depth;
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
				throws SAXException {
			final String qNamePlain = qName;
			final Object propertyValue = createValue(qNamePlain, attributes.getValue("value"));
			final String propertyName = attributes.getValue("name");

			// The outermost element maps onto the target node itself: only its type is taken, and
			// only if unset, while its name and value attributes are dropped. Nested elements are
			// appended, so loading twice into the same node duplicates the children.
			if (depth > 0) {
				property = property.addProperty(qNamePlain, propertyName, propertyValue);
			} else {
				property.singleAssign(qNamePlain);
			}

			++depth;
		}

		private Object createValue(final String value, final String stringRepresentation) throws SAXException {
			Object result = null;
			// No value attribute, or a type without a converter, leaves the value null instead of
			// failing, unlike save, which rejects an unknown type that has a value.
			if (stringRepresentation != null) {
				final StringConverter<?> converter = stringConverters.get(value);
				if (converter == null) {
					LogHelper.debug(this, "Unknown property type " + value);
				} else {
					result = converter.createFromString(stringRepresentation);
				}
			}
			return result;
		}

	}

	private static class RootProperty extends Property {

		private Map<String, StringConverter<?>> converters;

		public RootProperty() {
			// The root has no parent, which getPath and getRootProperty rely on to stop; its type
			// stays null until singleAssign sets it during load or save.
			super(null, null, null, null);
		}

		/**
		 * adds a converter.
		 *
		 * @param type
		 *                          name of the converter
		 * @param converter
		 *                          converter to add to the converter map
		 */
		public void addConverter(final String type, final StringConverter<?> converter) {
			getConverterMap().put(type, converter);
		}

		/**
		 * @return a map of all existing converters
		 */
		public Map<String, StringConverter<?>> getConverterMap() {
			// One map per tree, created on first use, so converters put through any node apply to
			// the whole tree.
			if (converters == null) {
				converters = createConverterMap();
			}
			return converters;
		}

		private Map<String, StringConverter<?>> createConverterMap() {
			final Map<String, StringConverter<?>> result = new HashMap<String, StringConverter<?>>();
			// Keys are lower-case simple names: "string", "boolean", "integer", "double", "url",
			// "uri"; they must equal the XML element names. A "group" value is kept as a plain
			// string.
			result.put(String.class.getSimpleName().toLowerCase(Locale.ROOT), Property.createStringConverter());
			result.put(Boolean.class.getSimpleName().toLowerCase(Locale.ROOT), Property.createBooleanConverter());
			result.put(Integer.class.getSimpleName().toLowerCase(Locale.ROOT), Property.createIntegerConverter());
			result.put(Double.class.getSimpleName().toLowerCase(Locale.ROOT), Property.createDoubleConverter());
			result.put(URL.class.getSimpleName().toLowerCase(Locale.ROOT), Property.createUrlConverter());
			result.put(URI.class.getSimpleName().toLowerCase(Locale.ROOT), Property.createUriConverter());
			result.put("class", Property.createClassConverter());
			result.put("group", Property.createStringConverter());
			return result;
		}

	}

	private List<Property> children;

	private final Property parent;

	private final String propertyName;

	private String propertyType;

	private Object propertyValue;

	/**
	 * Creates a property.
	 *
	 * @param parent
	 *                         is the parent in the property tree
	 * @param propertyType
	 *                         is the type of the new property
	 * @param propertyName
	 *                         is the name of the new property
	 * @param propertyValue
	 *                         is the value of the new property
	 */
	protected Property(final Property parent, final String propertyType, final String propertyName,
			final Object propertyValue) {
		super();
		this.parent = parent;
		this.propertyType = propertyType;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	/**
	 * @return a boolean string converter
	 */
	public static StringConverter<Boolean> createBooleanConverter() {
		return new StringConverter<Boolean>() {

			@Override
			public final String convertToString(final Boolean object) throws ConversionException {
				return object ? "true" : "false";
			}

			@Override
			public Boolean createFromString(final String string) throws ConversionException {
				// Only true, yes, ok and on (any case) give true; everything else, including null,
				// gives false, so this never fails.
				return "true".equalsIgnoreCase(string) || "yes".equalsIgnoreCase(string) || "ok".equalsIgnoreCase(string)
						|| "on".equalsIgnoreCase(string);
			}

		};
	}

	/**
	 * @return a double string converter
	 */
	public static StringConverter<Double> createDoubleConverter() {

		return new StringConverter<Double>() {

			@Override
			public String convertToString(final Double object) throws ConversionException {
				return object.toString();
			}

			@Override
			public Double createFromString(final String string) throws ConversionException {
				return Double.valueOf(string);
			}

		};
	}

	/**
	 * @return an integer string converter
	 */
	public static StringConverter<Integer> createIntegerConverter() {
		return new StringConverter<Integer>() {

			@Override
			public String convertToString(final Integer object) throws ConversionException {
				return object.toString();
			}

			@Override
			public Integer createFromString(final String string) throws ConversionException {
				// decode also takes radix prefixes: "0x1F" and "#1F" give 31, "017" gives 15. Bad
				// input throws NumberFormatException rather than ConversionException.
				return Integer.decode(string);
			}

		};
	}

	/**
	 * @return a {@link Class} to string converter
	 */
	public static StringConverter<Class<?>> createClassConverter() {
		return new StringConverter<Class<?>>() {

			@Override
			public String convertToString(final Class<?> object) throws ConversionException {
				return object.getName();
			}

			@Override
			public Class<?> createFromString(final String string) throws ConversionException {
				try {
					// Resolved through the class loader of this class, and the class is
					// initialised on load.
					return Class.forName(string);
				} catch (final ClassNotFoundException exception) {
					throw new ConversionException(exception);
				}
			}

		};

	}

	/**
	 * @return a root property node that is the top of a property tree.
	 */
	public static Property createPropertyTree() {
		return new RootProperty();
	}

	/**
	 * @return a string to string converter
	 */
	public static StringConverter<String> createStringConverter() {
		return new StringConverter<String>() {

			@Override
			public final String convertToString(final String object) throws ConversionException {
				return object;
			}

			@Override
			public String createFromString(final String string) throws ConversionException {
				return string;
			}

		};
	}

	/**
	 * @return a string to {@link URL} converter
	 */
	public static StringConverter<URL> createUrlConverter() {
		return new StringConverter<URL>() {

			@Override
			public String convertToString(final URL object) throws ConversionException {
				return object.toExternalForm();
			}

			@Override
			public URL createFromString(final String string) throws ConversionException {
				try {
					return new URL(string);
				} catch (final MalformedURLException exception) {
					throw new ConversionException(exception);
				}
			}

		};
	}

	/**
	 * @return a string to {@link URI} converter
	 */
	public static StringConverter<URI> createUriConverter() {
		return new StringConverter<URI>() {

			@Override
			public String convertToString(final URI object) throws ConversionException {
				// Non-ASCII characters are written percent-encoded.
				return object.toASCIIString();
			}

			@Override
			public URI createFromString(final String string) throws ConversionException {
				try {
					return new URI(string);
				} catch (final URISyntaxException exception) {
					throw new ConversionException(exception);
				}
			}

		};
	}

	/**
	 * adds a named and typed sub-property to the current node.
	 *
	 * @param propertyType
	 *                         is the type of the new property
	 * @param propertyName
	 *                         is the name of the property to add
	 * @param propertyValue
	 *                         is the value of the new property
	 * @return the created property
	 */
	public final Property addProperty(final String propertyType, final String propertyName, final Object propertyValue) {
		Verify.notNull("Type of property", propertyType);
		// Leaves keep children null; save writes those as empty elements.
		if (children == null) {
			children = new LinkedList<Property>();
		}
		final Property property = new Property(this, propertyType, propertyName, propertyValue);

		children.add(property);

		return property;
	}

	/**
	 * adds a named and typed sub-property to the current node.
	 *
	 * @param propertyType
	 *                         is the type of the new property
	 * @param propertyName
	 *                         is the name of the property to add
	 * @return the created property
	 */
	public final Property addProperty(final String propertyType, final String propertyName) {
		return addProperty(propertyType, propertyName, null);
	}

	/**
	 * Appends all matching subnodes of the current node along a given path to a collection.
	 *
	 * @param collection
	 *                              is the collection to append to
	 * @param path
	 *                              is the path descriping the subnodes to get
	 * @param <T>
	 *                              is the type of the collection to append to
	 * @return the same collection as in the parameter with at least all matching subnodes along the given path appended
	 */
	public final <T extends Collection<Property>> T getList(final T collection, final String... path) {
		// The collection is not cleared first, so earlier contents remain; matches are appended in
		// tree order.
		appendToList(collection, 0, path);
		return collection;
	}

	public final Property getParent() {
		return parent;
	}

	/**
	 * @return the name of the node (may be <em>{@code null}</em>)
	 */
	public final String getPropertyName() {
		return propertyName;
	}

	/**
	 * @return the type of the node
	 */
	public final String getPropertyType() {
		return propertyType;
	}

	/**
	 * Gets the value of the node.
	 *
	 * @param type
	 *                  is the type of the value
	 * @param path
	 *                  is the path description of the property whose value to become returned
	 * @param <T>
	 *                  is the type of the value
	 * @return the value of the node with the given path (is not <em>{@code null}</em>)
	 */
	public final <T> T getValue(final Class<T> type, final String... path) {
		// isInstance never matches a primitive class, so an int value must be read with
		// Integer.class, not int.class.
		final Property property = getElement(path);

		final Object value = property.propertyValue;
		if (value == null) {
			throw new NoSuchElementException("Value for " + getPath());
		} else if (type.isInstance(value)) {
			return type.cast(value);
		} else {
			throw new ClassCastException("Value for " + getPath() + " expected type: " + type + " get: " + value.getClass());
		}
	}

	/**
	 * loads a node structure from an xml properties file into a property tree where the node (where this method get
	 * called on) is the root of the tree
	 *
	 * @param file
	 *                 is the file to read
	 * @throws IOException
	 *                         in case of wrong file or invalid xml syntax
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "OBL_UNSATISFIED_OBLIGATION", justification = "FileInputStream is closed in this.loadFromXml()")
	public final void loadFromXml(final File file) throws IOException {
		loadFromXml(new FileInputStream(file));
	}

	/**
	 * loads a node structure from an xml properties file into a property tree where the node (where this method get
	 * called on) is the root of the tree
	 *
	 * @param inputStream
	 *                        is the stream to read
	 * @throws IOException
	 *                         in case of wrong file or invalid xml syntax
	 */
	public final void loadFromXml(final InputStream inputStream) throws IOException {
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final SAXParser parser = factory.newSAXParser();
			final SaxHandler handler = new SaxHandler(this);
			parser.parse(inputStream, handler);
		} catch (final ParserConfigurationException exception) {
			throw new IOException(exception);
		} catch (final SAXException exception) {
			throw new IOException(exception);
		} finally {
			// The stream is closed on success and failure alike; the File and URL overloads rely
			// on this to release what they open.
			inputStream.close();
		}
	}

	public final void loadFromXml(final URL url) throws IOException {
		loadFromXml(url.openStream());
	}

	/**
	 * adds a {@link StringConverter} to the tree.
	 *
	 * @param type
	 *                          is name of the converter
	 * @param converter
	 *                          is the converter
	 */
	public final void putConverter(final String type, final StringConverter<?> converter) {
		getRootProperty().addConverter(type, converter);
	}

	/**
	 * @return the converter registered for this property node's type, or {@code null} if there is none
	 */
	public final StringConverter getConverter() {
		return getRootProperty().getConverterMap().get(getPropertyType());
	}

	/**
	 * save the current property tree to a file. The node where this method gets called on is the root of the property
	 * tree.
	 *
	 * @param file
	 *                 is the name of the new file
	 * @throws IOException
	 *                         is a error occurs during the write operation
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "OBL_UNSATISFIED_OBLIGATION", justification = "FileOutputStream is closed in this.saveToXml()")
	public final void saveToXml(final File file) throws IOException {
		saveToXml(new FileOutputStream(file));
	}

	/**
	 * save the current property tree to a output stream. The node where this method gets called on is the root of the
	 * property tree.
	 *
	 * @param outputStream
	 *                         is the stream to write the tree to
	 * @throws IOException
	 *                         is a error occurs during the write operation
	 */
	public final void saveToXml(final OutputStream outputStream) throws IOException {
		// An untyped root is written as <root>; this sets the node's type permanently, and an
		// existing type is kept.
		singleAssign("root");
		try {
			final XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStream, "UTF-8");
			try {
				writer.writeStartDocument();
				save(writer, getRootProperty().getConverterMap(), 0);
				writer.writeEndDocument();
			} finally {
				writer.close();
			}
		} catch (final XMLStreamException exception) {
			throw new IOException(exception);
		} finally {
			// XMLStreamWriter.close does not close the underlying stream, so it is closed here as
			// well.
			outputStream.close();
		}
	}

	/**
	 * sets the value of the node with the path {@code path}
	 *
	 * @param propertyValue
	 *                          is the new value
	 * @param path
	 *                          is the path describing the node whose value to become set
	 */
	public final void setValue(final Object propertyValue, final String... path) {
		// No type check: a value without a converter for the node's type makes a later save fail.
		final Property prop = getElement(path);
		prop.propertyValue = propertyValue;
	}

	private void appendToList(final Collection<Property> list, final int index, final String[] path) {
		// All chunks consumed, so this node is a match; with zero chunks that is the node the
		// search started on.
		if (index >= path.length) {
			list.add(this);
			return;
		} else if (children == null) {
			return;
		}

		final Matcher matcher = NODE_PATTERN.matcher(path[index]);
		// An unmatched chunk yields no results, which getElement reports as missing.
		if (!matcher.matches()) {
			return;
		}

		final String type = matcher.group(1);
		final String name = matcher.group(2);

		for (final Property property : children) {
			// A null type or name in the chunk matches anything; a node without a name never
			// matches a chunk that gives one.
			if (type != null && !type.equals(property.getPropertyType())) {
				continue;
			} else if (name != null && !name.equals(property.getPropertyName())) {
				continue;
			}
			// Every matching child is followed, so siblings sharing type and name all end up in
			// the list.
			property.appendToList(list, index + 1, path);
		}
	}

	/**
	 * @param path
	 *                 is the path describing the node to get
	 */
	private Property getElement(final String[] path) {
		// Exactly one match is required, so two siblings with the same type and name can only be
		// reached through getList.
		final List<Property> list = getList(new LinkedList<Property>(), path);
		if (list.isEmpty()) {
			throw new NoSuchElementException("Element for " + getPath() + " is missing");
		} else if (list.size() > 1) {
			throw new NoSuchElementException("Path to element " + getPath() + " is ambiguous!");
		} else {
			return list.get(0);
		}
	}

	/**
	 * @return a user readable path from the root of the tree to the current node
	 */
	private String getPath() {
		final StringBuilder builder = new StringBuilder();
		Property prop = this;
		// The root is left out: an integer node named count under a group named limits yields
		// "group:limits, integer:count".
		while (prop.getParent() != null) {
			if (builder.length() > 0) {
				builder.insert(0, ", ");
			}
			builder.insert(0, prop.getPropertyType() + ":" + prop.getPropertyName());
			prop = prop.getParent();
		}
		return builder.toString();
	}

	private RootProperty getRootProperty() {
		Property prop = this;
		// Nodes made by addProperty always hang below a RootProperty, so this loop ends at one.
		while (prop != null) {
			if (prop instanceof RootProperty) {
				return (RootProperty) prop;
			}
			prop = prop.getParent();
		}
		assert false : "Property structure is invalid";
		return null;
	}

	/**
	 * writes some indent characters.
	 *
	 * @param writer
	 *                          is where to write
	 * @param depth
	 *                          is the indent level
	 * @throws XMLStreamException
	 *                                if an error occurs during the write operations
	 */
	private void indent(final XMLStreamWriter writer, final int depth) throws XMLStreamException {
		// Each element starts on a new line, indented with one tab per level.
		writer.writeCharacters("\n");
		for (int i = 0; i < depth; ++i) {
			writer.writeCharacters("\t");
		}
	}

	/**
	 * recursive method that writes this node and all of its subnodes to the given xml stream writer.
	 *
	 * @param writer
	 *                              is the xml stream writer to write to
	 * @param converters
	 *                              is a map filled with all known converters to convert an property value to a string
	 * @param depth
	 *                              is the indent level of this node
	 * @throws XMLStreamException
	 *                                if an error occurs
	 */
	private void save(final XMLStreamWriter writer, final Map<String, StringConverter<?>> converters, final int depth)
			throws XMLStreamException {
		indent(writer, depth);

		if (children == null) {
			// A node without children is written self-closing; its attributes still follow.
			writer.writeEmptyElement(getPropertyType());
		} else {
			writer.writeStartElement(getPropertyType());
		}

		// Write the optional property name
		if (getPropertyName() != null) {
			writer.writeAttribute("name", getPropertyName());
		}

		if (propertyValue != null) {
			final StringConverter converter = converters.get(getPropertyType());
			if (converter != null) {
				writer.writeAttribute("value", converter.convertToString(propertyValue));
			} else {
				// Aborts the save; saveToXml turns it into an IOException with part of the
				// document already written.
				throw new XMLStreamException("Unknown property type " + getPropertyType());
			}
		}

		// save all children
		if (children != null) {
			for (final Property property : children) {
				property.save(writer, converters, depth + 1);
			}

			// The closing tag goes on its own line at this node's indent.
			indent(writer, depth);
			writer.writeEndElement();
		}
	}

	private void singleAssign(final String value) {
		// First assignment wins: an already set type is never replaced.
		if (propertyType == null) {
			propertyType = value;
		}
	}

}
