/*
 * Represents a DIN constancy test report that draws its thresholds from a linked acceptance test
 * report. The evaluation context built in createEvaluationContext takes the reference maximum and
 * minimum luminance and the veil luminance from the acceptance report's job data for this report's
 * measurement device. That device may be the acceptance device itself or one of its replacement
 * devices. getAdditionalDataList shows those referenced results, formatted in this report's
 * evaluation context. The reference must be set before either method runs, since both use it
 * without a null check.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.conformancetest.api.AdditionalReportData;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestReportData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

/**
 * {@link ConformanceTestReportData} type that should be created for DIN constancy tests.
 */
@Entity
public class DinConstancyTestReportData extends ConformanceTestReportData
{
    private static final long                               serialVersionUID = 1L;
    /**
     * Acceptance report this constancy test is measured against; it is mapped through its getter
     * as a required, eagerly fetched many-to-one relation.
     */
    private DinAcceptanceTestReportData referencedAcceptanceTestReportData;

    /**
     * see {@link ConformanceTestReportData#ConformanceTestReportData(MonitorInfo,
     *      com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo, QualityDataType)}
     */
    public DinConstancyTestReportData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo)
    {
        super(monitorInfo, measurementDeviceInfo, QualityDataType.DIN_CONSTANCY_TEST);
    }

    /**
     * @deprecated used for framework purposes only.
     */
    @Deprecated
    public DinConstancyTestReportData()
    {
    }

    /**
     * Overrides the default getAdditionalDataList function and returns extended information according to the used measurement device.
     */
    @Override
    @Transient
    public List<AdditionalReportData> getAdditionalDataList(final Locale locale)
    {
        final List<AdditionalReportData> resultList = new ArrayList<AdditionalReportData>();
        final AdditionalReportData data = new AdditionalReportData();

        data.setHeader(MessageFormat.getMessage(locale, "conformancetest.testReport.referencedAcceptanceTestMeasurements"));
        // Looks up the job for this report's device: the acceptance report's own job if the device
        // matches, otherwise the matching replacement device's job, or null (after an assertion)
        // if the device is neither.
        final DinMaxContrastJobData referencedMaxContrastJobData = getReferencedAcceptanceTestReportData().getMaxContrastJobData(getMeasurementDeviceInfo());
        if (referencedMaxContrastJobData != null){
            // the referenced job data is evaluated in the context of this report
            referencedMaxContrastJobData.setConformanceTestEvaluationContext(getConformanceTestEvaluationContext());
            // The context is set on the referenced job object itself, so it stays set on that
            // object after this call.
            data.addValue(referencedMaxContrastJobData.getJobName(), referencedMaxContrastJobData.getResultString(locale));
        }
        // Checks this report's own jobs, not the acceptance report's, so referenced veil luminance
        // is listed only when this constancy test includes a veil luminance job.
        if (containsVeilLuminanceData()){
            final DinVeilLuminanceJobData referencedVeilLuminanceJobData = getReferencedAcceptanceTestReportData().getVeilLuminanceJobData(getMeasurementDeviceInfo());
            if (referencedVeilLuminanceJobData != null){
                // the referenced job data is evaluated in the context of this report
                referencedVeilLuminanceJobData.setConformanceTestEvaluationContext(getConformanceTestEvaluationContext());
                data.addValue(referencedVeilLuminanceJobData.getJobName(), referencedVeilLuminanceJobData.getResultString(locale));
            }
        }
        resultList.add(data);
        return resultList;
    }

    /**
     * Scans the job list in order and stops at the first veil luminance job; an empty list returns
     * false. Each element is cast to ConformanceTestJobData before the type check.
     */
    private boolean containsVeilLuminanceData(){
        final Iterator<?> iterator = getJobDataList().iterator();
        while (iterator.hasNext()){
            final ConformanceTestJobData job = (ConformanceTestJobData) iterator.next();
            if (job instanceof DinVeilLuminanceJobData)
                return true;
        }
        
        return false;
    }

    /**
     * Referenced acceptance test. Used to get the threshold values for this constancy test.
     */
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    public DinAcceptanceTestReportData getReferencedAcceptanceTestReportData()
    {
        return referencedAcceptanceTestReportData;
    }

    /**
     * @see #getReferencedAcceptanceTestReportData()
     * 
     * @param referencedAcceptanceTestReportData
     */
    public void setReferencedAcceptanceTestReportData(final DinAcceptanceTestReportData referencedAcceptanceTestReportData)
    {
        this.referencedAcceptanceTestReportData = referencedAcceptanceTestReportData;
        // Copies the acceptance report's miscellaneous data only when none is set yet, so existing
        // data is kept; the argument must therefore be non-null whenever miscellaneous data is
        // unset.
        if (!isMiscellaneousDataSet())
        {
            setMiscellaneousData(referencedAcceptanceTestReportData.getMiscellaneousData());
        }
    }

    @Override
    @Transient
    protected final ConformanceTestEvaluationContext createEvaluationContext()
    {
        // The context starts with this report's application class; reference values are added only
        // where the acceptance report has matching job data for this device.
        final ConformanceTestEvaluationContext ec = new ConformanceTestEvaluationContext(getMonitorApplicationClass());
        final DinAcceptanceTestReportData referenceData = getReferencedAcceptanceTestReportData();
        final DinMaxContrastJobData maxContrastJobData = referenceData.getMaxContrastJobData(getMeasurementDeviceInfo());
        if (maxContrastJobData != null)
        {
            // Lmax and Lmin both come from the same max contrast job, so they are set together or
            // not at all.
            ec.setReferenceLmax(maxContrastJobData.getLuminanceMax());
            ec.setReferenceLmin(maxContrastJobData.getLuminanceMin());
        }
        // A missing veil luminance job leaves the reference veil luminance unset, and this lookup
        // returns null without an assertion, unlike the max contrast lookup above.
        final DinVeilLuminanceJobData veilLuminanceJobData = referenceData.getVeilLuminanceJobData(getMeasurementDeviceInfo());
        if (veilLuminanceJobData != null)
        {
            ec.setReferenceLs(veilLuminanceJobData.getVeilLuminance());
        }
        return ec;
    }
}
