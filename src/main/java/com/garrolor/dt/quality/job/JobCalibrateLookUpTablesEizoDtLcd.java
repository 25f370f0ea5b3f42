/*
 * Builds and runs the sub-job chains that calibrate an EizoDtLcd's look-up tables: one chain per
 * enabled LUT setting and colour gamut, each filling its own LutQualityData. A chain clears the
 * LUT lock and may align the gamma model's target chromaticity with the panel's native white. It
 * then calibrates the front LUT, calibrates and measures the backlight, optionally checks the
 * display response, saves luminance values and reads a present front sensor. The overridden
 * initSubJobs queues the chains on this job and registers their data in getCalibrationData(). The
 * static create instead returns them as a list and passes each data object to a consumer.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.lang.ThrowingSupplier;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.BacklightState;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorDataState;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LutMetaInformationData;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelFactory;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.JobCalibrateFrontLUT;
import com.garrolor.dt.quality.api.QualityCallable;
import com.garrolor.dt.quality.api.QualityResultCallable;
import com.garrolor.dt.quality.api.SimpleQualityCallable;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.function.Consumer;

public class JobCalibrateLookUpTablesEizoDtLcd extends AbstractJobCalibrateLookUpTables<EizoDtLcd> {

    /**
     * Read only while the instance chain is built, in initSubJobs and its
     * isEnabledGammaModelNeeded, so changing it afterwards does not alter sub-jobs already queued.
     * When false, a present front sensor is marked POSTPONED instead of being measured, and the
     * sensor alone no longer forces the gamma-model enable step.
     */
    private boolean frontSensorCalibrationEnabled = true;
    /**
     * Optional. When non-null, the instance path replaces each cloned setting's gamma model
     * setting with the adapted one before the gamma model data is built from it. The static create
     * path ignores this field and uses its metaInfo parameter instead.
     */
    private LutMetaInformationData lutMetaInformationData;

    public JobCalibrateLookUpTablesEizoDtLcd(final EizoDtLcd monitor,
            final PatternGenerator patternGenerator,
            final MeasurementDevice measurementDevice,
            final ProgressListener progressListener,
            final CalibrationSetting calibrationSetting,
            final CalibrationData calibrationData) {
        super(monitor, patternGenerator, measurementDevice, progressListener, calibrationSetting, calibrationData);
    }

    /**
     * The job built here has null calibration data and serves only as a builder. The returned
     * callables are not queued on it, and calData is passed explicitly to the private initSubJobs.
     * Each LutQualityData reaches lutDataConsumer while the list is being built, before any
     * callable has run, so the consumer receives it still unfilled.
     */
    public static Collection<QualityCallable<?>> create(final EizoDtLcd monitor,
            final PatternGenerator patGen,
            final MeasurementDevice measDev,
            final CalibrationSetting calibrateSettings,
            final CalibrationData calData,
            final LutMetaInformationData metaInfo,
            final Consumer<LutQualityData> lutDataConsumer,
            final ProgressListener progressListener)
            throws IOException {
        final JobCalibrateLookUpTablesEizoDtLcd job = new JobCalibrateLookUpTablesEizoDtLcd(
                monitor, patGen, measDev, progressListener, calibrateSettings, null);
        return job.initSubJobs(
                monitor,
                patGen,
                measDev,
                calibrateSettings,
                calData,
                metaInfo,
                lutDataConsumer);
    }

    public final boolean isFrontSensorCalibrationEnabled() {
        return frontSensorCalibrationEnabled;
    }

    public final LutMetaInformationData getLutMetaInformationData() {
        return lutMetaInformationData;
    }

    /**
     * The container itself needs neither device; the sub-jobs it queues get the pattern generator
     * and measurement device from the getters.
     */
    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    }

    public final void setFrontSensorCalibrationEnabled(final boolean frontSensorCalibrationEnabled) {
        this.frontSensorCalibrationEnabled = frontSensorCalibrationEnabled;
    }

    public final void setLutMetaInformationData(final LutMetaInformationData lutMetaInformationData) {
        this.lutMetaInformationData = lutMetaInformationData;
    }

    /**
     * All work happens in the sub-jobs queued by initSubJobs; the job itself yields no result.
     */
    @Override
    protected final Void doCall0() throws Exception {
        runSubJobs();
        return null;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        return 0;
    }

    /**
     * Each enabled setting and each gamut gets a fresh clone and a fresh LutQualityData, so 2
     * enabled settings and 3 gamuts give 6 independent chains and 6 entries in the calibration
     * data. Disabled settings and an empty gamut collection add nothing. Every data object is
     * registered before its sub-jobs run and is filled in place by their listeners.
     */
    @Override
    protected final void initSubJobs() throws ResourceException {
        final Collection<LutCalibrationSetting> lutCalibrationSettings = getCalibrationSetting().getLutCalibrationSettings();
        if (lutCalibrationSettings != null && !lutCalibrationSettings.isEmpty()) {
            final CalibrationSetting calibrationSetting = getCalibrationSetting();
            for (final LutCalibrationSetting s : lutCalibrationSettings) {
                if (!s.isEnabled()) {
                    continue;
                }
                final Collection<ColorGamut> colorGamuts = calibrationSetting.getColorGamuts();
                for (final ColorGamut colorGamut : colorGamuts) {
                    // Each gamut works on its own copy of the setting, so replacing the copy's
                    // gamma model setting below leaves s unchanged for the next gamut.
                    final LutCalibrationSetting lutCalibrationSetting = s.clone();

                    // The first step of every chain is a JobSetLockLut with false for this LUT,
                    // ahead of every step that writes the LUT.
                    addSubJob(new JobSetLockLut(getMonitor(),
                            LutAccessHelper.getLutIdentifier(getMonitor(), lutCalibrationSetting.getLutNumber()), false));

                    // LutCalibrationData
                    final LutQualityData lutCalibrationData = new LutQualityData(lutCalibrationSetting.getLutNumber());

                    // The adapted gamma model setting is written back into this gamut's copy of the setting, so
                    // every later getGammaModelSetting call sees it, including the one in the
                    // deferred colour adaptation.
                    if (lutMetaInformationData != null) {
                        final GammaModelSetting gammaModelSetting = lutMetaInformationData
                                .createAdaptedGammaModelSetting(
                                        lutCalibrationSetting.getGammaModelSetting());
                        lutCalibrationSetting.setGammaModelSetting(gammaModelSetting);
                    }
                    // Read after the optional write-back, so the gamma model data starts from the
                    // adapted setting.
                    final GammaModelSetting gammaModelSetting = lutCalibrationSetting.getGammaModelSetting();
                    final GammaModelData gammaModelData = new GammaModelData(gammaModelSetting);
                    lutCalibrationData.setGammaModelData(gammaModelData);
                    lutCalibrationData.setBacklightRegulationEnabled(lutCalibrationSetting.isBacklightRegulationEnabled());
                    lutCalibrationData.setLuminanceCorrectionState(lutCalibrationSetting.getLuminanceCorrectionState());

                    // Deferred to run time because adaptColorValues queries the monitor's display
                    // response. Any exception it throws, including its IOException, is rethrown as
                    // IllegalStateException.
                    addSubJob(new SimpleQualityCallable(getMonitor(),
                            m -> {
                                try {
                                    adaptColorValues(getMonitor(),
                                            lutCalibrationSetting.getGammaModelSetting(),
                                            gammaModelData);
                                }
                                catch (final Exception e) {
                                    throw new IllegalStateException(e);
                                }
                                return null;
                            }));

                    // The gamma model is created now from gammaModelData, whereas the display
                    // response is only looked up when the supplier is called. Each calibrated (i,
                    // c) pair is stored into lutCalibrationData through putFrontLUT.
                    addSubJob(new JobCalibrateFrontLUT(getMonitor(),
                            new GammaModelFactory().createGammaModel(gammaModelData),
                            displayResponseSupplier(
                                    getCalibrationData(),
                                    colorGamut,
                                    lutCalibrationSetting.getLuminanceCorrectionState()),
                            (i, c) -> lutCalibrationData.putFrontLUT(i, c)));

                    // Queued only under the conditions in isEnabledGammaModelNeeded, which match
                    // the optional display-response check and front-sensor measurement queued
                    // further down.
                    if (isEnabledGammaModelNeeded(lutCalibrationSetting)) {
                        addSubJob(new JobEnableGammaModel(getMonitor(),
                                getPatternGenerator(),
                                lutCalibrationData.getGammaModelData(),
                                lutCalibrationData.getLuminanceCorrectionState()));
                    }

                    addSubJob(createJobCalibrateBacklightBrightness(lutCalibrationSetting, lutCalibrationData));

                    // A separate measurement, taken after brightness calibration, hands the
                    // resulting backlight state to lutCalibrationData through its apply method.
                    addSubJob(new QualityResultCallable<>(getMonitor(),
                            new JobMeasureBacklightState(getMonitor(), null),
                            new ResultListener<BacklightState>() {
                                @Override
                                public void applyResult(final BacklightState result) throws Exception {
                                    result.apply(lutCalibrationData);
                                }
                            }));

                    if (lutCalibrationSetting.isDisplayResponseFunctionCheckEnabled()) {
                        addSubJob(createJobMeasureDisplayResponseFunction(lutCalibrationData));
                    }

                    addSubJob(new JobSaveCurrentLumValues(getMonitor(), getPatternGenerator(), getMeasurementDevice(),
                            lutCalibrationData, lutCalibrationSetting));

                    // There are three outcomes. With no front sensor, the sensor state is left
                    // untouched. With a sensor whose calibration is disabled, the data is marked
                    // POSTPONED and nothing is queued. Otherwise the measurement job stores the
                    // sensor data and sets MEASURED once it reports a result.
                    if (this.getMonitor().getFrontSensor() != null) {
                        if (!isFrontSensorCalibrationEnabled()) {
                            LogHelper.info(this, "FrontSensor calibration disabled for %s", getMonitor());
                            lutCalibrationData.setInternalCalibrationSensorDataState(InternalCalibrationSensorDataState.POSTPONED);
                        }
                        else {
                            addSubJob(new JobMeasureFrontSensorValues(getMonitor(),
                                    false,
                                    new ResultListener<InternalCalibrationSensorData>() {
                                        @Override
                                        public void applyResult(final InternalCalibrationSensorData result) {
                                            lutCalibrationData.setInternalCalibrationSensorData(result);
                                            lutCalibrationData.setInternalCalibrationSensorDataState(
                                                    InternalCalibrationSensorDataState.MEASURED);
                                        }
                                    },
                                    getProgressSupport().asProgressListener()));
                        }
                    }
                    // Registered right away, before any sub-job has run; the listeners above fill
                    // it later.
                    getCalibrationData().addLutCalibrationData(lutCalibrationData);
                }
            }
        }
        else {
            // assert false fails only when assertions are enabled; otherwise the job is left
            // without sub-jobs and runs nothing.
            LogHelper.warn(this, "No lutCalibrationSettings to calibrate!");
            assert false;
        }
    }

    /**
     * The brightness result is applied to the same LutQualityData, and progress is reported
     * through this job's progress support.
     */
    private JobCalibrateBacklightBrightness createJobCalibrateBacklightBrightness(
            final LutCalibrationSetting lutCalibrationSetting,
            final LutQualityData lutCalibrationData) {
        return new JobCalibrateBacklightBrightness(
                getMonitor(),
                getPatternGenerator(),
                getMeasurementDevice(),
                lutCalibrationSetting,
                new ResultListener<BacklightState>() {
                    @Override
                    public void applyResult(final BacklightState result) throws Exception {
                        result.apply(lutCalibrationData);
                    }
                },
                getProgressSupport().asProgressListener());
    }

    /**
     * True if any of these holds: the display-response check is enabled; a front sensor is present
     * and its calibration is enabled; register fine adjustment is enabled. For example, no sensor,
     * check off and fine adjustment on gives true.
     */
    private boolean isEnabledGammaModelNeeded(final LutCalibrationSetting lutCalibrationSetting)
            throws ResourceException {
        if (lutCalibrationSetting.isDisplayResponseFunctionCheckEnabled()) {
            return true;
        }
        if (getMonitor().getFrontSensor() != null && isFrontSensorCalibrationEnabled()) {
            return true;
        }
        if (lutCalibrationSetting.isRegisterFineAdjustmentEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Builds the same per-setting, per-gamut chain as the override, but collects it into a list
     * and uses the explicit monitor, devices and calData. It differs in four ways. The lock is
     * cleared by writing false straight to the LUT's lock ReadWritable, which is skipped when that
     * is null. The display response supplier uses the original s's luminance correction state. The
     * brightness job gets no result listener. The front sensor is measured whenever it is present.
     */
    private Collection<QualityCallable<?>> initSubJobs(EizoDtLcd monitor,
            final PatternGenerator patGen,
            final MeasurementDevice measDev,
            final CalibrationSetting calibrationSetting,
            final CalibrationData calData,
            final LutMetaInformationData metaInfo,
            final Consumer<LutQualityData> lutDataConsumer) throws IOException {
        final Collection<QualityCallable<?>> list = new LinkedList<>();
        final Collection<LutCalibrationSetting> lutScs = calibrationSetting.getLutCalibrationSettings();
        if (lutScs != null && !lutScs.isEmpty()) {
            for (final LutCalibrationSetting s : lutScs) {
                if (!s.isEnabled()) {
                    continue;
                }
                final Collection<ColorGamut> colorGamuts = calibrationSetting.getColorGamuts();
                for (final ColorGamut colorGamut : colorGamuts) {
                    final LutCalibrationSetting lutCalibrationSetting = s.clone();

                    final LutIdentifier lutIdentifier = monitor.getLutHandler().getLutIdentifier(lutCalibrationSetting.getLutNumber());
                    final ReadWritable<Boolean, Void> lockReadWritable = lutIdentifier.getLockReadWritable();
                    if (lockReadWritable != null) {
                        list.add(new SimpleQualityCallable(monitor, m -> {
                            try {
                                // Failures are only printed, so a failed lock write does not stop
                                // the later steps.
                                lockReadWritable.write(null, Boolean.FALSE);
                            }
                            catch (final Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }));
                    }

                    // LutCalibrationData
                    final LutQualityData lutCalibrationData = new LutQualityData(lutCalibrationSetting.getLutNumber());

                    if (metaInfo != null) {
                        final GammaModelSetting gammaModelSetting = metaInfo
                                .createAdaptedGammaModelSetting(
                                        lutCalibrationSetting.getGammaModelSetting());
                        lutCalibrationSetting.setGammaModelSetting(gammaModelSetting);
                    }
                    final GammaModelData gammaModelData = new GammaModelData(lutCalibrationSetting.getGammaModelSetting());
                    lutCalibrationData.setGammaModelData(gammaModelData);
                    lutCalibrationData.setBacklightRegulationEnabled(lutCalibrationSetting.isBacklightRegulationEnabled());
                    lutCalibrationData.setLuminanceCorrectionState(lutCalibrationSetting.getLuminanceCorrectionState());

                    list.add(new SimpleQualityCallable(monitor, m -> {
                        try {
                            adaptColorValues(monitor, lutCalibrationSetting.getGammaModelSetting(), gammaModelData);
                        }
                        catch (final Exception e) {
                            throw new IllegalStateException(e);
                        }
                        return null;
                    }));

                    list.add(new JobCalibrateFrontLUT(monitor,
                            new GammaModelFactory().createGammaModel(gammaModelData),
                            displayResponseSupplier(calData,
                                    colorGamut,
                                    s.getLuminanceCorrectionState()),
                            (i, c) -> lutCalibrationData.putFrontLUT(i, c)));

                    if (isEnabledGammaModelNeeded(monitor, lutCalibrationSetting)) {
                        list.add(new JobEnableGammaModel(monitor, patGen,
                                gammaModelData,
                                lutCalibrationData.getLuminanceCorrectionState()));
                    }

                    list.add(new JobCalibrateBacklightBrightness(monitor, patGen, measDev, lutCalibrationSetting, null));

                    list.add(new QualityResultCallable<>(monitor,
                            new JobMeasureBacklightState(monitor, null),
                            new ResultListener<BacklightState>() {
                                @Override
                                public void applyResult(final BacklightState result) throws Exception {
                                    result.apply(lutCalibrationData);
                                }
                            }));

                    if (lutCalibrationSetting.isDisplayResponseFunctionCheckEnabled()) {
                        list.add(createJobMeasureDisplayResponseFunction(lutCalibrationData));
                    }

                    list.add(new JobSaveCurrentLumValues(monitor, patGen, measDev, lutCalibrationData, lutCalibrationSetting));

                    if (monitor.getFrontSensor() != null) {
                        list.add(new QualityResultCallable<>(monitor,
                                new JobMeasureFrontSensorValues(monitor, false, null),
                                new ResultListener<InternalCalibrationSensorData>() {
                                    @Override
                                    public void applyResult(final InternalCalibrationSensorData result)
                                            throws Exception {
                                        lutCalibrationData.setInternalCalibrationSensorData(result);
                                        lutCalibrationData.setInternalCalibrationSensorDataState(
                                                InternalCalibrationSensorDataState.MEASURED);
                                    }
                                }));
                    }
                    // Handed out before any listed callable runs; the listeners above fill it in
                    // place afterwards.
                    lutDataConsumer.accept(lutCalibrationData);
                }
            }
        }
        else {
            // Reports the empty case; the method then returns the empty list.
            LogHelper.assertFalse(this, "No lutCalibrationSettings to calibrate!");
        }
        return list;
    }

    /**
     * The lookup runs each time the supplier is called, not when it is built. The gamut-specific
     * response in calData takes precedence; only when that is null is the natural response for the
     * given luminance correction state used.
     */
    private ThrowingSupplier<DisplayResponseFunction> displayResponseSupplier(final CalibrationData calData,
            final ColorGamut colorGamut,
            final LuminanceCorrectionState luminanceCorrectionState) {
        return () -> {
            final DisplayResponseFunction colorGamutDisplayResponse = calData.getColorGamutDisplayResponse(colorGamut);
            return (colorGamutDisplayResponse != null) ? colorGamutDisplayResponse
                    : calData.getNaturalResponseFunction(luminanceCorrectionState);
        };
    }

    /**
     * Acts only when colour calibration and natural colour point are both enabled. It reads the
     * monitor's display response with luminance correction disabled, at relative driving level
     * 100.0, and takes that luminance's chromaticity. Both the setting's and the data's target
     * maximum luminance keep their candelas but take that x and y. For example, a 300 cd target
     * with a measured point of x 0.31, y 0.33 becomes 300 cd at (0.31, 0.33). A FunctionException
     * from the lookup is rethrown as IOException.
     */
    private void adaptColorValues(final EizoDtLcd monitor,
            final GammaModelSetting gammaModeSetting,
            final GammaModelData gammaModelData) throws IOException {
        if (gammaModelData.isColorCalibrationEnabled() && gammaModelData.isNaturalColorPointEnabled()) {
            final DisplayResponseFunction drf = monitor.getDisplayResponseFunction(LuminanceCorrectionState.DISABLED);
            try {
                final LuminanceValue luminance = drf.getLuminaceForRelativeDrivingLevel(100.0);
                final double x = luminance.getX();
                final double y = luminance.getY();
                gammaModeSetting.setTargetMaxLuminance(
                        new LuminanceValue(gammaModeSetting.getTargetMaxLuminance().getCandelas(), x, y));
                gammaModelData.setTargetMaxLuminance(
                        new LuminanceValue(gammaModelData.getTargetMaxLuminance().getCandelas(), x, y));
            }
            catch (final FunctionException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * True if the display-response check or register fine adjustment is enabled, or the monitor
     * has any front sensor. frontSensorCalibrationEnabled is not consulted here.
     */
    private boolean isEnabledGammaModelNeeded(EizoDtLcd monitor, final LutCalibrationSetting lutCalibrationSetting)
            throws IOException {
        if (lutCalibrationSetting.isDisplayResponseFunctionCheckEnabled() || monitor.getFrontSensor() != null
                || lutCalibrationSetting.isRegisterFineAdjustmentEnabled()) {
            return true;
        }
        return false;
    }

}
