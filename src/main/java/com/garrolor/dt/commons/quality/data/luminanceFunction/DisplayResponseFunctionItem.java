package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Embedded;
import javax.persistence.Entity;

/**
 * One measured point: a displayed monochrome color value as key and its measured luminance as
 * value.
 */
@Entity
public class DisplayResponseFunctionItem extends LuminanceFunctionItem<ColorValueMonochrome> {

	/**
	 * Written after the superclass fields and validated on read. Changing it breaks reading data
	 * written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new {@link DisplayResponseFunctionItem} without any
	 * properties set.
	 *
	 * @deprecated This constructor should be used by Hibernate only
	 */
	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
	public DisplayResponseFunctionItem() {
		super();
	}

	/**
	 * Creates a new Displayed Response Function Item with the given color value
	 * and the given luminance value.
	 *
	 * @param displayedColorValue The displayed monochrome color value.
	 * @param luminanceValue The luminance of the provided color value.
	 */
	public DisplayResponseFunctionItem(final ColorValueMonochrome displayedColorValue, final LuminanceValue luminanceValue) {
		super(displayedColorValue, luminanceValue);
	}

	/**
	 * Returns the Color Value of the displayed result for this specific
	 * Luminance Value.
	 *
	 * @return The Color Value of the displayed result.
	 */
	@Override
	@Embedded
	public ColorValueMonochrome getKey() {
		// The key is @Embedded, so it is stored as columns of this item rather than as a separate
		// entity.
		return doGetKey();
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		ExternalizableWrapper.readAndValidateSerialVersionUID(in, serialVersionUID);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		ExternalizableWrapper.writeSerialVersionUID(out, serialVersionUID);
	}
}
