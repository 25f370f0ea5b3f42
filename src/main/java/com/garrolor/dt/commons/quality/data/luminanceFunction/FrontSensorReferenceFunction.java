/*
 * Models a luminance function keyed by Double front sensor values that also carries a reference
 * sensor window width and a reference backlight control value, and converts it to and from a
 * versioned binary archive. fromByteArray reads the version, then the two reference longs as that
 * version allows, then at least two key/value pairs that it adds through the inherited put.
 * toByteArray always writes the current version-3 layout in the same order. Items are created as
 * FrontSensorReferenceFunctionItem, and the item set is mapped for persistence on
 * getLuminanceFunctionItems.
 */
package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueCArchiveHelper;

import java.util.SortedSet;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/** It restrict the luminance function set to contain only
 *  FrontSensorReferenceFunctionItems.
 */
@Entity
public class FrontSensorReferenceFunction extends
		AbstractLuminanceFunction<Double> {
	/**
	 * Shared instance built with -1 for both the window width and the backlight control value, and
	 * holding no items at construction.
	 */
	public static final FrontSensorReferenceFunction INVALID_VALUE = new FrontSensorReferenceFunction(-1L, -1L);

	/**
	 * Also serves as the archive version: toByteArray writes it first and fromByteArray rejects
	 * any larger version, so raising it needs a matching read branch.
	 */
	private static final long serialVersionUID = 3L;

	private Long referenceBacklightControlValue;

	private Long referenceSensorWindowWidth;

	public FrontSensorReferenceFunction(final Long referenceSensorWindowWidth_, final Long referenceBacklightControlValue_) {
		referenceSensorWindowWidth = referenceSensorWindowWidth_;
		referenceBacklightControlValue = referenceBacklightControlValue_;
	}

	/**
	 * No-argument constructor as JPA entities require; both reference fields stay null.
	 */
	protected FrontSensorReferenceFunction() {
		/*empty*/
	}

	/** Creates a FrontSensorReferenceFunction from byte array.
	 *  
	 * 	@param byteArray_ Must be a byte array created by {@link #toByteArray()}.
	 * 	@return Returns a new FrontSensorReferenceFunction.
	 * 	@throws ExtractException A ExtractException is thrown, if the extraction fails.  
	 */
	public static FrontSensorReferenceFunction fromByteArray(final byte[] byteArray_) throws ExtractException
	{
		final CArchiveReader reader = new CArchiveReader(byteArray_);

		final long version = reader.readLong();

		// check version.
		if(version > serialVersionUID)
			throw new ExtractException("unknown archive version " + version);

		// was an older version? copy data to newer version variables.
		Long referenceSensorWindowWidth_ = null;
		Long referenceBacklightControlValue_ = null;

		// The version-3 layout holds both longs; version 2 holds only the window width, so the
		// backlight value defaults to 0; versions below 2 hold neither, so both stay null and the
		// item count follows the version directly.
		if(version > 2 )
		{
			referenceSensorWindowWidth_ = reader.readLong();
			referenceBacklightControlValue_ = reader.readLong();
		}
		else if(version == 2)
		{
			referenceSensorWindowWidth_ = reader.readLong();
			referenceBacklightControlValue_ = 0L;
		}

		final FrontSensorReferenceFunction result = new FrontSensorReferenceFunction(referenceSensorWindowWidth_, referenceBacklightControlValue_);

		final int itemCount = reader.readInteger();

		// An archive with 0 or 1 items, or a negative count, is rejected; toByteArray writes
		// whatever size the function has, so only functions with at least two items can be read
		// back.
		if(itemCount < 2)
			throw new ExtractException("Invalid count of reference function items.");

		for(int i = 0; i < itemCount; i++)
		{
			// Each item is a double key followed by its luminance value, the order toByteArray
			// writes.
			final double key = reader.readDouble();

			final LuminanceValue luminanceValue = LuminanceValueCArchiveHelper.readLuminanceValue(reader);

			result.put(key, luminanceValue);
		}

		return result;
	}

	public Long getReferenceBacklightControlValue() {
		return referenceBacklightControlValue;
	}

	public Long getReferenceSensorWindowWidth() {
		return referenceSensorWindowWidth;
	}

	/** Creates a byte array representation of this function.
	 * 	@return Returns a new byte array representation.
	 */
	public final byte[] toByteArray()
	{
		final CArchiveWriter writer = new CArchiveWriter();

		// Field order must match the version-3 branch of fromByteArray: version, window width,
		// backlight value, count, then key and value per item.
		writer.writeLong(serialVersionUID);
		writer.writeLong(getReferenceSensorWindowWidth());
		writer.writeLong(getReferenceBacklightControlValue());
		writer.writeInteger(getLuminanceFunctionItemCollection().size());
		for(final LuminanceFunctionItem<Double> item : getLuminanceFunctionItemCollection())
		{
			writer.writeDouble(item.getKey());

			LuminanceValueCArchiveHelper.writeLuminanceValue(writer, item.getLuminanceValue());
		}

		return writer.toByteArray();
	}

	@Override
	protected final FrontSensorReferenceFunctionItem createLuminanceFunctionItem(final Double frontSensorValue_, final LuminanceValue referenceLuminanceValue_) {
		return new FrontSensorReferenceFunctionItem(frontSensorValue_, referenceLuminanceValue_);
	}

	/**
	 * Persistence mapping for the items: one-to-many to FrontSensorReferenceFunctionItem, every
	 * operation cascaded, loaded lazily, and kept sorted by the items' natural ordering.
	 */
	@Override
	@Deprecated
	@OneToMany(targetEntity = FrontSensorReferenceFunctionItem.class, cascade = {CascadeType.ALL}, fetch = FetchType.LAZY)
	@Sort(type = SortType.NATURAL)
	protected SortedSet<LuminanceFunctionItem<Double>> getLuminanceFunctionItems() {
		return super.doGetLuminanceFunctionItems();
	}

	protected void setReferenceBacklightControlValue(
			final Long backlightControlValue_) {
		referenceBacklightControlValue = backlightControlValue_;
	}

	protected void setReferenceSensorWindowWidth(
			final Long referenceSensorWindowWidth_) {
		referenceSensorWindowWidth = referenceSensorWindowWidth_;
	}
}
