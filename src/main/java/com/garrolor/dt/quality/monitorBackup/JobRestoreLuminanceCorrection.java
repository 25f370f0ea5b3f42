/*
 * Restores luminance correction onto a HiRes monitor. For each correction parameter block it
 * renders a test pattern, shows it over the monitor's display area, waits one second and transfers
 * the block into the monitor's luminance correction config memory. It then shows a fixed "Test1"
 * pattern while the data is flashed. doCall0 skips LaDisPro and Scd56800 monitors, as well as
 * monitors that report luminance correction as not possible. On a ResourceException or
 * IllegalArgumentException it erases the luminance correction flash sectors and all LUTs, then
 * rethrows the exception. One PatternDisplayViewer is reused for every pattern, and the finally
 * block closes it if it is still open.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.luminanceCorrection.ComputationException;
import com.garrolor.dt.quality.luminanceCorrection.InvalidMeasurementDataException;
import com.garrolor.dt.quality.luminanceCorrection.LuminanceCorrection;
import com.garrolor.dt.quality.luminanceCorrection.LuminanceCorrectionFactory;
import com.garrolor.radics.testpattern.controller.TestpatternController;
import com.garrolor.radics.testpattern.controller.logic.ImageConverter;
import com.garrolor.radics.testpattern.controller.ui.PatternDisplayViewer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class JobRestoreLuminanceCorrection extends AbstractJobMonitorBackup<HiresLCD, Void> {

  /**
   * Parent for PatternDisplayViewer; it is null when the job is built with the shorter
   * constructor.
   */
  private final Shell shell;
  /**
   * When non-null, this area replaces the display area derived from the monitor's screen index.
   */
  private final Rectangle rectangleDB;

  public JobRestoreLuminanceCorrection(final HiresLCD monitor,
    final Shell shell,
    final Rectangle rectangle,
    final PatternGenerator patternGenerator,
    final ProgressListener... progressListeners) {
    super(monitor, patternGenerator, null, progressListeners);
    this.shell = shell;
    rectangleDB = rectangle;
  }

  /**
   * Without a shell or area: the viewer gets a null shell, and the display area always comes from
   * the screen index.
   */
  public JobRestoreLuminanceCorrection(final HiresLCD monitor,
    final PatternGenerator patternGenerator,
    final ProgressListener... progressListeners) {
    super(monitor, patternGenerator, null, progressListeners);
    this.shell = null;
    rectangleDB = null;
  }

  @Override
  public final boolean isPatternGeneratorRequiredByThisCallable() {
    // The job draws its patterns itself with PatternDisplayViewer and never uses the pattern
    // generator.
    return false;
  }

  @Override
  protected final Void doCall0() throws Exception {
      // For these two monitor types the job does nothing and returns null without reporting
      // progress.
      if(!(getMonitor() instanceof LaDisPro) && !(getMonitor() instanceof Scd56800)){
    	 try {
    		 if(getMonitor().isLuminanceCorrectionPossible()){
          restoreLuminanceCorrection();
  		 }
         } catch (final ResourceException e) {
      	//clean up monitor after error
      	cleanUpAfterError();
      	throw e;
         } catch (final IllegalArgumentException e){
           //clean up monitor after error
           cleanUpAfterError();
           throw e;
         }
   
      }

    return null;
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
    return 120;
  }

  @Override
  protected void initSubJobs() {
    // no sub jobs so far
  }

  /**
   * Erases the luminance correction flash sectors first, then all LUTs. An IOException from
   * erasing is wrapped in a ResourceException; because cleanup runs inside the catch blocks of
   * doCall0, that exception then replaces the one that was being handled.
   */
  private void cleanUpAfterError() throws ResourceException {
      FlashAccess flashAccess = getMonitor().getFlashAccess();

	  try {
		flashAccess.eraseFlashSector(FlashSector.LUM_CORRECTION_SECTORS);
	} catch (IOException e) {
		throw new ResourceException(e);
	    }
      LutAccessHelper.eraseAllLuts(getMonitor());
  }

  /**
   * restore luminance correctionParameters to "in-monitor" memory space and flash the data
   *
   * @throws TimingSwitchFailedException
   * @throws ResourceException
   * @throws IllegalArgumentException
   * @throws InvalidMeasurementDataException
   * @throws ComputationException
   */
  private void restoreLuminanceCorrection() throws TimingSwitchFailedException,
    ResourceException,
    IllegalArgumentException,
    InvalidMeasurementDataException,
    ComputationException {
    assertMeasurementModeEnabled();
    // Eleven steps: one after creating the correction, two per parameter block, one before
    // flashing and one after it. For example, four blocks give 1 + 8 + 1 + 1 = 11.
    getProgressSupport().setMaxValue(11);

    final LuminanceCorrection luminanceCorrection =
      LuminanceCorrectionFactory.createLuminanceCorrection(getMonitor().getLuminanceCorrectionData(), getMonitor());

    getProgressSupport().increment();

    boolean patternDisplayFlag = false;
    PatternDisplayViewer patternDisplayViewer = null;

    try {
        // Block index passed to transferConfigData. It starts at 0 and is post-incremented once
        // per block.
        int blockNumber = 0;
	    Rectangle rectangle = PlatformFunctions.getRectangleForDisplayNumber(PlatformFunctions
      		.getDisplayNumberForScreenIndex(getMonitor().getDeviceSetting().getScreenIndex()));
		// The area passed to the constructor wins over the one found through the screen index.
		if(rectangleDB != null){
			rectangle = rectangleDB;
		}


      for (final byte[] data : luminanceCorrection.getCorrectionParameters()) {
      getProgressSupport().increment();
        BufferedImage bufferedImage = null;
        //the test pattern data width may differ from the width of the setting's bounds
        int controllerWidth = getMonitor().getLuminanceCorrectionData().getSetting().getBounds().width;
        // When set, the test pattern data width replaces the bounds width, both for the rendered
        // pattern and for transferConfigData. The height always comes from the bounds.
        if (luminanceCorrection.getTestpatternDataWidth() != null) {
          controllerWidth = luminanceCorrection.getTestpatternDataWidth();
        }

        TestpatternController testpatternController =
          new TestpatternController(controllerWidth, getMonitor()
            .getLuminanceCorrectionData().getSetting().getBounds().height, data);
        testpatternController.generateTestpattern();
        bufferedImage = testpatternController.getImage();

        final Image image = new ImageConverter().toImage(bufferedImage);
        // The previous pattern window is closed before the next one opens. The flag is cleared in
        // between, so the finally block never closes a viewer that is already closed.
        if(patternDisplayViewer != null){
        	patternDisplayViewer.close();
        	patternDisplayFlag = false;
        }else{
        	patternDisplayViewer = new PatternDisplayViewer(shell);
        }

        patternDisplayViewer.openForMaintenance(rectangle.x, rectangle.y, rectangle.width, rectangle.height, image);
        patternDisplayFlag = true;
        getProgressSupport().increment();


        // The block is transferred while its own pattern is on screen, one second after the window
        // opened.
        ThreadHelper.uninterruptableSleep(1000);

        getMonitor().transferConfigData(blockNumber++,
          HiresLCD.ConfigTarget.LUMINANCE_CORRECTION,
          data.length,
          controllerWidth);



		if(getMonitor() instanceof LaDisPro){
			LuminanceCorrectionData luminanceCorrectionData = getMonitor().getLuminanceCorrectionData();
	    	LuminanceCorrectionSetting setting = luminanceCorrectionData.getSetting();
	    	getMonitor().setLuminanceCorrectionParameter(setting.getColorValues(), setting.getOffsetLaDisPro());
		}


      }

      getProgressSupport().increment();
      getProgressSupport().logMessage(MessageFormat.getMessageFromBundle("messages", //$NON-NLS-1$
          "restore.flashLuminanceCorrectionData")); //$NON-NLS-1$

      BufferedImage bufferedImage = null;
      //test pattern shown while the luminance correction data is flashed

      TestpatternController testpatternController =
        new TestpatternController(rectangle.width, rectangle.height
        , "Test1");

      testpatternController.generateTestpattern();
      bufferedImage = testpatternController.getImage();

      final Image image = new ImageConverter().toImage(bufferedImage);
      if(patternDisplayViewer != null){
      	patternDisplayViewer.close();
      	patternDisplayFlag = false;
      }else{
      	patternDisplayViewer = new PatternDisplayViewer(shell);
      }


      patternDisplayViewer.openForMaintenance(rectangle.x, rectangle.y, rectangle.width,
        rectangle.height, image);
      patternDisplayFlag = true;



      try {
        // An IOException here becomes a ResourceException, which triggers the cleanup in doCall0.
        getMonitor().getFlashAccess().flashLuminanceCorrectionParameters();
      }
      catch (final IOException e) {
        throw new ResourceException(e);
      }
      patternDisplayViewer.close();
      patternDisplayFlag = false;

      getProgressSupport().increment();

    }
    finally {
      // The flag is true only if an exception occurred between opening a window and closing it.
      if (patternDisplayFlag) {
        patternDisplayViewer.close();
      }
    }
  }
}
