/*
 * Luminance function whose keys and values are both LuminanceValue objects, with a binary archive
 * that fromByteArray reads and toByteArray writes: version, item count, then a key and a value per
 * item, each encoded through LuminanceValueCArchiveHelper. createLuminanceFunctionItem supplies
 * LuminanceValueReferenceFunctionItem instances.
 */
package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueCArchiveHelper;

import java.util.SortedSet;

public class LuminanceValueReferenceFunction extends AbstractLuminanceFunction<LuminanceValue> {
	private static final long serialVersionUID = 1L;

	public static LuminanceValueReferenceFunction fromByteArray(final byte[] byteArray_) throws ExtractException
	{
		final CArchiveReader reader = new CArchiveReader(byteArray_);

		final long version = reader.readLong();

		// Only version 1 is accepted; unlike the front sensor function, no older or newer layouts
		// are read.
		if(version != serialVersionUID)
			throw new ExtractException("unknown archive version " + version);

		final LuminanceValueReferenceFunction result = new LuminanceValueReferenceFunction();

		// No minimum count is checked: 0 gives an empty function and a negative count skips the
		// loop.
		final int itemCount = reader.readInteger();

		for(int i = 0; i < itemCount; i++)
		{
			// The key is read before the value, matching the write order in toByteArray.
			final LuminanceValue key = LuminanceValueCArchiveHelper.readLuminanceValue(reader);
			final LuminanceValue luminanceValue = LuminanceValueCArchiveHelper.readLuminanceValue(reader);

			result.put(key, luminanceValue);
		}

		return result;
	}

	/** Creates a byte array representation of this function.
	 * 	@return Returns a new byte array representation.
	 */
	public final byte[] toByteArray()
	{
		final CArchiveWriter writer = new CArchiveWriter();

		// The version written here is the only one fromByteArray accepts.
		writer.writeLong(serialVersionUID);
		writer.writeInteger(getLuminanceFunctionItemCollection().size());
		for(final LuminanceFunctionItem<LuminanceValue> item : getLuminanceFunctionItemCollection())
		{
			LuminanceValueCArchiveHelper.writeLuminanceValue(writer, item.getKey());

			LuminanceValueCArchiveHelper.writeLuminanceValue(writer, item.getLuminanceValue());
		}

		return writer.toByteArray();
	}

	@Override
	protected final LuminanceValueReferenceFunctionItem createLuminanceFunctionItem(final LuminanceValue luminanceValue_, final LuminanceValue referenceLuminanceValue_) {
		return new LuminanceValueReferenceFunctionItem(luminanceValue_, referenceLuminanceValue_);
	}

	@Override
	@Deprecated
	protected SortedSet<LuminanceFunctionItem<LuminanceValue>> getLuminanceFunctionItems() {
		return super.doGetLuminanceFunctionItems();
	}
}
