/*
 * Embeddable holding six pixel error counts, split into even and odd pixels and into red, green
 * and blue. A private instance with every count at -1 is the invalid marker. createInvalidData
 * hands out clones of it, and isValid compares by value through equals. Helper methods test
 * whether all six counts are equal, and whether that shared value is 0 or 65535.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class PixelAnalyzerData implements Serializable, Cloneable {

	/**
	 * Never returned directly, only cloned, so no caller can change the instance isValid compares
	 * against.
	 */
	private static final PixelAnalyzerData INVALID_DATA = new PixelAnalyzerData(-1L, -1L, -1L, -1L, -1L, -1L);
	private static final long serialVersionUID = 1L;

	/**
	 * The clone is fully independent, since every field is a primitive.
	 */
	public static final PixelAnalyzerData createInvalidData() {
		return INVALID_DATA.clone();
	}

	private long evenBluePixelErrorCount;
	private long evenGreenPixelErrorCount;
	private long evenRedPixelErrorCount;
	private long oddBluePixelErrorCount;
	private long oddGreenPixelErrorCount;
	private long oddRedPixelErrorCount;

	/**
	 * A new instance has all counts at 0, so it is valid and isEveryValueAtMin returns true.
	 */
	public PixelAnalyzerData() {
	}

	/**
	 * The parameter order is even blue, green, red, then odd blue, green, red. Only the invalid
	 * marker uses this constructor.
	 */
	private PixelAnalyzerData(final long evenBluePixelErrorCount, final long evenGreenPixelErrorCount, final long evenRedPixelErrorCount,
			final long oddBluePixelErrorCount, final long oddGreenPixelErrorCount, final long oddRedPixelErrorCount) {
		this.evenBluePixelErrorCount = evenBluePixelErrorCount;
		this.evenGreenPixelErrorCount = evenGreenPixelErrorCount;
		this.evenRedPixelErrorCount = evenRedPixelErrorCount;
		this.oddBluePixelErrorCount = oddBluePixelErrorCount;
		this.oddGreenPixelErrorCount = oddGreenPixelErrorCount;
		this.oddRedPixelErrorCount = oddRedPixelErrorCount;
	}

	/**
	 * super.clone succeeds because the class implements Cloneable; the checked exception is
	 * wrapped only to satisfy the signature.
	 */
	@Override
	public final PixelAnalyzerData clone() {
		try {
			return (PixelAnalyzerData) super.clone();
		} catch (final CloneNotSupportedException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Using getClass means an instance of a subclass never equals an instance of this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final PixelAnalyzerData other = (PixelAnalyzerData) obj;
		if (evenBluePixelErrorCount != other.evenBluePixelErrorCount) {
			return false;
		}
		if (evenGreenPixelErrorCount != other.evenGreenPixelErrorCount) {
			return false;
		}
		if (evenRedPixelErrorCount != other.evenRedPixelErrorCount) {
			return false;
		}
		if (oddBluePixelErrorCount != other.oddBluePixelErrorCount) {
			return false;
		}
		if (oddGreenPixelErrorCount != other.oddGreenPixelErrorCount) {
			return false;
		}
		if (oddRedPixelErrorCount != other.oddRedPixelErrorCount) {
			return false;
		}
		return true;
	}

	public long getEvenBluePixelErrorCount() {
		return evenBluePixelErrorCount;
	}

	public long getEvenGreenPixelErrorCount() {
		return evenGreenPixelErrorCount;
	}

	public long getEvenRedPixelErrorCount() {
		return evenRedPixelErrorCount;
	}

	public long getOddBluePixelErrorCount() {
		return oddBluePixelErrorCount;
	}

	public long getOddGreenPixelErrorCount() {
		return oddGreenPixelErrorCount;
	}

	public long getOddRedPixelErrorCount() {
		return oddRedPixelErrorCount;
	}

	/**
	 * Each long is folded to an int by XORing its high and low halves. For -1, 0xFFFFFFFFFFFFFFFF
	 * XOR 0x00000000FFFFFFFF is 0xFFFFFFFF00000000, whose int cast is 0. The hash covers the same
	 * six fields as equals.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (evenBluePixelErrorCount ^ (evenBluePixelErrorCount >>> 32));
		result = prime * result + (int) (evenGreenPixelErrorCount ^ (evenGreenPixelErrorCount >>> 32));
		result = prime * result + (int) (evenRedPixelErrorCount ^ (evenRedPixelErrorCount >>> 32));
		result = prime * result + (int) (oddBluePixelErrorCount ^ (oddBluePixelErrorCount >>> 32));
		result = prime * result + (int) (oddGreenPixelErrorCount ^ (oddGreenPixelErrorCount >>> 32));
		result = prime * result + (int) (oddRedPixelErrorCount ^ (oddRedPixelErrorCount >>> 32));
		return result;
	}

	@Transient
	public final boolean isEveryValueAtMax() {
		// Checking only evenRed is enough, because isEveryValueSame guarantees the other five
		// match it.
		if (evenRedPixelErrorCount == 65535 && isEveryValueSame()) {
			return true;
		} else {
			return false;
		}
	}

	@Transient
	public final boolean isEveryValueAtMin() {
		if (evenRedPixelErrorCount == 0 && isEveryValueSame()) {
			return true;
		} else {
			return false;
		}
	}

	@Transient
	public final boolean isEveryValueSame() {
		// The chained equalities make all six counts equal by transitivity.
		if ((evenRedPixelErrorCount == evenGreenPixelErrorCount) && (evenGreenPixelErrorCount == evenBluePixelErrorCount)
				&& (evenBluePixelErrorCount == oddRedPixelErrorCount) && (oddRedPixelErrorCount == oddGreenPixelErrorCount)
				&& (oddGreenPixelErrorCount == oddBluePixelErrorCount)) {
			return true;
		} else {
			return false;
		}
	}

	@Transient
	public final boolean isValid() {
		// Returns false only when all six counts are exactly -1. Any other mix, even one with
		// other negative counts, counts as valid.
		return !equals(INVALID_DATA);
	}

	public void setEvenBluePixelErrorCount(final long evenBluePixelErrorCount) {
		this.evenBluePixelErrorCount = evenBluePixelErrorCount;
	}

	public void setEvenGreenPixelErrorCount(final long evenGreenPixelErrorCount) {
		this.evenGreenPixelErrorCount = evenGreenPixelErrorCount;
	}

	public void setEvenRedPixelErrorCount(final long evenRedPixelErrorCount) {
		this.evenRedPixelErrorCount = evenRedPixelErrorCount;
	}

	public void setOddBluePixelErrorCount(final long oddBluePixelErrorCount) {
		this.oddBluePixelErrorCount = oddBluePixelErrorCount;
	}

	public void setOddGreenPixelErrorCount(final long oddGreenPixelErrorCount) {
		this.oddGreenPixelErrorCount = oddGreenPixelErrorCount;
	}

	public void setOddRedPixelErrorCount(final long oddRedPixelErrorCount) {
		this.oddRedPixelErrorCount = oddRedPixelErrorCount;
	}
}
