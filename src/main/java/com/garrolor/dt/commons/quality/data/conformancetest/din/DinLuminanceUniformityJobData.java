/*
 * Holds the five luminance readings of a uniformity measurement, the center and four corners. Each
 * reading is an embedded LuminanceValue whose candelas, x and y fields map to their own column
 * names through attribute overrides. getResultValue compares each corner's relative deviation from
 * the center with a limit chosen by the monitor application class of the evaluation context.
 * getResultString reports the signed percentages and appends the limit when the job fails. Both
 * require all five readings and the evaluation context to be set before they are called.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobResultValue;

import java.util.Locale;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Job data for luminance uniformity measurements.
 */
@Entity
@Embeddable
public class DinLuminanceUniformityJobData extends DinConformanceTestJobData
{
    private static final long   serialVersionUID = 1L;

    // persistent fields
    private LuminanceValue      luminanceBottomLeft;
    private LuminanceValue      luminanceBottomRight;
    private LuminanceValue      luminanceCenter;
    private LuminanceValue      luminanceTopLeft;
    private LuminanceValue      luminanceTopRight;

    /**
     * Even the framework constructor assigns MEASURE_LUMINANCE_UNIFORMITY, so every instance
     * carries this job ident.
     */
    public DinLuminanceUniformityJobData()
    {
        super(DinJobIdent.MEASURE_LUMINANCE_UNIFORMITY);
    }

    /**
     * Gets the luminance measured at the bottom left side of the monitor.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "candelas", column = @Column(name = "BOTTOM_LEFT_LUM_CANDELAS")),
            @AttributeOverride(name = "x", column = @Column(name = "BOTTOM_LEFT_LUM_X")),
            @AttributeOverride(name = "y", column = @Column(name = "BOTTOM_LEFT_LUM_Y"))})
    public LuminanceValue getLuminanceBottomLeft()
    {
        return luminanceBottomLeft;
    }

    /**
     * Gets the luminance measured at the bottom right side of the monitor.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "candelas", column = @Column(name = "BOTTOM_RIGHT_LUM_CANDELAS")),
            @AttributeOverride(name = "x", column = @Column(name = "BOTTOM_RIGHT_LUM_X")),
            @AttributeOverride(name = "y", column = @Column(name = "BOTTOM_RIGHT_LUM_Y"))})
    public LuminanceValue getLuminanceBottomRight()
    {
        return luminanceBottomRight;
    }

    /**
     * Gets the luminance measured at the center of the monitor.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "candelas", column = @Column(name = "CENTER_LUM_CANDELAS")),
            @AttributeOverride(name = "x", column = @Column(name = "CENTER_LUM_X")),
            @AttributeOverride(name = "y", column = @Column(name = "CENTER_LUM_Y"))})
    public LuminanceValue getLuminanceCenter()
    {
        return luminanceCenter;
    }

    /**
     * Gets the luminance measured at the top left side of the monitor.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "candelas", column = @Column(name = "TOP_LEFT_LUM_CANDELAS")),
            @AttributeOverride(name = "x", column = @Column(name = "TOP_LEFT_LUM_X")),
            @AttributeOverride(name = "y", column = @Column(name = "TOP_LEFT_LUM_Y"))})
    public LuminanceValue getLuminanceTopLeft()
    {
        return luminanceTopLeft;
    }

    /**
     * Gets the luminance measured at the top right side of monitor.
     */
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "candelas", column = @Column(name = "TOP_RIGHT_LUM_CANDELAS")),
            @AttributeOverride(name = "x", column = @Column(name = "TOP_RIGHT_LUM_X")),
            @AttributeOverride(name = "y", column = @Column(name = "TOP_RIGHT_LUM_Y"))})
    public LuminanceValue getLuminanceTopRight()
    {
        return luminanceTopRight;
    }

    /**
     * MAMMOGRAPHY and DIN_A share a 15 percent limit by falling through; DIN_B allows 20 percent.
     * Any other application class trips the assertion when assertions are enabled.
     */
    @Transient
    private double getMaxAllowedDeviation(final ConformanceTestEvaluationContext evaluationContext)
    {
        switch (evaluationContext.getMonitorApplicationClass())
        {
            case MAMMOGRAPHY:
            case DIN_A:
                return 0.15;
            case DIN_B:
                return 0.20;
        }
        assert false : "unsupported application class " +  evaluationContext.getMonitorApplicationClass();
        return 15d;
    }

    @Override
    @Transient
    public final String getResultString(final Locale locale)
    {
        // Only the candelas are used; the x and y parts of each LuminanceValue play no role in the
        // result.
        final double lumC = getLuminanceCenter().getCandelas();
        final double lumTL = getLuminanceTopLeft().getCandelas();
        final double lumTR = getLuminanceTopRight().getCandelas();
        final double lumBL = getLuminanceBottomLeft().getCandelas();
        final double lumBR = getLuminanceBottomRight().getCandelas();

        String result;
        // Each corner is shown with its deviation from the center as a signed percentage: center
        // 200 and top left 170 give (170 - 200) / 200 * 100 = -15.0.
        result = MessageFormat.getMessage(locale, "dinconformanceTest.measureLuminanceUniformity.resultFormat",
                getResultValueString(locale), lumC, lumTL, (lumTL - lumC) / lumC * 100.0, lumTR, (lumTR - lumC) / lumC * 100.0, lumBL, (lumBL - lumC) / lumC * 100.0, lumBR,
                (lumBR - lumC) / lumC * 100.0);

        // getResultValue recomputes the verdict here, so the text and the result value always
        // agree for the same readings and context.
        if (getResultValue().equals(ConformanceTestJobResultValue.FAILED))
        {
            // The limit is shown as a percentage, so 0.15 becomes 15.0 for DIN_A.
            result += MessageFormat.getMessage(locale, "dinconformanceTest.measureLuminanceUniformity.deviationToBig", getMaxAllowedDeviation(getConformanceTestEvaluationContext())*100.0);
        }
        return result;
    }

    @Override
    @Transient
    public final ConformanceTestJobResultValue getResultValue()
    {
        // The context comes from the inherited getter and supplies the application class that
        // selects the limit.
        final ConformanceTestEvaluationContext evaluationContext = getConformanceTestEvaluationContext();
        final double lumC = getLuminanceCenter().getCandelas();
        final double lumTL = getLuminanceTopLeft().getCandelas();
        final double lumTR = getLuminanceTopRight().getCandelas();
        final double lumBL = getLuminanceBottomLeft().getCandelas();
        final double lumBR = getLuminanceBottomRight().getCandelas();

        // All four corners are checked against one limit; the first corner over it returns FAILED
        // and the remaining corners are not checked.
        final double maxDeviation = getMaxAllowedDeviation(evaluationContext);

        // The deviation is taken as an absolute fraction and must be strictly greater than the
        // limit to fail: with center 200, a corner at 160 gives 0.20, which fails under DIN_A
        // (0.15) but passes under DIN_B (0.20).
        if (Math.abs((lumTL - lumC) / lumC) > maxDeviation)
        {
            return ConformanceTestJobResultValue.FAILED;
        }
        if (Math.abs((lumTR - lumC) / lumC) > maxDeviation)
        {
            return ConformanceTestJobResultValue.FAILED;
        }
        if (Math.abs((lumBL - lumC) / lumC) > maxDeviation)
        {
            return ConformanceTestJobResultValue.FAILED;
        }
        if (Math.abs((lumBR - lumC) / lumC) > maxDeviation)
        {
            return ConformanceTestJobResultValue.FAILED;
        }
        // PASSED is returned only when none of the four corners exceeds the limit.
        return ConformanceTestJobResultValue.PASSED;
    }

    /**
     * @see #getLuminanceBottomLeft()
     * 
     * @param luminanceBottomLeft
     */
    public void setLuminanceBottomLeft(final LuminanceValue luminanceBottomLeft)
    {
        this.luminanceBottomLeft = luminanceBottomLeft;
    }

    /**
     * @see #getLuminanceBottomRight()
     * 
     * @param luminanceBottomRight
     */
    public void setLuminanceBottomRight(final LuminanceValue luminanceBottomRight)
    {
        this.luminanceBottomRight = luminanceBottomRight;
    }

    /**
     * @see #getLuminanceCenter()
     * 
     * @param luminanceCenter
     */
    public void setLuminanceCenter(final LuminanceValue luminanceCenter)
    {
        // Nothing is cached, so a new reading takes effect on the next call to getResultValue or
        // getResultString.
        this.luminanceCenter = luminanceCenter;
    }

    /**
     * @see #getLuminanceTopLeft()
     * 
     * @param luminanceTopLeft
     */
    public void setLuminanceTopLeft(final LuminanceValue luminanceTopLeft)
    {
        this.luminanceTopLeft = luminanceTopLeft;
    }

    /**
     * @see #getLuminanceTopRight()
     * 
     * @param luminanceTopRight
     */
    public void setLuminanceTopRight(final LuminanceValue luminanceTopRight)
    {
        this.luminanceTopRight = luminanceTopRight;
    }
}
