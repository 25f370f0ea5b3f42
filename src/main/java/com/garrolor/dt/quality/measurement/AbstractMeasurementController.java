package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.concurrent.ExecutorServiceBean;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceWithTrigger;
import com.garrolor.dt.mdev.api.StationaryMeasurementDevice;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.testpattern.AdaptableMeasurementPattern;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The Class AbstractMeasurementController.
 */
public abstract class AbstractMeasurementController implements MeasurementController {

    /**
     * The Class MeasurementCallable.
     */
    private class MeasurementCallable implements Callable<MeasureOutcome> {

        /** The poll timeout. */
        private boolean pollTimeout;

        /**
         * Instantiates a new measurement callable.
         */
        public MeasurementCallable() {
            super();
        }

        /**
         * @{ Overwrites Callable.
         */
        @Override
        public MeasureOutcome call() throws Exception {
            // triggered measure
            startTriggerThread();

            // poll triggered measure
            while (!isTriggerCallableDone() && !isTriggerCallableCanceled() && !isPollTimeout()) {
                // 75 / 3 is integer division, so the loop polls every 25 ms.
                ThreadHelper.uninterruptableSleep(75 / 3);
            }

            // A poll timeout ends the device's triggered mode and yields null, which
            // triggeredMeasurementPollAction reports as no outcome.
            if (isPollTimeout()) {
                cancelTriggerThread();
                return null;
            }

            // If cancelTriggerThread ran during the loop, this returns null without calling the
            // callback.
            if (isTriggerCallableCanceled()) {
                return null;
            }

            assert isTriggerCallableDone();
            // The future is already done, so this does not block. A device failure is rethrown as
            // ExecutionException and ends call(). The luminance value is discarded; the callback
            // takes its own measurement.
            getBlockingResult();
            cancelTriggerThread();

            // care for response of measurement(successful, wrong position,..)
            MeasureOutcome measurementOutcome = getMeasurementCallback().doMeasure();

            return measurementOutcome;
        }

        /**
         * Checks if is poll timeout.
         * 
         * @return true, if is poll timeout
         */
        public boolean isPollTimeout() {

            // The timeout latches: once true, it stays true for this callable and is logged only
            // once. It fires when no poll has refreshed the timestamp for more than 10000 ms.
            if (!this.pollTimeout
                && (System.currentTimeMillis() > getTriggeredMeasurementPollTimestamp() + TRIGGERED_MEASUREMENT_POLL_TIMEOUT)) {
                LogHelper.info(this, "Measurement device has not been polled for %s seconds!!",
                        (System.currentTimeMillis() - getTriggeredMeasurementPollTimestamp()) / 1000);
                this.pollTimeout = true;
            }
            return this.pollTimeout;
        }
    }

    /**
     * The Class TriggerCallable.
     */
    private static class TriggerCallable implements Callable<LuminanceValue> {

        /** The measurement device with trigger. */
        private final MeasurementDeviceWithTrigger measurementDeviceWithTrigger;

        /** The running. */
        private boolean running;

        /**
         * Instantiates a new trigger callable.
         * 
         * @param measurementDeviceWithTrigger
         *            the measurement device with trigger
         */
        public TriggerCallable(final MeasurementDeviceWithTrigger measurementDeviceWithTrigger) {
            super();
            this.measurementDeviceWithTrigger = measurementDeviceWithTrigger;
        }

        /**
         * @{ Overwrites Callable
         */
        @Override
        public final LuminanceValue call() throws ResourceException {
            // While this flag is true, forceResult waits. It is cleared even when measureTriggered
            // throws.
            this.running = true;
            try {
                return this.measurementDeviceWithTrigger.measureTriggered();
            } finally {
                this.running = false;
            }
        }

        /**
         * Force result.
         */
        public final void forceResult() {
            // forceResult asks the device to finish, then waits in 10 ms steps until call() has
            // left measureTriggered, then 50 ms more. If call() is not running, it returns after
            // 50 ms.
            this.measurementDeviceWithTrigger.finishTriggeredMeasurement();
            while (this.running) {
                ThreadHelper.uninterruptableSleep(10);
            }
            ThreadHelper.uninterruptableSleep(50);
        }
    }

    /**
     * The TRIGGERED_MEASUREMENT_POLL_TIMEOUT in ms.
     */
    private static final long TRIGGERED_MEASUREMENT_POLL_TIMEOUT = 10000;

    /** The measurement callback. */
    private final MeasurementCallback measurementCallback;;

    /** The measurement device. */
    private final MeasurementDevice measurementDevice;

    /** The pattern generator. */
    private final PatternGenerator patternGenerator;

    /** The trigger callable. */
    private TriggerCallable triggerCallable;

    /** The trigger callable canceled. */
    private boolean triggerCallableCanceled;

    /** The trigger callable future. */
    private Future<LuminanceValue> triggerCallableFuture;

    /** The triggered measurement future. */
    private Future<MeasureOutcome> triggeredMeasurementFuture;

    /** The triggered measurement poll timestamp. */
    private long triggeredMeasurementPollTimestamp;

    /** The wrong position detected. */
    private boolean wrongPositionDetected;

    /**
     * Instantiates a new abstract measurement controller.
     * 
     * @param measurementCallback
     *            the measurement callback
     * @param measurementDevice
     *            the measurement device
     * @param patternGenerator
     *            the pattern generator
     */
    public AbstractMeasurementController(final MeasurementCallback measurementCallback,
            final MeasurementDevice measurementDevice, final PatternGenerator patternGenerator) {
        super();
        this.measurementDevice = measurementDevice;
        this.measurementCallback = measurementCallback;
        this.patternGenerator = patternGenerator;
    }

    /**
     * @{ Overwrites MeasurementController
     */
    @Override
    public final void cancelTriggerThread() {
        // The flag is set first, so the polling loop sees the cancellation even when no triggered
        // measurement is active.
        this.triggerCallableCanceled = true;
        // if triggerCallable active terminate it
        if (isTriggeredMeasurementActive()) {
            getTriggerCallable().forceResult();
        }
    }

    @Override
    public final boolean checkCorrectPosition(final LuminanceValue measuredValue,
            final AdaptableMeasurementPattern measurementPattern) throws ResourceException {
        // The flag is reset before checking, so an exception during the check leaves it false.
        setWrongPositionDetected(false);
        /*
         * record a second measurement with adapted measurement value for
         * position check
         */
        ColorValue previousColorValue = measurementPattern.getMeasurementSquareColor();
        // A clone is used so the caller's pattern keeps its square color. If the position is
        // correct, the check pattern stays on screen.
        AdaptableMeasurementPattern localPattern =
                (AdaptableMeasurementPattern) ((Testpattern) measurementPattern).clone();
        // Below 50 percent, the check uses WHITE and expects a brighter reading. At 50 and above,
        // it uses BLACK and expects a darker one.
        boolean isBrighterCheckValueNeeded = previousColorValue.getPercentalValue() < 50;
        ColorValue checkValue = isBrighterCheckValueNeeded ? ColorValue.WHITE : ColorValue.BLACK;
        localPattern.setMeasurementSquareColor(checkValue);
        getPatternGenerator().draw(localPattern);
        // There is a 100 ms pause between drawing the check pattern and measuring.
        ThreadHelper.uninterruptableSleep(100);
        LuminanceValue checkLuminanceValue = getMeasurementDevice().measure();
        // verify checkValues
        boolean positionIsCorrect = verifyPositionCheckValues(measuredValue,
                checkLuminanceValue, isBrighterCheckValueNeeded);
        setWrongPositionDetected(!positionIsCorrect);
        if (!positionIsCorrect) {
            /* re-set the measurement square */
            getPatternGenerator().draw(measurementPattern);
        }
        return positionIsCorrect;
    }

    public final LuminanceValue getBlockingResult() throws ExecutionException {
        // This returns null if startTriggerThread never ran. An interrupt is turned into an
        // unchecked CancellationException.
        if (this.triggerCallableFuture == null) {
            return null;
        }
        try {
            return this.triggerCallableFuture.get();
        } catch (InterruptedException ie) {
            throw new CancellationException("Thread was interrupted.");
        }
    }

    @Override
    public final boolean isStationaryMeasurementDevice() {
        return getMeasurementDevice() instanceof StationaryMeasurementDevice;
    }

    @Override
    public final boolean isTriggerCallableCanceled() {
        return this.triggerCallableCanceled;
    }

    public final boolean isTriggerCallableDone() {
        // Before startTriggerThread has submitted the trigger task the future is null, which counts
        // as not done.
        return (this.triggerCallableFuture != null) && this.triggerCallableFuture.isDone();
    }

    @Override
    public boolean isTriggeredMeasurementActive() {
        if (!isTriggeredMeasurementSupported()) {
            return false;
        }
        // Active means a MeasurementCallable has been submitted and has not completed.
        if ((getTriggeredMeasurementFuture() != null) && !getTriggeredMeasurementFuture().isDone()) {
            return true;
        }
        return false;
    }

    public boolean isTriggeredMeasurementSupported() {
        return getMeasurementDevice() instanceof MeasurementDeviceWithTrigger;
    }

    @Override
    public boolean isWrongPositionDetected() {
        return this.wrongPositionDetected;
    }

    @Override
    public String measure() throws ResourceException {
        MeasureOutcome measureOutcome = getMeasurementCallback().doMeasure();
        // The callback must return a non-null outcome. WRONG_POSITION switches the pattern
        // generator back to device placement.
        if (measureOutcome.equals(MeasureOutcome.WRONG_POSITION)) {
            getPatternGenerator().setMeasurementDevicePlacementActive(true);
        }

        return getOutcomeString(measureOutcome);
    }

    @Override
    public final void setWrongPositionDetected(final boolean wrongPositionDetected) {
        this.wrongPositionDetected = wrongPositionDetected;
    }

    @Override
    public void startTriggeredMeasurement() {
        if (!isTriggeredMeasurementSupported()) {
            throw new IllegalStateException("Triggered measurement is not available!!");
        }
        // The timestamp is set before submitting, so the new callable's 10000 ms timeout counts
        // from now.
        setTriggeredMeasurementPollTimestamp(System.currentTimeMillis());
        this.triggerCallableFuture = null;
        setTriggeredMeasurementFuture(ExecutorServiceBean.getInstance().submit(new MeasurementCallable()));
    }

    /**
     * Synchronized, so two trigger runs cannot be started at once. First it ends any triggered
     * mode still active on the device, checking every 50 ms.
     */
    public final synchronized void startTriggerThread() {
        assert (isTriggeredMeasurementSupported());
        MeasurementDeviceWithTrigger measurementDeviceWithTrigger =
                (MeasurementDeviceWithTrigger) getMeasurementDevice();

        /* ensure if the triggered measuremnt mode on the device is already active */
        while (measurementDeviceWithTrigger.isTriggeredMeasurementModeActive()) {
            measurementDeviceWithTrigger.finishTriggeredMeasurement();
            ThreadHelper.uninterruptableSleep(50);
        }

        // The flag is cleared before submitting, so the new run is not seen as already canceled.
        this.triggerCallableCanceled = false;

        // The same TriggerCallable instance is reused for every run.
        this.triggerCallableFuture = ExecutorServiceBean.getInstance().submit(getTriggerCallable());

        // This waits about 1000 ms, checking every 1 ms, for the device to enter triggered mode.
        // Otherwise it logs and cancels, which makes the polling loop return null.
        long timeout = System.currentTimeMillis() + 1000;
        do {
            if (measurementDeviceWithTrigger.isTriggeredMeasurementModeActive()) {
                return;
            }
            ThreadHelper.uninterruptableSleep(1);
        } while (System.currentTimeMillis() <= timeout);
        LogHelper.error(this, "the measurement device did not switch to manual mode within 1000 ms");
        cancelTriggerThread();
    }

    @Override
    public String triggeredMeasurementPollAction() throws ExecutionException {
        // Every poll refreshes the timestamp, which keeps the MeasurementCallable's timeout from
        // firing while a client keeps polling.
        setTriggeredMeasurementPollTimestamp(System.currentTimeMillis());
        if (getTriggeredMeasurementFuture() == null) {
            return null;
        }

        // This checks the trigger future, not the measurement future, so the get below may wait
        // while the callback's doMeasure runs.
        if (!isTriggerCallableDone()) {
            return null;
        }

        // poll result
        MeasureOutcome measureOutcome;
        try {
            measureOutcome = getTriggeredMeasurementFuture().get();
        } catch (InterruptedException ie) {
            throw new CancellationException("triggeredMeasurementPollAction was interrupted.");
        }
        // A null outcome means the run timed out or was canceled.
        if (measureOutcome == null) {
            return null;
        }

        switch (measureOutcome) {
            case WRONG_POSITION:
            case NEXT_MEASURMENT:
                // WRONG_POSITION and NEXT_MEASURMENT start a new triggered run at once and turn
                // placement mode on. Other outcomes end the cycle.
                startTriggeredMeasurement();
                getPatternGenerator().setMeasurementDevicePlacementActive(true);
                break;
            default:
                break;
        }

        return getOutcomeString(measureOutcome);
    }

    /**
     * Gets the measurement callback.
     * 
     * @return the measurement callback
     */
    protected final MeasurementCallback getMeasurementCallback() {
        return this.measurementCallback;
    }

    /**
     * Gets the measurement device.
     * 
     * @return the measurement device
     */
    protected final MeasurementDevice getMeasurementDevice() {
        return this.measurementDevice;
    }

    /**
     * Gets the outcome string.
     * 
     * @param measureOutcome
     *            the measure outcome
     * @return the outcome string
     */
    protected abstract String getOutcomeString(MeasureOutcome measureOutcome);

    /**
     * Gets the pattern generator.
     * 
     * @return the pattern generator
     */
    protected final PatternGenerator getPatternGenerator() {
        return this.patternGenerator;
    }

    /**
     * Gets the trigger callable.
     * 
     * @return the trigger callable
     */
    private TriggerCallable getTriggerCallable() {
        assert (isTriggeredMeasurementSupported());
        // The callable is created lazily on first use and kept for the lifetime of this
        // controller.
        if (this.triggerCallable == null) {
            this.triggerCallable = new TriggerCallable((MeasurementDeviceWithTrigger) getMeasurementDevice());
        }
        return this.triggerCallable;
    }

    /**
     * Gets the triggered measurement future.
     * 
     * @return the triggered measurement future
     */
    private Future<MeasureOutcome> getTriggeredMeasurementFuture() {
        return this.triggeredMeasurementFuture;
    }

    /**
     * Gets the triggered measurement poll timestamp.
     * 
     * @return the triggered measurement poll timestamp
     */
    private long getTriggeredMeasurementPollTimestamp() {
        return this.triggeredMeasurementPollTimestamp;
    }

    /**
     * Sets the triggered measurement future.
     * 
     * @param triggeredMeasurementFuture
     *            the new triggered measurement future
     */
    private void setTriggeredMeasurementFuture(final Future<MeasureOutcome> triggeredMeasurementFuture) {
        this.triggeredMeasurementFuture = triggeredMeasurementFuture;
    }

    /**
     * Sets the triggered measurement poll timestamp.
     * 
     * @param triggeredMeasurementPollTimestamp
     *            the new triggered measurement poll timestamp
     */
    private void setTriggeredMeasurementPollTimestamp(final long triggeredMeasurementPollTimestamp) {
        this.triggeredMeasurementPollTimestamp = triggeredMeasurementPollTimestamp;
    }

    /**
     * verify position check values. Only obvious differences between measured
     * values are acceptable.
     * 
     * 
     * @param firstLuminanceValue
     *            the first luminance value
     * @param secondLuminanceValue
     *            the second luminance value
     * @param biggerSecondValueExpected
     *            the bigger second value expected
     * @return true, if successful
     */
    private boolean verifyPositionCheckValues(final LuminanceValue firstLuminanceValue, final LuminanceValue secondLuminanceValue,
            final boolean biggerSecondValueExpected) {

        double firstValue = firstLuminanceValue.getCandelas();
        double secondValue = secondLuminanceValue.getCandelas();
        double biggerValue = Math.max(firstValue, secondValue);

        // if both values are near 0 return false
        if (biggerValue < 2.0) {
            return false;
        }

        // if bigger second value expected and second value is smaller return
        // false
        if (biggerSecondValueExpected && (secondValue < firstValue)) {
            return false;
        }

        // if smaller second value expected and second value is bigger return
        // false
        if (!biggerSecondValueExpected && (secondValue > firstValue)) {
            return false;
        }

        // if difference < 30% of greates value then return false
        if (Math.abs(secondValue - firstValue) < biggerValue * 0.3) {
            return false;
        }
        return true;
    }
}
