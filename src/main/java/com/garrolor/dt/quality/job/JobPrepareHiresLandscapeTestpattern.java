/*
 * Prepares a high-resolution LCD for landscape test-pattern transfer and later puts it back.
 * prepareMonitor, run through doCall0, switches the display timing if the current one matches none
 * of the monitor's transfer timings. It then records the old color depth, forces 8-bit depth, sets
 * the rotation register to 0 and puts the pattern generator into MEASURE state. The recorded facts
 * live in one LandscapePreparationData that is also returned as the job result. cleanUp reads that
 * data, the kept timing switcher and the saved generator state to undo each step.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.environment.TimingSwitcher;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.quality.api.AbstractQualityJob;

import java.util.Comparator;

public class JobPrepareHiresLandscapeTestpattern extends
		AbstractQualityJob<HiresLCD, JobPrepareHiresLandscapeTestpattern.LandscapePreparationData> {

	/**
	 * One instance per job: doCall0 hands out this same object, and cleanUp later reads the flags
	 * prepareMonitor wrote into it.
	 */
	private final LandscapePreparationData preparationData = new LandscapePreparationData();

	/**
	 * Stays null until prepareMonitor reaches its last step, so cleanUp restores the generator
	 * state only if preparation got that far.
	 */
	private PatternGeneratorState previousPatternGeneratorState;

	/**
	 * Created by switchToAppropriateTiming and kept after it returns, so that cleanUp can reset
	 * the timing it changed; cleanUp sets it back to null.
	 */
	private TimingSwitcher timingSwitcher;

	public JobPrepareHiresLandscapeTestpattern(final HiresLCD monitor, final PatternGenerator patternGenerator,
			final ResultListener<LandscapePreparationData> resultListener,
			final ProgressListener... progressListeners){
		super(monitor, patternGenerator, null, resultListener, progressListeners);
	}

	@Override
	public final void cleanUp(final boolean abnormalTermination) throws ResourceException,
			TimingSwitchFailedException{

		// The outer finally restores the pattern generator state even if rotation, color depth or
		// timing restoration throws.
		try{
			try{
				if(getMonitor().hasRegister(RegisterIdent.ROTATE)){

					final NumberRegister rotationRegister = getMonitor().getNumberRegister(RegisterIdent.ROTATE);
					// A failed rotation write is only logged, so the color depth and timing steps
					// below still run.
					try{
						// restore the rotation register value
						rotationRegister.write(4L);
						rotationRegister.prog();
					}
					catch(ResourceException e){
						LogHelper.warn(this, e, "Trying to continue...");
					}
				}

				// Null when prepareMonitor failed before recording the depth; the monitor's depth
				// is then left unchanged.
				if(getPreparationData().getPreviousColorDepth() != null){
					getMonitor().setColorDepth(getPreparationData().getPreviousColorDepth());
				}
			}
			finally{

				// Runs in a finally so the timing is reset even when the color depth call above
				// throws.
				if(getPreparationData().isTimingChanged()){

					// Both the monitor's generator and the job's generator are disposed before the
					// timing is reset; resizeBounds then fits the job's generator to the restored
					// screen size.
					getMonitor().getPatternGenerator().dispose();

					if(timingSwitcher != null){
						final PatternGenerator generator = getPatternGenerator();
						generator.dispose();
						timingSwitcher.resetTiming();
						generator.resizeBounds();
						// Clearing the field stops a second cleanUp call from resetting the timing
						// again.
						timingSwitcher = null;
					}
				}
			}
		}
		finally{
			if(previousPatternGeneratorState != null){
				getPatternGenerator().setPatternGeneratorState(previousPatternGeneratorState);
			}
		}
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable(){
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable(){
		return true;
	}

	public final void prepareMonitor() throws TimingSwitchFailedException, ResourceException{

		final Timing currentTiming = getMonitor().getTiming();

		boolean foundMatchingTiming = false;
		final TimingComparator comparator = new TimingComparator();

		// The match uses TimingComparator, so only the horizontal and vertical resolution and the
		// color depth must agree; for example, a current timing with the same resolution and depth
		// but a different refresh rate counts as a match and no switch happens.
		for(final Timing timing : getMonitor().getTimingsForTestPatternDataTransfer()){
			if(comparator.compare(currentTiming, timing) == 0){
				foundMatchingTiming = true;
				break;
			}
		}

		final PatternGenerator generator = getPatternGenerator();

		// For a switch, the generator is hidden and the monitor's generator disposed first, and
		// resizeBounds runs only after the new timing is in place.
		if(!foundMatchingTiming){

			generator.setPatternGeneratorState(PatternGeneratorState.HIDDEN);
			getMonitor().getPatternGenerator().dispose();

			switchToAppropriateTiming();
			generator.resizeBounds();

			getPreparationData().setTimingChanged(true);
		}

		// Read before the next line forces 8-bit, so cleanUp can put back the user's depth.
		getPreparationData().setPreviousColorDepth(getMonitor().getColorDepth());

		getMonitor().setColorDepth(ColorDepth._8BIT);

		if(getMonitor().hasRegister(RegisterIdent.ROTATE)){
			// cleanUp does not restore this value; it writes the fixed value 4 and programs it.
			getMonitor().getNumberRegister(RegisterIdent.ROTATE).setValue(0L);
		}

		// the previous state is restored in cleanUp
		previousPatternGeneratorState = generator.setPatternGeneratorState(PatternGeneratorState.MEASURE);
	}

	@Override
	protected final LandscapePreparationData doCall0() throws ResourceException, TimingSwitchFailedException{

		prepareMonitor();
		return getPreparationData();
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds(){
		return 2;
	}

	@Override
	protected final void initSubJobs(){
		// no subjobs
	}

	private LandscapePreparationData getPreparationData(){
		return preparationData;
	}

	/**
	 * Switches to an appropriate timing for this monitor. The appropriate timing is searched in the list of timings
	 * obtained via {@link HiresLCD#getTimingsForTestPatternDataTransfer()}. If a timing cannot be applied, the timing
	 * is reset and the next timing from the list is tried.
	 * 
	 * @throws TimingSwitchFailedException
	 *             if there is no pattern generator or none of the timings could be applied
	 */
	private void switchToAppropriateTiming() throws TimingSwitchFailedException, ResourceException{

		// Checked before the TimingSwitcher is created, so no switcher is left in the field when
		// there is no generator.
		if(getMonitor().getPatternGenerator() == null){
			throw new TimingSwitchFailedException("No pattern generator found to switch the timing on!");
		}

		final ScreenIndex screenIndex = getMonitor().getDeviceSetting().getScreenIndex();
		assert screenIndex != null : "Screen index for the timingSwitcher is missing";

		timingSwitcher = new TimingSwitcher(screenIndex);

		// Timings are tried in list order and the first one that reads back unchanged is kept.
		for(final Timing t : getMonitor().getTimingsForTestPatternDataTransfer()){

			try{
				timingSwitcher.changeTiming(t);
				// Waits half a second before reading the timing back; the read-back uses equals,
				// which is stricter than the comparator used in prepareMonitor.
				ThreadHelper.uninterruptableSleep(500);

				if(!getMonitor().getTiming().equals(t)){
					// the timing was not applied; reset it and try the next one
					timingSwitcher.resetTiming();
					continue;
				}
				return;
			}
			catch(final TimingSwitchFailedException e){
				// A timing that throws is reset and logged, and the loop goes on to the next
				// timing instead of failing.
				timingSwitcher.resetTiming();
				LogHelper.warn(this, e, "Failed to switch timing.");
			}
		}
		// Reached only when every listed timing failed or read back different; timingSwitcher is
		// still set at this point.
		throw new TimingSwitchFailedException(getMonitor().getTimingsForTestPatternDataTransfer());
	}

	/**
	 * prepareMonitor only tests the result for zero, so the sign of a non-zero result is not used
	 * in this class.
	 */
	private static final class TimingComparator implements Comparator<Timing>{

		public TimingComparator(){
		}

		/**
		 * Returns zero if both timings have the same horizontal and vertical resolution and color depth. Returns 1 if
		 * the first timing has the greater horizontal resolution, otherwise -1 (also if one of the timings is null).
		 */
		@Override
		public int compare(final Timing t1, final Timing t2){

			if(t1 == null || t2 == null){
				return -1;
			}

			if(t1.getHorizontalResolution() == t2.getHorizontalResolution()
					&& t1.getVerticalResolution() == t2.getVerticalResolution()
					&& t1.getColorDepth() == t2.getColorDepth()){

				return 0;
			}

			if(t1.getHorizontalResolution() > t2.getHorizontalResolution()){
				return 1;
			}
			else{
				return -1;
			}
		}
	}

	/**
	 * The constructor and setters are private, so only the enclosing job can fill this object;
	 * callers of the job can only read it.
	 */
	public static final class LandscapePreparationData{

		private ColorDepth previousColorDepth;
		private boolean timingChanged;

		private LandscapePreparationData(){
		}

		public ColorDepth getPreviousColorDepth(){
			return previousColorDepth;
		}

		public boolean isTimingChanged(){
			return timingChanged;
		}

		private void setPreviousColorDepth(final ColorDepth previousColorDepth){
			this.previousColorDepth = previousColorDepth;
		}

		private void setTimingChanged(final boolean timingChanged){
			this.timingChanged = timingChanged;
		}
	}
}
