package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestReportData;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;
import java.util.Iterator;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * {@link ConformanceTestReportData} type that should be created for DIN acceptance tests.
 */
@Entity
public class DinAcceptanceTestReportData extends ConformanceTestReportData
{
    /**
     * Persisted as a report of type DIN_ACCEPTANCE_TEST. The report's own device reads job data
     * from this report, and any other device reads it from the matching replacement measurements.
     */
    private static final long    serialVersionUID = 1L;

    /**
     * @deprecated used to create instances by the persistence framework
     */
    @Deprecated
    public DinAcceptanceTestReportData()
    {
    }

    /**
     * Creates an instance of this class.
     * 
     * @param monitorInfo
     *            see {@link ConformanceTestReportData#ConformanceTestReportData(MonitorInfo,
     *            MeasurementDeviceInfo, QualityDataType)}
     * @param measurementDeviceInfo see above
     */
    public DinAcceptanceTestReportData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo)
    {
        super(monitorInfo, measurementDeviceInfo, QualityDataType.DIN_ACCEPTANCE_TEST);
    }

    /**
     * Searches the maximum contrast job data result for a specific measurement device.
     */
    @Transient
    public final DinMaxContrastJobData getMaxContrastJobData(final MeasurementDeviceInfo measurementDeviceInfo)
    {
        // The report's own device reads the job data stored directly in this report. Any other
        // device must match one of the replacement measurements.
        if (getMeasurementDeviceInfo().equals(measurementDeviceInfo))
        {
            return (DinMaxContrastJobData) find(DinJobIdent.MEASURE_MAX_CONTRAST);
        }
        final ReplacementMeasurements repl = getReplacementMeasurements(measurementDeviceInfo);
        if (repl == null)
        {
            // With assertions enabled, an unknown device stops here. Without them it yields null,
            // and the constancy report's evaluation context checks for that.
            assert false : "ReplacementMeasurements not found";
            return null;
        }
        else
        {
            return repl.getMaxContrastJobData();
        }
    }

    /**
     * Gets the Veil luminance job data for a specific measurement device.
     */
    @Transient
    public final DinVeilLuminanceJobData getVeilLuminanceJobData(final MeasurementDeviceInfo measurementDeviceInfo)
    {
        if (getMeasurementDeviceInfo().equals(measurementDeviceInfo))
        {
            return (DinVeilLuminanceJobData) find(DinJobIdent.MEASURE_VEIL_LUMINANCE);
        }
        final ReplacementMeasurements repl = getReplacementMeasurements(measurementDeviceInfo);
        if (repl == null)
        {
            // Unlike the max contrast lookup, an unknown device yields null without an assertion.
            return null;
        }
        else
        {
            return repl.getVeilLuminanceJobData();
        }
    }

    /**
     * Gets the results of the replacement measurements job of this report.
     */
    @Transient
    public final Collection<ReplacementMeasurements> getReplacementMeasurementList()
    {
        // The cast requires the REFERENCE_MEASUREMENTS job to hold a
        // ReplacementMeasurementDeviceJobData.
        final ReplacementMeasurementDeviceJobData reportData = (ReplacementMeasurementDeviceJobData)find(DinJobIdent.REFERENCE_MEASUREMENTS);
        return reportData.getReplacementMeasurementsList();
    }

    /**
     * Gets the job data item for 'measure luminance uniformity'.
     */
    @Transient
    public final DinLuminanceUniformityJobData getUniformityJobData(final MeasurementDeviceInfo measurementDeviceInfo)
    {
        if (getMeasurementDeviceInfo().equals(measurementDeviceInfo))
        {
            return (DinLuminanceUniformityJobData) find(DinJobIdent.MEASURE_LUMINANCE_UNIFORMITY);
        }
        final ReplacementMeasurements repl = getReplacementMeasurements(measurementDeviceInfo);
        // Precondition: the device is either this report's own device or one of its replacement
        // devices.
        assert repl != null : "ReplacementMeasurements not found";
        return repl.getLuminanceUniformityJobData();
    }

    /**
     * Tests if a measurement device is compatible with the quality data object.
     * 
     * @throws ResourceException
     */
    @Transient
    public final boolean isCompatibleWith(final MeasurementDeviceInfo measurementDeviceInfo) throws ResourceException
    {
        // first test whether the device used for this job can be used
        if (getMeasurementDeviceInfo().equals(measurementDeviceInfo))
        {
            return true;
        }
        // lets see if we can use one of the replacement devices
        if (getReplacementMeasurements(measurementDeviceInfo) != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Linear search that rebuilds the list on every call. The first replacement with an equal
     * device wins, so later duplicates are never returned, and an empty list gives null.
     */
    @Transient
    private ReplacementMeasurements getReplacementMeasurements(final MeasurementDeviceInfo measurementDeviceInfo)
    {
        final Iterator<ReplacementMeasurements> iter = getReplacementMeasurementList().iterator();
        while (iter.hasNext())
        {
            final ReplacementMeasurements repl = iter.next();
            if (repl.getMeasurementDeviceInfo().equals(measurementDeviceInfo))
            {
                return repl;
            }
        }
        // if no replacement was found we return null
        return null;
    }

    /**
     * The acceptance context carries only the application class. Reference luminances are filled
     * in by constancy reports from this report.
     */
    @Override
    @Transient
    protected final ConformanceTestEvaluationContext createEvaluationContext()
    {
        return new ConformanceTestEvaluationContext(getMonitorApplicationClass());
    }
}
