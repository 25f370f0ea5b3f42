/*
 * Restores a saved register value map onto a Pixware SDK2 monitor in three passes. First
 * JobLoadRegisters writes the registers, leaving out the six ADC offset and gain registers. Next,
 * a "Test3" pattern is shown while EXEC_SAVE_ADC_CALIB is written, and the job waits for the
 * monitor to display a picture again. Finally the map is loaded once more, excluding the ADC
 * registers and any register not returned by
 * JobBackupPixwareSdk2Registers.createRegisterIdentsToSave(). Progress from every step is
 * forwarded through the same progress support.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.radics.testpattern.controller.TestpatternController;
import com.garrolor.radics.testpattern.controller.logic.ImageConverter;
import com.garrolor.radics.testpattern.controller.ui.PatternDisplayViewer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class JobRestoreSdk2Registers extends AbstractJobMonitorBackup<PixwareSdk2Monitor, Void> {

  /**
   * Values to restore; all six ADC identifiers are expected among its keys.
   */
  private final RegisterValueMap registerValueMap;
  /**
   * Parent for the ADC pattern window; it is null with the shorter constructor.
   */
  private final Shell shell;

  public JobRestoreSdk2Registers(
      final PixwareSdk2Monitor monitor,
      final PatternGenerator patternGenerator,
      final RegisterValueMap registerValueMap,
      final Shell shell,
      final ProgressListener... progressListeners
    ) {
    super(monitor, patternGenerator, null, progressListeners);

    this.registerValueMap = registerValueMap;
    this.shell = shell;
  }


  public JobRestoreSdk2Registers(
      final PixwareSdk2Monitor monitor,
      final PatternGenerator patternGenerator,
      final RegisterValueMap registerValueMap,
      final ProgressListener... progressListeners
    ) {
    super(monitor, patternGenerator, null, progressListeners);

    this.registerValueMap = registerValueMap;
    this.shell = null;
  }

  @Override
  public final boolean isPatternGeneratorRequiredByThisCallable() {
    return true;
  }

  @Override
  protected final Void doCall0() throws Exception {

    // These six registers are left out of both register loads and handled by the ADC calibration
    // step instead.
    final RegisterIdent adcCalibIdents[] = new RegisterIdent[] {RegisterIdent.ADC_RED_OFFSET  ,
    RegisterIdent.ADC_GREEN_OFFSET,
    RegisterIdent.ADC_BLUE_OFFSET,
    RegisterIdent.ADC_RED_GAIN,
    RegisterIdent.ADC_GREEN_GAIN,
    RegisterIdent.ADC_BLUE_GAIN};


    for (final RegisterIdent ident : adcCalibIdents) {
      // This check runs only when JVM assertions are enabled; otherwise a missing key goes
      // unnoticed here.
      assert getRegisterValueMap().containsKey(ident);
    }


    //Step 1: set ALL registers except from ADC calibration
    getMonitor().waitForDisplayingPicture(getProgressSupport().asProgressListener());

    // call() is invoked directly on this thread, so any exception it throws propagates out of
    // doCall0 before the ADC step begins.
    JobLoadRegisters wJobLoadRegister = new JobLoadRegisters(getRegisterValueMap(),  CollectionHelper.getDifferenceList(getRegisterValueMap().keySet(), Arrays.asList(adcCalibIdents)),
      getMonitor(),null, getProgressSupport().asProgressListener());
    wJobLoadRegister.call();


    // Checked after the first load and before the pattern is shown for the ADC step.
    assertMeasurementModeEnabled();

    //Step 2: do adc calibration while a test pattern is shown
    Rectangle rectangle = PlatformFunctions.getRectangleForDisplayNumber(PlatformFunctions
        .getDisplayNumberForScreenIndex(getMonitor().getDeviceSetting().getScreenIndex()));
    BufferedImage bufferedImage = null;

    // The pattern is sized to the monitor's timing resolution, while its window is placed at the
    // display area found through the screen index.
    TestpatternController testpatternController =
        new TestpatternController(getMonitorInfo().getTiming().getHorizontalResolution(),getMonitorInfo().getTiming().getVerticalResolution()
        , "Test3");
    testpatternController.generateTestpattern();
    bufferedImage = testpatternController.getImage();

    final Image image = new ImageConverter().toImage(bufferedImage);

    final PatternDisplayViewer patternDisplayViewerForAdcAdjust = new PatternDisplayViewer(shell);
    patternDisplayViewerForAdcAdjust.open(rectangle.x, rectangle.y, rectangle.width, rectangle.height, image);
    // Written while Test3 is on screen; the 500 ms sleep and the wait for a displayed picture both
    // happen before the window closes.
    getMonitor().getRegister(RegisterIdent.EXEC_SAVE_ADC_CALIB).write(null);
    ThreadHelper.uninterruptableSleep(500);
    getMonitor().waitForDisplayingPicture(getProgressSupport().asProgressListener());
    patternDisplayViewerForAdcAdjust.close();


    //Step 3: load the registers again, excluding ADC calibration and registers that are not saved
    final Collection<RegisterIdent> identsToExclude = new HashSet<RegisterIdent>();
    identsToExclude.addAll(Arrays.asList(adcCalibIdents));
    // Map keys that are not in the to-save list are excluded from the second load.
    identsToExclude.addAll(
        CollectionHelper.getDifferenceList(getRegisterValueMap().keySet(),
          JobBackupPixwareSdk2Registers.createRegisterIdentsToSave())
        );

    wJobLoadRegister = new JobLoadRegisters(getRegisterValueMap(), identsToExclude,
        getMonitor(),null, getProgressSupport().asProgressListener());
    wJobLoadRegister.call();

    return null;
  }




  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
    return 5;
  }

  @Override
  protected void initSubJobs() {
    // no sub jobs so far
  }

  private RegisterValueMap getRegisterValueMap() {
    return registerValueMap;
  }

}
