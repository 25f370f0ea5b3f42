package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Entity;

/**
 * Represents a measured backlight brightness value RegisterValue vs. Luminance
 * value.<br>
 * Represents a brightness measurement point.
 */
@Entity
public class BacklightResponseFunctionItem extends LuminanceFunctionItem<Long> {

	/**
	 * Written after the superclass fields by writeExternal and validated by readExternal. Changing
	 * it breaks reading data written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new {@link BacklightResponseFunctionItem} without any properties set.
	 * @deprecated This constructor should be used by Hibernate only
	 */
	@SuppressWarnings("DeprecatedIsStillUsed")
	@Deprecated
	public BacklightResponseFunctionItem() {
		// No-argument constructor for Hibernate. Key and luminance stay unset until it populates
		// them.
		super();
	}

	/**
	 * Instantiates a new {@link BacklightResponseFunctionItem}.
	 *
	 * @param backlightBrightnessRegisterValue The backlight brightness Register Value.
	 *
	 * @param luminanceValue The backlight luminance value.
	 */
	public BacklightResponseFunctionItem(Long backlightBrightnessRegisterValue, LuminanceValue luminanceValue) {
		super(backlightBrightnessRegisterValue, luminanceValue);
	}

	/**
	 * Returns the backlight brightness Register Value.
	 *
	 * @return The backlight brightness Register Value.
	 */
	@Override
	public Long getKey() {
		// The key is the backlight brightness register value; BacklightResponseFunction orders and
		// interpolates on it.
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
