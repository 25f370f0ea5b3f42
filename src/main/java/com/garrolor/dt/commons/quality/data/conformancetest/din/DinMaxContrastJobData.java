package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobResultValue;

import java.util.Locale;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * This class models the measured values of the maximum contrast job measurement.
 * 
 */
@Entity
public class DinMaxContrastJobData extends DinConformanceTestJobData {

	private static final long serialVersionUID = 1L;

	private LuminanceValue luminanceMax;
	private LuminanceValue luminanceMin;

	/**
	 * Creates a {@link DinMaxContrastJobData} which has {@link DinJobIdent#MEASURE_MAX_CONTRAST} as
	 * associated job ident.
	 */
	public DinMaxContrastJobData() {
		super(DinJobIdent.MEASURE_MAX_CONTRAST);
	}

	/**
	 * Returns the measured absolute maximum luminances L<sub>max</sub>. Mapped by Hibernate.
	 * 
	 * @return the measured absolute maximum luminances L<sub>max</sub>
	 */
	@Embedded
	@AttributeOverrides( {
	    @AttributeOverride(name="candelas", column = @Column(name="MAX_LUM_CANDELAS") ),
	    @AttributeOverride(name="x", column = @Column(name="MAX_LUM_X") ),
	    @AttributeOverride(name="y",  column = @Column(name="MAX_LUM_Y") )} 
	)
	public LuminanceValue getLuminanceMax() {
		return this.luminanceMax;
	}

	/**
	 * Returns the measured absolute minimum luminances L<sub>min</sub>. Mapped by Hibernate.
	 * 
	 * @return the measured absolute minimum luminances L<sub>min</sub>
	 */
	@Embedded
	@AttributeOverrides( {
    @AttributeOverride(name="candelas", column = @Column(name="MIN_LUM_CANDELAS") ),
    @AttributeOverride(name="x", column = @Column(name="MIN_LUM_X") ),
    @AttributeOverride(name="y",  column = @Column(name="MIN_LUM_Y") )} 
)
	public LuminanceValue getLuminanceMin() {
		return this.luminanceMin;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transient
	public final String getResultString(Locale locale) {
		// Builds the summary line, then appends one message for every unmet criterion.
		// getResultValue stops at the first failure, but this method lists all of them.
		String resultString = MessageFormat.getMessage(locale,
				"dinconformanceTest.measureMaxContrast.resultFormat",
				this.getResultValueString(locale), this.getLuminanceMax().getCandelas(), this
						.getLuminanceMin().getCandelas(), this.getMaxContrast());

		// Uses <= so a contrast exactly at the minimum fails. This must stay in step with the same
		// check in getResultValue.
		if (this.getMaxContrast() <= this.getAllowedMinimumContrast(this
				.getConformanceTestEvaluationContext())) {
			resultString += MessageFormat.getMessage(locale,
					"dinconformanceTest.measureMaxContrast.cMaxNotMet", this
							.getAllowedMinimumContrast(this.getConformanceTestEvaluationContext()));
		}
		// A measured Lmax exactly equal to the class minimum also fails.
		if (this.getLuminanceMax().getCandelas() <= this.getAllowedMinimumLmax(this
				.getConformanceTestEvaluationContext())) {
			resultString += MessageFormat.getMessage(locale,
					"dinconformanceTest.measureMaxContrast.lMaxNotMet", this
							.getAllowedMinimumLmax(this.getConformanceTestEvaluationContext()));
		}
		// isReferenceResultInTolerance returns true when there is no reference Lmax, so the
		// reference is non-null inside this block.
		if (!this.isReferenceResultInTolerance()) {
			final double lMax = this.getLuminanceMax().getCandelas();
			final double lMaxRef = this.getConformanceTestEvaluationContext().getReferenceLmax()
					.getCandelas();
			// This is the same 30% band used by the tolerance check. For example, a reference of
			// 300 gives 210 to 390. Because the check uses a strict comparison, 390 itself fails.
			final double lMaxLow = lMaxRef - 0.3 * lMaxRef;
			final double lMaxHigh = lMaxRef + 0.3 * lMaxRef;
			resultString += MessageFormat.getMessage(locale,
					"dinconformanceTest.measureMaxContrast.lMaxRefNotMet", lMax, lMaxRef, lMaxLow,
					lMaxHigh);
		}

		return resultString;
	}

	@Transient
	private double getMaxContrast() {
		// Lmax/Lmin, for example 400 / 1.6 = 250. Both luminances must be set before any result
		// method is called.
		return this.getLuminanceMax().getCandelas() / this.getLuminanceMin().getCandelas();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transient
	public final ConformanceTestJobResultValue getResultValue() {
		// The test has failed if the requested maximum contrast value was not reached.
		if (this.getMaxContrast() <= this.getAllowedMinimumContrast(this
				.getConformanceTestEvaluationContext())) {
			return ConformanceTestJobResultValue.FAILED;
		}
		if (this.getLuminanceMax().getCandelas() <= this.getAllowedMinimumLmax(this
				.getConformanceTestEvaluationContext())) {
			return ConformanceTestJobResultValue.FAILED;
		}
		if (!this.isReferenceResultInTolerance()) {
			return ConformanceTestJobResultValue.FAILED;
		}
		// if no reason for failure is known, the test has passed.
		return ConformanceTestJobResultValue.PASSED;
	}

	/**
	 * Sets the measured absolute maximum luminances L<sub>max</sub>.
	 * 
	 * @param luminanceMax
	 *            the measured absolute maximum luminances L<sub>max</sub>
	 */
	public void setLuminanceMax(LuminanceValue luminanceMax) {
		this.luminanceMax = luminanceMax;
	}

	/**
	 * Sets the measured absolute minimum luminances L<sub>min</sub>.
	 * 
	 * @param luminanceMin
	 *            the measured absolute minimum luminances L<sub>min</sub>
	 */
	public void setLuminanceMin(LuminanceValue luminanceMin) {
		this.luminanceMin = luminanceMin;
	}

	@Transient
	private double getAllowedMinimumContrast(ConformanceTestEvaluationContext context) {
		// Minimum contrast per application class. An unknown class trips the assertion when
		// assertions are enabled; otherwise it falls back to the DIN_A value of 100.
		switch (context.getMonitorApplicationClass()) {
		case MAMMOGRAPHY:
			return 250d;
		case DIN_A:
			return 100d;
		case DIN_B:
			return 40d;
		default:
			assert false : "unsupported application class " + context.getMonitorApplicationClass();
			return 100d;
		}
	}

	@Transient
	private double getAllowedMinimumLmax(ConformanceTestEvaluationContext context) {
		// Minimum Lmax in cd/m2 per application class. An unknown class falls back to the DIN_A
		// value of 200 when assertions are disabled.
		switch (context.getMonitorApplicationClass()) {
		case MAMMOGRAPHY:
			return 250d; // cd/m2
		case DIN_A:
			return 200d;
		case DIN_B:
			return 120d;
		default:
			assert false : "unsupported application class " + context.getMonitorApplicationClass();
			return 200d;
		}
	}

	/**
	 * Checks if the measured values lay within a 30% tolerance of the previous measured reference
	 * values.
	 * 
	 * @return {@code true} if either no reference measurement exists or the difference between the
	 *         current and the reference maximum luminance is less than 30% of the reference. In
	 *         all other cases {@code false}
	 */
	@Transient
	private boolean isReferenceResultInTolerance() {
		final LuminanceValue referenceLmax = this.getConformanceTestEvaluationContext()
				.getReferenceLmax();

		// Without a reference there is nothing to compare against, so the result counts as within
		// tolerance.
		if (referenceLmax == null) {
			return true; // no reference measurements exists. expected behavior
		}

		final double referenceLmaxCandelas = referenceLmax.getCandelas();
		final double currentLmaxCandelas = this.getLuminanceMax().getCandelas();

		// Strict comparison: a deviation of exactly 30% fails. For example, with reference 300 and
		// current 390, the difference of 90 is not below 90.
		if (Math.abs(currentLmaxCandelas - referenceLmaxCandelas) < (0.3 * referenceLmaxCandelas)) {
			return true;
		}

		return false;
	}
}
