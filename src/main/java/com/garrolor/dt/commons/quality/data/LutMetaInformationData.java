package com.garrolor.dt.commons.quality.data;

/**
 * Meta information of a LUT
 * <p>
 * It consists of a name and optionally a color, whereas the color itself gives
 * the color point.
 * </p>
 */
public class LutMetaInformationData {

	/** color-calibration state */
	private final boolean color;

	/** CIE xy x color-value (given in 0 .. 1) */
	private final float colorX;

	/** CIE xy y color-value (given in 0 .. 1) */
	private final float colorY;

	/** LUT name */
	private final String name;

	/**
	 * Create a new {@link LutMetaInformationData} as a copy of another
	 * {@link LutMetaInformationData}.
	 * 
	 * @param lutMetaInformationData
	 *            {@link LutMetaInformationData}
	 * @throws NullPointerException
	 *             if lutMetaInformationData is <code>null</code>
	 */
	public LutMetaInformationData(final LutMetaInformationData lutMetaInformationData) {
		// Fields are copied directly. A null argument throws NullPointerException.
		this(lutMetaInformationData.name, lutMetaInformationData.color, lutMetaInformationData.colorX,
				lutMetaInformationData.colorY);
	}

	/**
	 * Create a new {@link LutMetaInformationData} based on the given LUT name.
	 * <p>
	 * <em>Color calibration is disabled.</em>
	 * </p>
	 * 
	 * @param name
	 *            LUT name
	 */
	public LutMetaInformationData(final String name) {
		// Without color the coordinates are NaN. equals still treats two such instances as equal.
		this(name, false, Float.NaN, Float.NaN);
	}

	/**
	 * Create a new {@link LutMetaInformationData} based on the given LUT name and
	 * CIE xy color-point.
	 * <p>
	 * <em>Color calibration is enabled.</em>
	 * </p>
	 * 
	 * @param name
	 *            LUT name
	 * @param colorX
	 *            CIE xy x color-value (given in 0 .. 1)
	 * @param colorY
	 *            CIE xy y color-value (given in 0 .. 1)
	 */
	public LutMetaInformationData(final String name, final float colorX, final float colorY) {
		this(name, true, colorX, colorY);
	}

	/**
	 * Create new {@link LutMetaInformationData} based on the given values.
	 * 
	 * @param name
	 *            LUT name
	 * @param color
	 *            color-calibration state
	 * @param colorX
	 *            CIE xy x color-value (given in 0 .. 1)
	 * @param colorY
	 *            CIE xy y color-value (given in 0 .. 1)
	 */
	private LutMetaInformationData(final String name, final boolean color, final float colorX, final float colorY) {
		this.name = name;
		this.color = color;
		this.colorX = colorX;
		this.colorY = colorY;
	}

	/**
	 * Create a new {@link GammaModelSetting} based on the original
	 * <code>gammaModelSetting</code> and update the color which is defined in this
	 * LUT-meta-information. <code>gammaModelSetting</code> isn't modified. Without
	 * a color the original <code>gammaModelSetting</code> is returned.
	 * 
	 * @param gammaModelSetting
	 *            original {@link GammaModelSetting}
	 * @return resulting {@link GammaModelSetting}
	 */
	public final GammaModelSetting createAdaptedGammaModelSetting(final GammaModelSetting gammaModelSetting) {
		if (!this.isColor()) {
			// The same instance is returned, not a copy, so later changes by the caller reach the
			// original.
			return gammaModelSetting;
		}

		// The copy leaves the caller's setting unchanged.
		GammaModelSetting result = new GammaModelSetting(gammaModelSetting);
		result.setColorCalibrationEnabled(true);

		// The target candelas are kept and only the chromaticity is replaced by this LUT's color
		// point.
		LuminanceValue targetLuminance = new LuminanceValue(result.getTargetMaxLuminance().getCandelas(),
				this.getColorX(), this.getColorY());
		result.setTargetMaxLuminance(targetLuminance);

		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		LutMetaInformationData other = (LutMetaInformationData) obj;
		if (this.color != other.color) {
			return false;
		}
		// floatToIntBits makes NaN equal to NaN and tells 0.0 from -0.0, which keeps equals
		// consistent with hashCode.
		if (Float.floatToIntBits(this.colorX) != Float.floatToIntBits(other.colorX)) {
			return false;
		}
		if (Float.floatToIntBits(this.colorY) != Float.floatToIntBits(other.colorY)) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		return true;
	}

	/**
	 * Return CIE xy x color-value (given in 0 .. 1)
	 * 
	 * @return colorX
	 */
	public final float getColorX() {
		return this.colorX;
	}

	/**
	 * Return CIE xy y color-value (given in 0 .. 1)
	 * 
	 * @return colorY
	 */
	public final float getColorY() {
		return this.colorY;
	}

	/**
	 * Return LUT name
	 * 
	 * @return name
	 */
	public final String getName() {
		return this.name;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = (prime * result) + (this.color ? 1231 : 1237);
		result = (prime * result) + Float.floatToIntBits(this.colorX);
		result = (prime * result) + Float.floatToIntBits(this.colorY);
		result = (prime * result) + ((this.name == null) ? 0 : this.name.hashCode());
		return result;
	}

	/**
	 * Return color-calibration state
	 * 
	 * @return color
	 */
	public final boolean isColor() {
		return this.color;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		return String.format("LutMetaInformationData [name=%s, color=%s, colorX=%s, colorY=%s]", this.name, this.color,
				this.colorX, this.colorY);
	}

}
