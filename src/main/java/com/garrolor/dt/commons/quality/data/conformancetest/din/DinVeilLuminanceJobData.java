package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobResultValue;

import java.util.Locale;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * This class models the measured values of the veil luminance job measurement.
 * 
 */
@Entity
public class DinVeilLuminanceJobData extends DinConformanceTestJobData {

	private static final long serialVersionUID = 1L;

	private LuminanceValue luminanceMax;
	private LuminanceValue veilLuminance;

	/**
	 * Creates a {@link DinVeilLuminanceJobData} which has
	 * {@link DinJobIdent#MEASURE_VEIL_LUMINANCE} as associated job ident.
	 */
	public DinVeilLuminanceJobData() {
		super(DinJobIdent.MEASURE_VEIL_LUMINANCE);
	}

	/**
	 * Returns the measured absolute maximum luminance L<sub>max</sub>. Mapped by Hibernate.
	 * 
	 * @return the measured absolute maximum luminance L<sub>max</sub>
	 */
	@Embedded
	@AttributeOverrides( {
	    @AttributeOverride(name="candelas", column = @Column(name="VEIL_MAX_LUM_CANDELAS") ),
	    @AttributeOverride(name="x", column = @Column(name="VEIL_MAX_LUM_X") ),
	    @AttributeOverride(name="y",  column = @Column(name="VEIL_MAX_LUM_Y") )} 
	)
	public LuminanceValue getLuminanceMax() {
		return this.luminanceMax;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transient
	public final String getResultString(Locale locale) {
		// The summary line is followed by one message for each unmet criterion, in the same order
		// as the checks in getResultValue.
		String resultString = MessageFormat.getMessage(locale,
				"dinconformanceTest.measureVeilLuminance.resultFormat",
				this.getResultValueString(locale), this.getLuminanceMax().getCandelas(), this
						.getVeilLuminance().getCandelas(), this.getVeilLuminanceContrast());

		// A contrast exactly equal to the minimum fails, matching getResultValue.
		if (this.getVeilLuminanceContrast() <= this.getMinimumContrast()) {
			resultString += MessageFormat.getMessage(locale,
					"dinconformanceTest.measureVeilLuminance.contrastToLow", this
							.getMinimumContrast());
		}
		// isReferenceResultInTolerance returns true when either reference is missing, so
		// getReferenceLs is non-null here. The printed band is around the reference Ls, while the
		// check itself compares Lmax/Ls contrasts.
		if (!this.isReferenceResultInTolerance()) {
			final double ls = this.getVeilLuminance().getCandelas();
			final double lsRef = this.getConformanceTestEvaluationContext().getReferenceLs()
					.getCandelas();
			final double lsLow = lsRef - 0.3 * lsRef;
			final double lsHigh = lsRef + 0.3 * lsRef;
			resultString += MessageFormat.getMessage(locale,
					"dinconformanceTest.measureVeilLuminance.referencedLsNotMet", ls, lsRef, lsLow,
					lsHigh);
		}

		return resultString;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transient
	public final ConformanceTestJobResultValue getResultValue() {
		// The test is failed if (L_max/L_s) <= minimum contrast
		if (this.getVeilLuminanceContrast() <= this.getMinimumContrast()) {
			return ConformanceTestJobResultValue.FAILED;
		}
		if (!this.isReferenceResultInTolerance()) {
			return ConformanceTestJobResultValue.FAILED;
		}
		// if no reason for failure is known, the test has passed.
		return ConformanceTestJobResultValue.PASSED;
	}

	/**
	 * Returns the measured veil luminance L<sub>s</sub>. Mapped by Hibernate.
	 * 
	 * @return the measured veil luminance L<sub>s</sub>
	 */
	@Embedded
	@AttributeOverrides( {
    @AttributeOverride(name="candelas", column = @Column(name="VEIL_LUM_CANDELAS") ),
    @AttributeOverride(name="x", column = @Column(name="VEIL_LUM_X") ),
    @AttributeOverride(name="y",  column = @Column(name="VEIL_LUM_Y") )} 
)
	public LuminanceValue getVeilLuminance() {
		return this.veilLuminance;
	}

	/**
	 * Sets the measured absolute maximum luminance L<sub>max</sub>.
	 * 
	 * @param luminanceMax
	 *            the measured absolute maximum luminance L<sub>max</sub>
	 */
	public void setLuminanceMax(LuminanceValue luminanceMax) {
		this.luminanceMax = luminanceMax;
	}

	/**
	 * Sets the measured veil luminance L<sub>s</sub>.
	 * 
	 * @param veilLuminance
	 *            the measured veil luminance L<sub>s</sub>
	 */
	public void setVeilLuminance(LuminanceValue veilLuminance) {
		this.veilLuminance = veilLuminance;
	}

	@SuppressWarnings("static-method")
	@Transient
	private final double getMinimumContrast() {
		// A fixed threshold that, unlike the max contrast job, does not depend on the monitor
		// application class.
		return 100d;
	}

	@Transient
	private double getVeilLuminanceContrast() {
		// Lmax/Ls. For example, 300 / 2.5 = 120 passes, while 300 / 3 = 100 fails because the
		// check uses <=.
		return this.getLuminanceMax().getCandelas() / this.getVeilLuminance().getCandelas();
	}

	@Transient
	private boolean isReferenceResultInTolerance() {
		final LuminanceValue referenceLmax = this.getConformanceTestEvaluationContext()
				.getReferenceLmax();
		final LuminanceValue referenceLs = this.getConformanceTestEvaluationContext()
				.getReferenceLs();

		// Both reference values are needed to form a reference contrast. If either is missing, the
		// comparison is skipped.
		if (referenceLmax == null || referenceLs == null) {
			return true; // no reference measurements exists. expected behavior
		}

		// For example, 250 / 2 = 125 gives an exclusive tolerance of ±37.5.
		final double referenceContrast = referenceLmax.getCandelas() / referenceLs.getCandelas();
		final double currentContrast = this.getVeilLuminanceContrast();

		if (Math.abs(currentContrast - referenceContrast) < (0.3 * referenceContrast)) {
			return true;
		}

		return false;
	}
}
