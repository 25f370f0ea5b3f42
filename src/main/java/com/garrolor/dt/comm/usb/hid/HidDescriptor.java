/*
 * Parses a raw HID report descriptor into reports, report items and a tree of collections, and
 * looks up items by usage. Parsing is lazy: the first query parses the whole descriptor and caches
 * the result. Each item's prefix byte is split into type, tag and size, and the item goes to a
 * main, global or local handler; all handlers share one ParseContext. Global items edit the state
 * table on top of a push/pop stack, local items queue usages, and each main item uses up those
 * usages and then clears them.
 */
package com.garrolor.dt.comm.usb.hid;

import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.collections.HashSetMultiHashMap;
import com.garrolor.dt.commons.collections.MultiMap;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class HidDescriptor {

	/**
	 * Holds the global item state; the HidReportItem prototype gathers per-field globals such as
	 * limits, unit exponent and size, and is cloned for every field a main item creates.
	 */
	private static class ItemStateTable implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;
		private int reportCount;
		private int reportId;
		private int usagePage;
		private HidReportItem itemPrototype;

		public ItemStateTable() {
			itemPrototype = new HidReportItem();
		}

		/**
		 * Deep-copies the prototype, so a table saved by Push keeps its values when the copy on
		 * top is edited later.
		 */
		@Override
		public ItemStateTable clone() {
			try {
				final ItemStateTable clone = (ItemStateTable) super.clone();
				assert (this.itemPrototype != null);
				clone.itemPrototype = this.itemPrototype.clone();
				return clone;
			} catch (CloneNotSupportedException e) {
				assert false : "Must not be reached because we are Cloneable";
				throw new WrappedRuntimeException(e);
			}
		}

		public HidReportItem getPrototype() {
			return itemPrototype;
		}

		public int getReportCount() {
			return reportCount;
		}

		public int getReportId() {
			return reportId;
		}

		public int getUsagePage() {
			return usagePage;
		}

		public void setReportCount(int value) {
			reportCount = value;
		}

		public void setReportID(int value) {
			reportId = value;
		}

		public void setUsagePage(int value) {
			usagePage = value;
		}
	}

	/**
	 * Mutable state for one pass over the descriptor bytes: the open collection path, the global
	 * state stack, pending usages and the results being built.
	 */
	private static class ParseContext {
		private final Deque<HidCollection> collectionPath;
		private final Deque<ItemStateTable> global;
		/**
		 * These hold a Usage Minimum or Maximum that has arrived without its partner; both are
		 * null when no range is half-complete.
		 */
		private Integer maximumUsage, minimumUsage;
		private final ParsedReports reportsMap;
		private final InputStream stream;
		// each entry holds usage page, next usage and last usage of a range
		private final Queue<long[]> usageList;
		private long usageCount;

		public ParseContext(byte[] bytes) {
			stream = new ByteArrayInputStream(bytes);
			global = new LinkedList<ItemStateTable>();
			global.push(new ItemStateTable());
			usageList = new LinkedList<long[]>();
			collectionPath = new LinkedList<HidCollection>();
			reportsMap = new ParsedReports();
		}

		/**
		 * Resets all local item state; it runs after every main item, so usages never carry over
		 * to the next one.
		 */
		public void clearLocale() {
			usageList.clear();
			usageCount = 0;
			minimumUsage = null;
			maximumUsage = null;
		}

		public HidCollection getCurrentCollecion() {
			return collectionPath.isEmpty() ? null : collectionPath.peek();
		}

		public ItemStateTable getGlobal() {
			return global.peek();
		}

		public ParsedReports getParsedReports() {
			return reportsMap;
		}

		/**
		 * Hands out the next pending usage, or page 0 id 0 when none is queued. When only one
		 * usage remains it is not consumed, so the last usage repeats. Example: a range 1..3
		 * yields 1, 2, 3, then 3 again on every further call.
		 */
		public ExtendedUsage getUsage() {
			if (usageCount == 0) {
				return new ExtendedUsage(0, 0);
			}
			final long[] range = usageList.peek();
			final ExtendedUsage usage = new ExtendedUsage((int) range[0],
					(int) range[1]);
			if (usageCount > 1) {
				usageCount--;
				if (range[1] < range[2])
					range[1]++;
				else
					usageList.remove();
			}
			return usage;
		}

		public boolean more() throws IOException {
			if (stream.available() > 0)
				return true;
			return false;
		}

		public ParseException newParseException(String message) {
			return new ParseException(message);
		}

		/**
		 * The bottom table is never popped; an unmatched Pop leaves the stack unchanged and
		 * returns the current top.
		 */
		public ItemStateTable popGlobal() {
			if (global.size() > 1)
				return global.pop();
			else {
				assert false : "HID Parser: to many pops on global item stack";
				return global.peek();
			}
		}

		public void popPath() {
			assert !collectionPath.isEmpty();
			collectionPath.pop();
		}

		public void pushGlobal(ItemStateTable table) {
			global.push(table);
		}

		/**
		 * Creates the collection, attaches it to the enclosing collection or, if none is open, to
		 * the top-level list, and makes it the innermost.
		 */
		public void pushPath(ExtendedUsage usage) {
			final HidCollection collection = new HidCollection(usage);
			if (collectionPath.isEmpty())
				getParsedReports().addTopLevelCollection(collection);
			else
				collectionPath.peek().addCollection(collection);
			collectionPath.push(collection);
		}

		/**
		 * Takes a full usage (minimum equals maximum) or one half of a range. A range is queued
		 * under the current global usage page only once both halves are known. A second minimum or
		 * maximum before the range is complete throws, and a range whose minimum is above its
		 * maximum is dropped. Example: minimum 4 then maximum 6 queues page, 4, 6 and adds 3 to
		 * usageCount.
		 */
		public void pushUsage(Integer minimum, Integer maximum)
				throws ParseException {
			if (minimum != null && this.minimumUsage != null)
				throw newParseException("Minimum already set ");
			if (maximum != null && this.maximumUsage != null)
				throw newParseException("Maximum already set ");

			if (minimum != null)
				this.minimumUsage = minimum;
			if (maximum != null)
				this.maximumUsage = maximum;

			if (this.minimumUsage == null || this.maximumUsage == null)
				return;

			final int usagePage = getGlobal().getUsagePage();
			if (this.minimumUsage <= this.maximumUsage) {
				this.usageList.add(new long[] { usagePage, this.minimumUsage,
						this.maximumUsage });
				this.usageCount += (long) this.maximumUsage
						- this.minimumUsage + 1;
			}

			this.minimumUsage = null;
			this.maximumUsage = null;
		}

		/**
		 * Assembles size bytes little-endian into an int, and size 0 yields 0. Example: bytes
		 * 0x34, 0x12 with size 2 give 0x1234. With size 4 the last byte fills bits 24 to 31, so it
		 * sets the sign of the result.
		 */
		public int readInt(int size) throws IOException {
			int data = 0;
			int i = 0;
			for (i = 0; i < size - 1; ++i) {
				data |= readUnsigned() << (8 * i);
			}
			if (i < size) {
				data |= readSigned() << (8 * i);
			}
			return data;
		}

		public int readSigned() throws IOException {
			return this.stream.read();
		}

		public int readUnsigned() throws IOException {
			return this.stream.read() & 0xFF;
		}

		public long skip(int bytes) throws IOException {
			return this.stream.skip(bytes);
		}

	}

	/**
	 * Collects the parser's output: reports keyed by report id and type in declaration order,
	 * items indexed by usage, and the top-level collections.
	 */
	private static class ParsedReports {
		private static final long serialVersionUID = 1L;
		private final MultiMap<ExtendedUsage, HidReportItem, ?> reportItems;
		private final Map<Integer, HidReport> reports = new LinkedHashMap<Integer, HidReport>();
		private final List<HidCollection> topLevelCollections;

		public ParsedReports() {
			reportItems = new HashSetMultiHashMap<ExtendedUsage, HidReportItem>();
			topLevelCollections = new LinkedList<HidCollection>();
		}

		public void addTopLevelCollection(HidCollection collection) {
			topLevelCollections.add(collection);
		}

		public HidReport get(int reportId, int type) {
			return reports.get(getKey(reportId, type));
		}

		/**
		 * Puts the report id above the 8-bit type. Example: report id 2 with input type 0x80 gives
		 * key 0x280.
		 */
		public int getKey(int reportId, int type) {
			return reportId << 8 | type;
		}

		public Collection<HidReportItem> getReportItems(int usagePage, int usage) {
			return reportItems.getValues(new ExtendedUsage(usagePage, usage));
		}

		public Collection<HidReport> getReports() {
			return reports.values();
		}

		public Collection<HidCollection> getTopLevelCollections() {
			return this.topLevelCollections;
		}

		public void put(int reportId, int type, HidReport report) {
			reports.put(getKey(reportId, type), report);
		}

		public void tag(ExtendedUsage extendedUsage, HidReportItem item) {
			reportItems.add(extendedUsage, item);
		}
	}

	protected static final int ITEM_INPUT = 0x80, ITEM_FEATURE = 0xB0,
			ITEM_OUTPUT = 0x90;
	/**
	 * Tag values repeat across item types (0xA0 is Collection, Push and Delimiter), so a tag has
	 * meaning only together with the type bits.
	 */
	private static final int ITEM_COLLECTION = 0xA0, ITEM_DELIMITER = 0xA0,
			ITEM_DESIGNATOR_MAX = 0x40, ITEM_DESIGNATOR_MIN = 0x30;
	private static final int ITEM_END_COLLECTION = 0xC0,
			ITEM_LOG_MAX = 0x20, ITEM_LOG_MIN = 0x10, ITEM_PHY_MAX = 0x40,
			ITEM_PHY_MIN = 0x30;
	private static final int ITEM_POP = 0xB0, ITEM_PUSH = 0xA0,
			ITEM_REP_COUNT = 0x90, ITEM_REP_ID = 0x80, ITEM_REP_SIZE = 0x70,
			ITEM_SIZE_MASC = 0x03, ITEM_STRING_INDEX = 0x70,
			ITEM_STRING_MAX = 0x90, ITEM_STRING_MIN = 0x80,
			ITEM_TAG_MASC = 0xF0;
	private static final int ITEM_TYPE_GLOBAL = 0x04, ITEM_TYPE_LOCAL = 0x08,
			ITEM_TYPE_MAIN = 0x00, ITEM_TYPE_MASC = 0x0C, ITEM_UNIT = 0x60,
			ITEM_UNIT_EXP = 0x50;

	private static final int ITEM_UPAGE = 0x00, ITEM_USAGE = 0x00,
			ITEM_USAGE_MAX = 0x20, ITEM_USAGE_MIN = 0x10;

	private static final int LONG_ITEM = 0xFE;

	private final byte[] rawDescriptor;

	private ParsedReports parsedReports;

	public HidDescriptor(byte[] rawDescriptor) {
		this.rawDescriptor = rawDescriptor;
	}

	/**
	 * The first query of any kind parses the descriptor, so parse errors show up here as an
	 * IOException.
	 */
	public final Collection<HidReportItem> getReportItems(int usagePage,
			int usageId) throws IOException {
		return CollectionHelper
				.nullToEmptyUnmodifiableCollection(getParsedReports()
						.getReportItems(usagePage, usageId));
	}

	public final Collection<HidReport> getReports() throws IOException {
		return CollectionHelper
				.nullToEmptyUnmodifiableCollection(getParsedReports()
						.getReports());
	}

	public final Collection<HidCollection> getTopLevelCollections()
			throws IOException {
		return CollectionHelper
				.nullToEmptyUnmodifiableCollection(getParsedReports()
						.getTopLevelCollections());
	}

	private int getItemSize(int item) {
		// size code 3 stands for a 4 byte item
		int size = (item & ITEM_SIZE_MASC);
		return size == 3 ? 4 : size;
	}

	/**
	 * If parsing fails the cache stays null, so the next call parses again from the start.
	 */
	private ParsedReports getParsedReports() throws IOException {
		if (parsedReports == null) {
			parsedReports = parseDescriptor();
		}
		return parsedReports;
	}

	/**
	 * Builds a fresh context, then reads prefix bytes until the array is exhausted; each handler
	 * consumes its own data bytes.
	 */
	private ParsedReports parseDescriptor() throws IOException {
		final ParseContext context = new ParseContext(rawDescriptor);

		while (context.more()) {
			final int item = context.readUnsigned();
			if (item == LONG_ITEM)
				parseLongItem(context);
			else {
				parseShortItem(context, item);
			}
		}
		return context.getParsedReports();
	}

	private void parseGlobalItem(int itemTag, int value, int size, ParseContext context)
			throws ParseException {
		ItemStateTable stateTable = context.getGlobal();
		switch (itemTag) {
		case ITEM_UPAGE:
			stateTable.setUsagePage(value);
			break;
		case ITEM_UNIT:
			stateTable.getPrototype().setUnit(value);
			break;
		case ITEM_UNIT_EXP:
			// The exponent is a 4-bit two's complement value, so 0x0E becomes -2.
			stateTable.getPrototype().setUnitExponent(
					value <= 7 ? value : value - 16);
			break;
		case ITEM_PHY_MIN:
			// Limits are sign-extended by item size, so a 1-byte 0xFF becomes -1.
			stateTable.getPrototype().setPhysicalMinimum(signed(value, size));
			break;
		case ITEM_PHY_MAX:
			stateTable.getPrototype().setPhysicalMaximum(signed(value, size));
			break;
		case ITEM_LOG_MIN:
			stateTable.getPrototype().setLogicalMinimum(signed(value, size));
			break;
		case ITEM_LOG_MAX:
			stateTable.getPrototype().setLogicalMaximum(signed(value, size));
			break;
		case ITEM_REP_COUNT:
			stateTable.setReportCount(value);
			break;
		case ITEM_REP_ID:
			stateTable.setReportID((byte) value);
			break;
		case ITEM_REP_SIZE:
			stateTable.getPrototype().setReportSize((byte) value);
			break;
		case ITEM_PUSH:
			// Push places a copy on top, so later edits go to the copy and Pop brings back the
			// saved table.
			context.pushGlobal(stateTable.clone());
			break;
		case ITEM_POP:
			context.popGlobal();
			break;
		default:
			throw context.newParseException("Unknown HID Global Item "
					+ itemTag);
		}
	}

	/** Sign-extends an item value of 1 or 2 bytes; 4-byte values are already signed. */
	private static int signed(int value, int size) {
		return size == 1 ? (byte) value : size == 2 ? (short) value : value;
	}

	/**
	 * The report for this id and type is created the first time it appears and is attached to the
	 * innermost open collection; if no collection is open, this throws. Later items with the same
	 * id and type append to that report. Each of reportCount prototype copies is placed at the
	 * report's current size and tagged with the next pending usage. Example: report size 8 and
	 * count 3 on an empty report give offsets 0, 8 and 16 and a report size of 24.
	 */
	private void parseInputOutputFeatureItem(int itemTag, int value,
			ParseContext context) throws ParseException {
		final ItemStateTable stateTable = context.getGlobal();
		final int reportId = stateTable.getReportId();
		final ParsedReports reportMap = context.getParsedReports();
		HidReport report = reportMap.get(reportId, itemTag);
		if (report == null) {
			report = new HidReport(reportId, itemTag);
			reportMap.put(reportId, itemTag, report);

			final HidCollection collection = context.getCurrentCollecion();
			if (collection != null)
				collection.addReport(report);
			else {
				throw context.newParseException("Hid report not in collection");
			}
		}
		for (int i = 0; i < stateTable.getReportCount(); i++) {
			final HidReportItem item = stateTable.getPrototype().clone();
			item.setOffset(report, report.getReportSize());
			report.add(item);
			reportMap.tag(context.getUsage(), item);
		}
	}

	/**
	 * Only usage items are recorded; string, designator and delimiter items are accepted and
	 * ignored.
	 */
	private void parseLocalItem(int itemTag, int value, ParseContext context)
			throws ParseException {
		switch (itemTag) {
		case ITEM_USAGE:
			context.pushUsage(value, value);
			break;
		case ITEM_USAGE_MIN:
			context.pushUsage(value, null);
			break;
		case ITEM_USAGE_MAX:
			context.pushUsage(null, value);
			break;
		case ITEM_STRING_MIN:
			break;
		case ITEM_STRING_MAX:
			break;
		case ITEM_DESIGNATOR_MIN:
			break;
		case ITEM_DESIGNATOR_MAX:
			break;
		case ITEM_STRING_INDEX:
			break;
		case ITEM_DELIMITER:
			break;
		default:
			throw context.newParseException("Unknown HID Item Tag " + itemTag);
		}

	}

	/**
	 * A long item is the prefix byte, a data size byte, a tag byte, then that many data bytes, and
	 * all of it is skipped.
	 */
	private void parseLongItem(ParseContext context) throws IOException {
		int size = context.readUnsigned();
		// long item tag must be ignored
		context.readUnsigned();
		context.skip(size);
	}

	private void parseMainItem(int itemTag, int value, ParseContext context)
			throws ParseException {
		switch (itemTag) {
		case ITEM_OUTPUT:
		case ITEM_INPUT:
		case ITEM_FEATURE:
			parseInputOutputFeatureItem(itemTag, value, context);
			break;
		case ITEM_COLLECTION:
			// The collection takes the next pending usage, or page 0 id 0 if none was declared.
			context.pushPath(context.getUsage());
			break;
		case ITEM_END_COLLECTION:
			context.popPath();
			break;
		default:
			throw context.newParseException("Unknown HID Main Item " + itemTag);
		}
	}

	/**
	 * Splits the prefix into type (bits 2 and 3), tag (bits 4 to 7) and size code (bits 0 and 1),
	 * and reads the data bytes before dispatching.
	 */
	private void parseShortItem(ParseContext context, int item)
			throws IOException {
		final int itemType = item & ITEM_TYPE_MASC;
		final int size = getItemSize(item);
		final int itemTag = item & ITEM_TAG_MASC;
		final int value = context.readInt(size);
		switch (itemType) {
		case ITEM_TYPE_MAIN:
			parseMainItem(itemTag, value, context);
			// Locals apply only to the main item that follows them, so they are cleared right
			// after it.
			context.clearLocale();
			break;
		case ITEM_TYPE_GLOBAL:
			parseGlobalItem(itemTag, value, size, context);
			break;
		case ITEM_TYPE_LOCAL:
			parseLocalItem(itemTag, value, context);
			break;
		default:
			context.newParseException("Unknown HID Item Type " + itemType);
			break;
		}
	}
}
