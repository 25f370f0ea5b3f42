/*
 * Shows test patterns on the monitor itself by working through its lookup table, with subclasses
 * doing the actual drawing. The monitor's original LUT is read lazily and cached. A per-channel
 * linear interpolation built from it lets getColorValue map 0 to 255 color values onto LUT entry
 * values. Replacing the original LUT, or a LUT activation event for this monitor, drops both
 * caches so the next lookup reads the table from the monitor again. resetToOriginalLut writes the
 * cached table back.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.math.function.InterpolatedFunction;
import com.garrolor.dt.commons.math.function.LinearInterpolation;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.color.ColorValueRGB;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.quality.lut.LutActivationEvent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.patgen.api.AbstractPatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorSetting;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.Testpattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractInternalPatternGenerator<MONITOR extends EizoDtMonitor>
    extends AbstractPatternGenerator {

  /**
   * Built from originalLut on first use and cleared whenever originalLut is replaced, so the two
   * stay in step.
   */
  private Map<Rgb, InterpolatedFunction> interpolation;
  private final EventListener<LutActivationEvent> lutActivationEventListener = new EventListener<LutActivationEvent>() {
    @Override
    public void onEventFired(LutActivationEvent event) {
      try {
        if (!(event.getDeviceId().equals(getMonitor().getDeviceId()))) {
          // IGNORE
          return;
        }

        /**
         * This can be changed in the usb-software (eizo!soft) without the interaction of the pat-gen. This would
         * disable the visualization of the pattern, as soon as the lut is activated. There for we keep track of it.
         */
        if (getPatternGeneratorState().isVisible() && event.getLutIdentifier() == null) {
          return;
        }
        // Otherwise the cached LUT and its interpolation are dropped, so the next getOriginalLut
        // reads the table the monitor now holds.
        setOriginalLut(null);
      } catch (ResourceException e) {
        LogHelper.warn(this, e, "Error when handling LutActivationEvent!");
        return;
      }
    }
  };
  private final MONITOR monitor;
  private Word[][] originalLut;

  private Map<MeasurementSquarePosition, Integer> positionDdls;

  public AbstractInternalPatternGenerator(MONITOR monitor) {
    this.monitor = monitor;
    // Registers the listener with the shared event manager so that LUT changes made elsewhere
    // reset the caches.
    EventManagerBean.instance().addEventListener(LutActivationEvent.class, lutActivationEventListener);
  }

  @Override
  public final void dispose() throws ResourceException {
    setPatternGeneratorState(PatternGeneratorState.HIDDEN);
  }

  @Override
  public final ColorType getColorType() {
    return getMonitor().getMonitorColorType();
  }

  @Override
  public final PatternGeneratorSetting getPatternGeneratorSetting() {
    LogHelper.warn(this, "PatternGeneratorSetting is not used for %s, returning null", getClass().getSimpleName());
    return null;
  }

  @Override
  public double getPerformanceFactor() {
    return 2;
  }

  /**
   * Redraws the current pattern only while the generator state is visible.
   */
  public final void redraw() throws ResourceException {
    if (getPatternGeneratorState().isVisible()) {
      doDrawTestpattern(getCurrentTestpattern());
    }
  }

  @Override
  public final void setMeasurementDevicePlacementActive(boolean active) {
    /** not implemented for internal Pattern Generator! */
  }

  /**
   * Passing null forces a fresh read from the monitor on next use. Either way the interpolation is
   * rebuilt from the new table.
   */
  public final void setOriginalLut(Word[][] originalLut) {
    this.originalLut = originalLut;
    interpolation = null;
  }

  @Override
  public void setPatternGeneratorSetting(PatternGeneratorSetting patternGeneratorSetting) {

  }

  /**
   * Every entry of a row refers to the same Word instance. For example, values {10, 20} with size
   * 3 give two rows of three, one filled with 10 and one with 20.
   */
  protected final Word[][] createFilledWordArray(int[] values, int size) {
    Word[][] data = new Word[values.length][size];
    for (int i = 0; i < values.length; ++i) {
      Arrays.fill(data[i], new Word(values[i]));
    }
    return data;
  }

  @Override
  protected final Testpattern doDraw(Testpattern testpattern) throws ResourceException {
    // An unsupported pattern is logged and the current pattern is returned, so the display stays
    // as it was.
    if (!isTestpatternSupported(testpattern)) {
      LogHelper.warn(this, "Can't draw " + testpattern);
      return getCurrentTestpattern();
    }

    doDrawTestpattern(testpattern);
    return testpattern;
  }

  protected abstract void doDrawTestpattern(Testpattern testpattern) throws ResourceException;

  @Override
  protected final void doSetCursorVisible(boolean visible) {
    /** not used in internal pattern generator! */
  }

  @Override
  protected final void doSetTopMost(boolean enabled) {
    /** not used in internal pattern generator! */
  }

  protected final int[] getColorValue(ColorValue colorValue) throws FunctionException, ResourceException {

    final double redDdl;
    final double greenDdl;
    final double blueDdl;

    // Monochrome values are scaled to 8 bits and used for all three channels. RGB components are
    // passed as they are, so they must already be on the 0 to 255 scale of the interpolation's x
    // axis.
    if (colorValue instanceof ColorValueMonochrome) {
      redDdl = ((ColorValueMonochrome) colorValue).toBitDepth(8);
      greenDdl = redDdl;
      blueDdl = greenDdl;
    } else if (colorValue instanceof ColorValueRGB) {
      redDdl = ((ColorValueRGB) colorValue).getRed();
      greenDdl = ((ColorValueRGB) colorValue).getGreen();
      blueDdl = ((ColorValueRGB) colorValue).getBlue();
    } else {
      throw new IllegalStateException("Unexpected type of colorvalue " + colorValue);
    }

    final Map<Rgb, InterpolatedFunction> functions = getInterpolation();
    // A single-component LUT is stored under Rgb.NONE and then serves all three channels.
    final InterpolatedFunction single = functions.get(Rgb.NONE);
    // Adding 0.5 before the int cast rounds non-negative results to the nearest integer, so 511.6
    // becomes 512.
    return new int[] {
        (int) ((single != null ? single : functions.get(Rgb.RED)).valueAt(redDdl) + 0.5),
        (int) ((single != null ? single : functions.get(Rgb.GREEN)).valueAt(greenDdl) + 0.5),
        (int) ((single != null ? single : functions.get(Rgb.BLUE)).valueAt(blueDdl) + 0.5)
    };
  }

  protected final Map<Rgb, InterpolatedFunction> getInterpolation() throws FunctionException, ResourceException {
    if (this.interpolation == null) {
      this.interpolation = createInterpolation(getOriginalLut());
    }
    return this.interpolation;
  }

  protected final MONITOR getMonitor() {
    return monitor;
  }

  /**
   * Read from the monitor once and cached until setOriginalLut or a LUT activation event clears
   * it.
   */
  protected final Word[][] getOriginalLut() throws ResourceException {
    if (this.originalLut == null) {
      this.originalLut = this.monitor.getLutAccess().readLUT();
    }
    return this.originalLut;
  }

  /**
   * Built once on first call, mapping each measurement square position to a fixed value.
   */
  protected final Map<MeasurementSquarePosition, Integer> getPositionDdls() {
    if (positionDdls == null) {
      positionDdls = new EnumMap<>(MeasurementSquarePosition.class);
      positionDdls.put(MeasurementSquarePosition.CENTER, 8);
      positionDdls.put(MeasurementSquarePosition.BOTTOM_RIGHT, 40);
      positionDdls.put(MeasurementSquarePosition.BOTTOM_LEFT, 16);
      positionDdls.put(MeasurementSquarePosition.TOP_LEFT, 24);
      positionDdls.put(MeasurementSquarePosition.TOP_RIGHT, 32);
    }

    return positionDdls;
  }

  /**
   * Does nothing if the LUT was never read or has just been cleared, since nothing is cached to
   * restore.
   */
  protected final void resetToOriginalLut() throws ResourceException {
    if (originalLut != null) {
      getMonitor().getLutAccess().writeLUT(originalLut);
    }
  }

  /**
   * Each LUT component becomes one linear function whose x values spread its n entries evenly over
   * 0 to 255, with x_i = 255 / (n - 1) * i. So 256 entries give x = 0, 1, ..., 255, and 1024
   * entries give a step of about 0.249. The arrays are sized from the first component, so all
   * components must have the same length.
   */
  private Map<Rgb, InterpolatedFunction> createInterpolation(Word[][] gct) throws FunctionException {
    final Map<Rgb, InterpolatedFunction> functions = new EnumMap<>(Rgb.class);
    final List<InterpolatedFunction> functionList = new ArrayList<>(gct.length);

    for (Word[] component : gct) {
      final Double[][] data = new Double[2][gct[0].length];
      for (int i = 0; i < component.length; i++) {
        data[0][i] = 255D / (component.length - 1) * i;
        data[1][i] = (double) component[i].getValue().intValue();
      }

      functionList.add(new LinearInterpolation(data));
    }


    // One component gives a single table for all channels; otherwise the first three are taken as
    // red, green and blue.
    if (functionList.size() == 1) {
      functions.put(Rgb.NONE, functionList.get(0));
    } else {
      functions.put(Rgb.RED, functionList.get(0));
      functions.put(Rgb.GREEN, functionList.get(1));
      functions.put(Rgb.BLUE, functionList.get(2));
    }
    return functions;
  }

}
