/*
 * Converts a set of firmware program files to and from a gzip-compressed XML document. Files are
 * read into a map keyed by file name. createFileData writes a Firmware root carrying the program
 * type as an attribute, followed by Version, Compatible_ID and Data elements; each Data element
 * holds one file's bytes, decoded as UTF-8 text, inside a CDATA section. createFromData reads such
 * a document back with a StAX event reader, gathers the same values into lists and a map, and
 * hands them to the private constructor. Versions and IDs keep their document order, while decoded
 * Data entries come back sorted by file name.
 */
package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.verifier.Verify;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.FileUtils;

/**
 * Gzip-compressed XML implementation of HiresFirmwareEncoder
 * 
 */
public class HiresXmlGzFirmwareEncoder extends AbstractHiresFirmwareEncoder {

  private static final String FIRST_ELEMENT = "Firmware";
  private static final String DATA_ELEMENT = "Data";
  private static final String VERSION_ELEMENT = "Version";
  private static final String ID_ELEMENT = "Compatible_ID";
  private static final String TYPE_ATTRIBUTE = "programType";
  private static final String FILENAME_ATTRIBUTE = "filename";
  private static final String ENCODING = "utf-8";

  /**
   * Maps each file name to that file's contents. The map keeps array order when built from files
   * and sorted-name order when decoded, and both createFileData and getProgramData follow that
   * iteration order.
   */
  private final Map<String, byte[]> programFileData;

  HiresXmlGzFirmwareEncoder(FirmwareProgramType programType, File[] files, List<Integer> versionInfo, List<Long> compatibleLCDIds)
      throws IOException {
    // All files are read before delegating, so an unreadable file makes this constructor throw
    // IOException. If two files share a name, the later one replaces the earlier one in the map.
    this(programType, readFilesToByteArrays(files), versionInfo, compatibleLCDIds);
  }

  private HiresXmlGzFirmwareEncoder(FirmwareProgramType programType, Map<String, byte[]> programFileData, List<Integer> versionInfo,
      List<Long> compatibleLCDIds) {
    super(programType, versionInfo, compatibleLCDIds);
    this.programFileData = programFileData;
  }

  /*
   * Decoder
   */

  /**
   * Static method to generate an instance of this class from file data
   */
  public static final HiresXmlGzFirmwareEncoder createFromData(byte[] data) throws IOException, XMLStreamException {
    // The data is un-gzipped while it is parsed; input without a gzip header already fails here
    // with an IOException.
    InputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(data));
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // do not resolve DTDs or external entities
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    XMLEventReader parser = factory.createXMLEventReader(inputStream);

    FirmwareProgramType programType = null;
    // A TreeMap keeps entries sorted by file name, so a later Data element with the same filename
    // replaces an earlier one.
    SortedMap<String, byte[]> programData = new TreeMap<String, byte[]>();
    List<Integer> versionInfo = new ArrayList<Integer>();
    List<Long> compatibleLCDIds = new ArrayList<Long>();

    try {
      while (parser.hasNext()) {
        XMLEvent event = parser.nextEvent();
        // Only start elements are handled here. For Data, Version and Compatible_ID,
        // readCharacters consumes the text events that directly follow.
        switch (event.getEventType()) {
        case XMLEvent.START_ELEMENT:
          StartElement element = event.asStartElement();
          String elementName = element.getName().getLocalPart();
          if (elementName.equals(FIRST_ELEMENT)) {
            // read the program type
            programType = FirmwareProgramType.valueOf(readAttributes(element).get(TYPE_ATTRIBUTE));
            Verify.notNull("programType", programType, XMLStreamException.class);
          } else if (elementName.equals(DATA_ELEMENT)) {
            // read the data
            String filename = readAttributes(element).get(FILENAME_ATTRIBUTE);
            Verify.notNull("filename", filename, XMLStreamException.class);
            // The joined CDATA text is turned back into bytes with the same UTF-8 encoding used
            // when writing.
            programData.put(filename, readCharacters(parser).getBytes(ENCODING));
          } else if (elementName.equals(VERSION_ELEMENT)) {
            // read version information
            versionInfo.add(Integer.parseInt(readCharacters(parser)));
          } else if (elementName.equals(ID_ELEMENT)) {
            // read compatible IDs
            compatibleLCDIds.add(Long.parseLong(readCharacters(parser)));
          }
          break;
        }
      }
    } finally {
      // finally clean after ourselves
      parser.close();
      // The parser is closed first, then the gzip stream. Both run even when parsing throws.
      inputStream.close();
    }

    // If no Firmware element appeared, programType is still null when it is passed on.
    return new HiresXmlGzFirmwareEncoder(programType, programData, versionInfo, compatibleLCDIds);
  }

  /**
   * Read all attributes into a map for later access
   */
  private static final Map<String, String> readAttributes(StartElement element) {
    Map<String, String> attributeMap = new HashMap<String, String>();

    @SuppressWarnings("unchecked")
    Iterator<Attribute> attributes = element.getAttributes();
    while (attributes.hasNext()) {
      Attribute attribute = attributes.next();
      // Keys are local names, so namespace prefixes are dropped, and a repeated local name keeps
      // its last value.
      attributeMap.put(attribute.getName().getLocalPart(), attribute.getValue());
    }

    return attributeMap;
  }

  private static final Map<String, byte[]> readFilesToByteArrays(File[] files) throws IOException {
    // A LinkedHashMap keeps the files in array order, which sets the order of the Data elements
    // and of getProgramData.
    Map<String, byte[]> data = new LinkedHashMap<String, byte[]>();

    for (File file : files) {
      data.put(file.getName(), FileUtils.readFileToByteArray(file));
    }

    return data;
  }

  /**
   * Joins the run of character events right after the start element. An empty element is followed by its
   * end tag, so it throws IllegalStateException.
   */
  private static String readCharacters(XMLEventReader parser) throws IllegalStateException, XMLStreamException {
    if (parser.peek().isCharacters()) {
      // get the readable data as a string
      StringBuilder text = new StringBuilder();
      // A parser may split one text node into several character events, so all adjacent ones are
      // joined until the end tag or another event appears.
      while (parser.peek().isCharacters()) {
        text.append(parser.nextEvent().asCharacters().getData());
      }
      return text.toString();
    } else {
      throw new IllegalStateException("Error reading firmware data");
    }
  }

  /*
   * Encoder
   */

  @Override
  public final byte[] createFileData() throws XMLStreamException, IOException {
    XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
    ByteArrayOutputStream zippedOutputStream = new ByteArrayOutputStream();
    GZIPOutputStream outputStream = new GZIPOutputStream(zippedOutputStream);
    // The writer feeds the gzip stream, which feeds the byte buffer; closing must go from the
    // outside in.
    XMLStreamWriter writer = outputFactory.createXMLStreamWriter(outputStream);

    // begin with the header
    writer.writeStartDocument(ENCODING, "1.0");
    // start the root element
    writer.writeStartElement(FIRST_ELEMENT);
    // set the type of program
    writer.writeAttribute(TYPE_ATTRIBUTE, getProgramType().name());
    // write version information
    for (Integer version : getVersionInfo()) {
      writer.writeStartElement(VERSION_ELEMENT);
      writer.writeCharacters(version.toString());
      writer.writeEndElement();
    }
    // write compatible IDs
    for (Long lcdId : getCompatibleLCDIds()) {
      writer.writeStartElement(ID_ELEMENT);
      writer.writeCharacters(lcdId.toString());
      writer.writeEndElement();
    }
    // write program file data into <Data> elements
    for (String fileName : getProgramFileData().keySet()) {
      writer.writeStartElement(DATA_ELEMENT);
      writer.writeAttribute(FILENAME_ATTRIBUTE, fileName);
      // The raw bytes are decoded as UTF-8 so they can be written as CDATA text.
      writer.writeCData(new String(getProgramFileData().get(fileName), ENCODING));
      writer.writeEndElement();
    }
    // end element <Firmware>
    writer.writeEndElement();
    // end document
    writer.writeEndDocument();
    // complete the creation of XML items
    writer.close();
    // Closing the writer does not close the stream beneath it, so this close is what writes the
    // gzip trailer; without it the buffer would hold an incomplete gzip stream.
    outputStream.close();

    // create byte array and return
    try {
      return zippedOutputStream.toByteArray();
    } finally {
      zippedOutputStream.close();
    }
  }

  @Override
  public final byte[][] getProgramData() {
    // Entries follow the map's iteration order, and each slot refers to the stored array itself
    // rather than a copy.
    byte[][] programData = new byte[getProgramFileData().size()][];

    int i = 0;
    for (byte[] data : getProgramFileData().values()) {
      programData[i++] = data;
    }

    return programData;
  }

  private Map<String, byte[]> getProgramFileData() {
    return programFileData;
  }
}
