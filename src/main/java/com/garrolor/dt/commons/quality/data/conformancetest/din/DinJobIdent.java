/*
 * Lists the DIN conformance test job kinds, each pairing a job id string with the dialog type used
 * to run it. DinConformanceTestJobData names this enum as its job ident class. The DIN report
 * classes look up their job data by constant, for example MEASURE_MAX_CONTRAST or
 * REFERENCE_MEASUREMENTS.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestDialogType;
import com.garrolor.dt.commons.quality.data.conformancetest.api.DialogType;
import com.garrolor.dt.commons.quality.data.conformancetest.api.JobIdent;

/**
 * An enumeration of all ident values used for DIN conformance test jobs.
 */
public enum DinJobIdent implements JobIdent
{
    /**
     * Visual inspection jobs mostly use the simple test pattern dialog; the flashable dialog is
     * used only by GEOMETRY_BORDER_PATTERN_VISIBLE, GRAYVALUE_GRADUATION and the four horizontal
     * and vertical resolution jobs.
     */
    ARTIFACTS_ECHOES("artifactsEchoes", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    ARTIFACTS_FLICKER("artifactsFlicker", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    ARTIFACTS_GHOST_IMAGES("artifactsGhostImages", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    ARTIFACTS_PIXEL_ERRORS("artifactsPixelErrors", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    ARTIFACTS_RETRACE_LINES("artifactsRetraceLines", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    ARTIFACTS_SPOTS("artifactsSpots", ConformanceTestDialogType.SIMPLE_TESTPATTERN),

    CHECK_INSTALLATION("checkInstallation", ConformanceTestDialogType.SIMPLE_TESTPATTERN),

    COLOR_CONVERGENCE("colorConvergence", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    COLOR_HUE_ZONES("colorHueZones", ConformanceTestDialogType.SIMPLE_TESTPATTERN),

    GEOMETRY_BORDER_LENGTH("geometryBorderLength", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    GEOMETRY_BORDER_PATTERN_VISIBLE("geometryBorderPatternVisible", ConformanceTestDialogType.FLASHABLE_TESTPATTERN),
    GEOMETRY_CIRCLE("geometryCircle", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    GEOMETRY_COMPLETELY_VISIBLE("geometryCompletelyVisible", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    GEOMETRY_CORNERS("geometryCorners", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    GEOMETRY_SHIFT("geometryShift", ConformanceTestDialogType.SIMPLE_TESTPATTERN),

    GRAYVALUE_GRADUATION("grayvalueGraduation", ConformanceTestDialogType.FLASHABLE_TESTPATTERN),

    IMAGE_MOVEMENTS("imageMovements", ConformanceTestDialogType.SIMPLE_TESTPATTERN),

    /**
     * Each measurement job has a dialog type of its own; the acceptance report fetches these three
     * jobs by constant when asked for its own measurement device.
     */
    MEASURE_LUMINANCE_UNIFORMITY("measureLuminanceUniformity", ConformanceTestDialogType.LUMINANCE_UNIFORMITY_MEASUREMENT), 
    MEASURE_MAX_CONTRAST("measureMaxContrast", ConformanceTestDialogType.MAXIMUM_CONTRAST_MEASUREMENT),
    /**
     * The id string does not follow the constant name, so getJobId returns veilLuminance here
     * rather than an id with the measure prefix.
     */
    MEASURE_VEIL_LUMINANCE("veilLuminance", ConformanceTestDialogType.VEIL_LUMINANCE_MEASUREMENT),
    MOVEMENTS_WITHIN_IMAGE("movementsWithinImage", ConformanceTestDialogType.SIMPLE_TESTPATTERN),

    REFERENCE_IMAGE("referenceImage",  ConformanceTestDialogType.USERDEFINED_IMAGE),
    /**
     * The acceptance report reads this job's data to get the replacement devices and their
     * measurements.
     */
    REFERENCE_MEASUREMENTS("referenceMeasurements",  ConformanceTestDialogType.REFERENCE_MEASUREMENTS),

    RESOLUTION_HORIZONTAL_100("resolutionHorizontal100", ConformanceTestDialogType.FLASHABLE_TESTPATTERN),
    RESOLUTION_HORIZONTAL_25("resolutionHorizontal25", ConformanceTestDialogType.FLASHABLE_TESTPATTERN),
    RESOLUTION_ROW_DISTANCE("resolutionRowDistance", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    RESOLUTION_VERTICAL_100("resolutionVertical100", ConformanceTestDialogType.FLASHABLE_TESTPATTERN),
    RESOLUTION_VERTICAL_25("resolutionVertical25", ConformanceTestDialogType.FLASHABLE_TESTPATTERN),

    TIME_DEPENDANT_MOVEMENTS("timeDependantMovements", ConformanceTestDialogType.SIMPLE_TESTPATTERN),
    ;
    private DialogType dialogType;
    private String     jobId;

    /**
     * Both values are fixed per constant and are only read through the two getters.
     */
    DinJobIdent(final String jobId, final DialogType dialogType)
    {
        this.dialogType = dialogType;
        this.jobId = jobId;
    }

    @Override
    public DialogType getDialogType()
    {
        return dialogType;
    }

    @Override
    public String getJobId()
    {
        return jobId;
    }
}
