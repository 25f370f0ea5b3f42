package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Word;

/**
 * Value containing the response of a self diagnosis
 * 
 */
public class NanaoSelfDiagnosis {

	private final Word	currentBacklightAdValue;

	/**
	 * 0x0 if thermal is stable
	 */
	private final Word	stabilityResult;

	private final Word	targetAdValue;

	/**
	 * Creates a new instance
	 * 
	 * @param stabilityResult
	 *            The result of the thermal stability diagnosis
	 * @param currentBacklightAdValue
	 *            The current backlight AD value
	 * @param targetBacklightAdValue
	 *            The target backlight AD value
	 */
	public NanaoSelfDiagnosis(final Word stabilityResult, final Word currentBacklightAdValue, final Word targetBacklightAdValue) {
		// Null values are accepted here; equals and hashCode handle them.
		this.stabilityResult = stabilityResult;
		this.currentBacklightAdValue = currentBacklightAdValue;
		this.targetAdValue = targetBacklightAdValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		} else if (this == obj) {
			return true;
		} else if (!getClass().equals(obj.getClass())) {
			return false;
		}

		final NanaoSelfDiagnosis other = (NanaoSelfDiagnosis) obj;
		// Each of the three fields is compared null-safely, in the same order as the constructor
		// arguments.
		if (getStabilityResult() == null) {
			if (other.getStabilityResult() != null) {
				return false;
			}
		} else if (!getStabilityResult().equals(other.getStabilityResult())) {
			return false;
		}
		if (getCurrentBacklightAdValue() == null) {
			if (other.getCurrentBacklightAdValue() != null) {
				return false;
			}
		} else if (!getCurrentBacklightAdValue().equals(other.getCurrentBacklightAdValue())) {
			return false;
		}
		if (getTargetAdValue() == null) {
			if (other.getTargetAdValue() != null) {
				return false;
			}
		} else if (!getTargetAdValue().equals(other.getTargetAdValue())) {
			return false;
		}
		return true;
	}

	/**
	 * @return The current backlight AD value
	 */
	public final Word getCurrentBacklightAdValue() {
		return currentBacklightAdValue;
	}

	/**
	 * @return The result of the thermal stability diagnosis
	 */
	public final Word getStabilityResult() {
		return stabilityResult;
	}

	/**
	 * @return The target backlight AD value
	 */
	public final Word getTargetAdValue() {
		return targetAdValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 7;
		int result = 1;
		// The prime multiplies only the initial 1, so the result is 7 plus the sum of the field
		// hashes. Field hashes 1, 2, 3 give 13. Swapping values between fields keeps the hash, but
		// equals still tells them apart.
		result = prime * result + (getStabilityResult() == null ? 0 : getStabilityResult().hashCode())
			+ (getCurrentBacklightAdValue() == null ? 0 : getCurrentBacklightAdValue().hashCode())
			+ (getTargetAdValue() == null ? 0 : getTargetAdValue().hashCode());
		return result;
	}

	/**
	 * @return true if thermal is stable
	 */
	public final boolean isThermalStable() {
		// 0x0 marks a thermally stable result
		if (getStabilityResult().intValue() == 0) {
			return true;
		} else {
			// Any nonzero stability result counts as not thermally stable.
			return false;
		}
	}
}
