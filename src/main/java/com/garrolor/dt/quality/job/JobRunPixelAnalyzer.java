/*
 * Runs the monitor's built-in pixel analyzer on a displayed LFSR test pattern and returns its
 * error counts per color for even pixels and, where the registers exist, odd pixels. doCall0
 * forces 8-bit color depth around performPixelAnalysis and restores the old depth in a finally
 * block. performPixelAnalysis chooses a pattern from the color type and input layout, and shows it
 * in an SWT viewer at the given rectangle. It then starts the analyzer through the control
 * register and polls until the register reads 0 or a timeout ends the run. Last, it copies the
 * error registers into one or two PixelAnalyzerData entries and closes the viewer.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.PixelAnalyzerData;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.radics.testpattern.controller.TestpatternController;
import com.garrolor.radics.testpattern.controller.logic.ImageConverter;
import com.garrolor.radics.testpattern.controller.ui.PatternDisplayViewer;

import java.awt.image.BufferedImage;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class JobRunPixelAnalyzer extends AbstractQualityJob<HiresLCD, PixelAnalyzerData[]> {

	private final long numberOfFramesToCheck;
	private Shell parentShell;
	private Rectangle rectangle;
	/**
	 * Set by displayRandomTestpattern and closed in the finally of performPixelAnalysis, so the
	 * pattern window does not outlive the run.
	 */
	private PatternDisplayViewer patternDisplayViewer;

	public JobRunPixelAnalyzer(final HiresLCD monitor, final PatternGenerator patternGenerator,
			final long numberOfFramesToCheck,
			final ResultListener<PixelAnalyzerData[]> resultListener, final ProgressListener... progressListeners) {
		// Leaves parentShell and rectangle null; displayRandomTestpattern reads rectangle's
		// fields, so a job that runs the analysis needs the constructor that takes a shell and
		// rectangle.
		super(monitor, patternGenerator, null, resultListener, progressListeners);
		this.numberOfFramesToCheck = numberOfFramesToCheck;
	}

	public JobRunPixelAnalyzer(final HiresLCD monitor, final PatternGenerator patternGenerator,
			final long numberOfFramesToCheck,
			final ResultListener<PixelAnalyzerData[]> resultListener, Shell shell, Rectangle rectangle,
			final ProgressListener... progressListeners) {
		this(monitor, patternGenerator, numberOfFramesToCheck, resultListener, progressListeners);

		parentShell = shell;
		this.rectangle = rectangle;
	}

	@Override
	public final void cleanUp(final boolean abnormalTermination) {
		// nothing to clean up
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return true;
	}

	@Override
	protected final PixelAnalyzerData[] doCall0() throws ResourceException {

		assertMeasurementModeEnabled();

		final ColorDepth previousColorDepth = getMonitor().getColorDepth();

		getMonitor().setColorDepth(ColorDepth._8BIT);

		try {
			return performPixelAnalysis();
		} finally {
			// Runs on success, timeout and exception alike, so the monitor always gets back the
			// depth it had before.
			getMonitor().setColorDepth(previousColorDepth);
		}
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() {
		// estimate based on 20 frames per second
		return (int) Math.max(1, getNumberOfFramesToCheck() / 20);
	}

	@Override
	protected final void initSubJobs() {
		// no subjobs
	}

	/**
	 * Split-screen patterns take precedence; usePixelPairs only changes the choice for color
	 * monitors, and grayscale monitors ignore it.
	 */
	private TestpatternIdent getTestPatternIdent(final ColorType monitorType, final boolean isSplitScreen,
			final boolean usePixelPairs) {
		switch (monitorType) {
			case COLOR:
				if (isSplitScreen) {
					return TestpatternIdent.LFSR_COLOR_50_SPLIT;
				} else {
					if (usePixelPairs) {
						// 2 pixel wide
						return TestpatternIdent.LFSR_COLOR;
					} else{
						// 1 pixel wide
						return TestpatternIdent.LFSR_COLOR_SINGLE_PIXEL;
					}
				}
			case GRAYSCALE:
				if (isSplitScreen) {
					return TestpatternIdent.LFSR_MONOCHROME_50_SPLIT;
				} else {
					return TestpatternIdent.LFSR_MONOCHROME;
				}
			default:
				throw new IllegalStateException("Illegal MonitorColorType: " + monitorType);
		}
	}

	private long getNumberOfFramesToCheck() {
		return this.numberOfFramesToCheck;
	}

	// returns null if the timeout has been reached
	private PixelAnalyzerData[] performPixelAnalysis() throws ResourceException {

		try {
			assert getMonitor().isPixelAnalyzerSupported();

			int dataCount = 0;

			// The register kind decides the layout: a plain NumberRegister holds one total per
			// color, any other register kind is read further down as a list with one entry per
			// data channel.
			if (getMonitor().getRegister(RegisterIdent.EVEN_PIXEL_ANALYSER_BLUE_ERRORS) instanceof NumberRegister) {
				// a single value per error register
				dataCount = 1;
			} else {
				// one value per data channel
				dataCount = 2;
			}

			final PixelAnalyzerData[] data = new PixelAnalyzerData[dataCount];

			for (int i = 0; i < dataCount; i++) {
				data[i] = new PixelAnalyzerData();
			}

			// The caller passes the presence of odd-pixel registers as usePixelPairs, so monitors
			// with odd registers get the 2-pixel-wide color pattern.
			boolean isSplitScreen = (getMonitor().getNumberOfInputChannels() == 2);
			boolean odd = getMonitor().hasRegister(RegisterIdent.ODD_PIXEL_ANALYSER_BLUE_ERRORS);
			TestpatternIdent testPatternIdent = getTestPatternIdent(getMonitor().getMonitorColorType(), isSplitScreen,
					odd);
			displayRandomTestpattern(testPatternIdent);
			// Waits one second after the pattern is shown before the analyzer is started.
			ThreadHelper.uninterruptableSleep(1000);

			final NumberRegister controlRegister = getMonitor().getNumberRegister(RegisterIdent.PIXEL_ANALYSER_CTRL);

			// One step more than the estimate, as the poll loop increments progress once per
			// second.
			getProgressSupport().setMaxValue(doGetEstimatedRunningTimeInSeconds() + 1);
			// The frame count is ORed into the value together with 0x200.
			controlRegister.write(0x200 | getNumberOfFramesToCheck()); // run the pixel analyzer
			int counter = 0;
			final int MAX_WAIT_COUNT = 60;
			// poll MAX_WAIT_COUNT (currently 60 sec = 1 min) times until the control register returns 0
			do {
				ThreadHelper.interruptableSleep(1000);
				getProgressSupport().increment();
				// The timeout check runs after each sleep and before each read: with counter at 60
				// the 61st pass returns null, about 61 seconds after start, after 60 reads that
				// were all non-zero.
				if (counter >= MAX_WAIT_COUNT) {
					return null;
				} else {
					counter++;
				}
			} while (controlRegister.read().longValue() != 0L);

			// The single-entry case casts each register to NumberRegister, which matches the
			// layout test above.
			if (data.length == 1) {
				data[0].setEvenRedPixelErrorCount(((NumberRegister) getMonitor().getRegister(
						RegisterIdent.EVEN_PIXEL_ANALYSER_RED_ERRORS)).getValue().longValue());
				data[0].setEvenGreenPixelErrorCount(((NumberRegister) getMonitor().getRegister(
						RegisterIdent.EVEN_PIXEL_ANALYSER_GREEN_ERRORS)).getValue().longValue());
				data[0].setEvenBluePixelErrorCount(((NumberRegister) getMonitor().getRegister(
						RegisterIdent.EVEN_PIXEL_ANALYSER_BLUE_ERRORS)).getValue().longValue());

				if (odd) {
					data[0].setOddRedPixelErrorCount(((NumberRegister) getMonitor().getRegister(
							RegisterIdent.ODD_PIXEL_ANALYSER_RED_ERRORS)).getValue().longValue());
					data[0].setOddGreenPixelErrorCount(((NumberRegister) getMonitor().getRegister(
							RegisterIdent.ODD_PIXEL_ANALYSER_GREEN_ERRORS)).getValue().longValue());
					data[0].setOddBluePixelErrorCount(((NumberRegister) getMonitor().getRegister(
							RegisterIdent.ODD_PIXEL_ANALYSER_BLUE_ERRORS)).getValue().longValue());
				}

				return data;
			} else {
				// Entry i takes element i of each register's list value, so with two entries
				// element 0 goes to data[0] and element 1 to data[1].
				for (int i = 0; i < dataCount; i++) {
					data[i].setEvenRedPixelErrorCount((Long) ((List<?>) getMonitor().getRegister(
							RegisterIdent.EVEN_PIXEL_ANALYSER_RED_ERRORS).getValue()).get(i));
					data[i].setEvenGreenPixelErrorCount((Long) ((List<?>) getMonitor().getRegister(
							RegisterIdent.EVEN_PIXEL_ANALYSER_GREEN_ERRORS).getValue()).get(i));
					data[i].setEvenBluePixelErrorCount((Long) ((List<?>) getMonitor().getRegister(
							RegisterIdent.EVEN_PIXEL_ANALYSER_BLUE_ERRORS).getValue()).get(i));

					if (odd) {
						data[i].setOddRedPixelErrorCount((Long) ((List<?>) getMonitor().getRegister(
								RegisterIdent.ODD_PIXEL_ANALYSER_RED_ERRORS).getValue()).get(i));
						data[i].setOddGreenPixelErrorCount((Long) ((List<?>) getMonitor().getRegister(
								RegisterIdent.ODD_PIXEL_ANALYSER_GREEN_ERRORS).getValue()).get(i));
						data[i].setOddBluePixelErrorCount((Long) ((List<?>) getMonitor().getRegister(
								RegisterIdent.ODD_PIXEL_ANALYSER_BLUE_ERRORS).getValue()).get(i));
					}
				}

				return data;
			}
		} finally {
			// Also runs on the null timeout return, so the viewer is closed in every case where it
			// was opened.
			if (this.patternDisplayViewer != null) {
				this.patternDisplayViewer.close();
			}
		}
	}

	/**
	 * The pattern is built at exactly the rectangle's width and height and opened at its x and y,
	 * so it covers that area pixel for pixel.
	 */
	private void displayRandomTestpattern(TestpatternIdent testpatternIdent) {
		Rectangle rectangle = this.rectangle;
		TestpatternController testpattern_controller = new TestpatternController(rectangle.width, rectangle.height,
				testpatternIdent);
		testpattern_controller.generateTestpattern();

		BufferedImage bimg = testpattern_controller.getImage();
		ImageConverter ic = new ImageConverter();
		// The controller produces an AWT image, which must be converted to an SWT Image before the
		// SWT viewer can show it.
		Image image = ic.toImage(bimg);

		this.patternDisplayViewer = new PatternDisplayViewer(this.parentShell);
		this.patternDisplayViewer.openForMaintenance(rectangle.x, rectangle.y, rectangle.width, rectangle.height, image);
	}
}
