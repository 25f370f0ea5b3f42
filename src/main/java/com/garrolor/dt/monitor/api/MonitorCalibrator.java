package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.feature.ColorMatrix;
import com.garrolor.dt.commons.monitor.feature.ColorMatrixFeature;
import com.garrolor.dt.commons.monitor.feature.ColorMatrixSpec;
import com.garrolor.dt.commons.monitor.feature.ImageSignal;
import com.garrolor.dt.commons.monitor.feature.ImageSignalBlock;
import com.garrolor.dt.commons.monitor.feature.LUTBlock;
import com.garrolor.dt.commons.monitor.feature.LUTFeature;
import com.garrolor.dt.commons.monitor.feature.LUTSpec;
import com.garrolor.dt.commons.monitor.feature.MonitorFeature;
import com.garrolor.dt.commons.monitor.feature.MonitorFeatures;
import com.garrolor.dt.commons.monitor.feature.MonitorSpec;
import com.garrolor.dt.commons.monitor.feature.Panel;
import com.garrolor.dt.commons.monitor.feature.SimpleLUT;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;

import java.awt.Point;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Emulates the signal flow of a monitor (rear LUT, color matrix, front LUT and
 * panel) and calculates the calibration data of its blocks.
 *
 * @see GammaModel
 */
public final class MonitorCalibrator {

  /**
   * Container for configuration parameters for calibrating a display. If a
   * parameter is set to <code>null</code> the corresponding block of the target
   * display will be set to the identity.
   *
   * @see GammaModel
   * @see ColorGamut
   */
  public static class Setting {

    /**
     * A null gamma model gives a linear front LUT in calibrate(Setting).
     */
    private final GammaModel gammaModel;
    /**
     * A null gamut gives a linear color matrix. The rear LUT then gets the gamma-1.0 model for the
     * Native type, not the linear block that reset() sets.
     */
    private final ColorGamut gamut;

    public Setting(GammaModel gammaModel, ColorGamut gamut) {
      this.gammaModel = gammaModel;
      this.gamut = gamut;
    }

  }

  private final Panel panel;
  private final LUTFeature rearLUT;
  private final ColorMatrixFeature colorMatrix;
  /**
   * Not final, so setFrontLUT(LUTFeature) can replace it. The rear LUT and the color matrix stay
   * fixed after construction.
   */
  private LUTFeature frontLUT;

  public MonitorCalibrator(Panel panel, LUTSpec frontLUTSpec) {
    // Calibrator for a monitor with only a front LUT: no rear LUT and no color matrix take part in
    // the signal flow.
    this(panel, null, null, frontLUTSpec);
  }

  public MonitorCalibrator(Panel panel, LUTSpec rearLUTSpec, ColorMatrixSpec colorMatrixSpec, LUTSpec frontLUTSpec) {
    assert panel != null;

    this.panel = panel;
    // A null spec leaves that block out entirely. features() drops it, and the activate methods
    // return null for it.
    this.rearLUT = rearLUTSpec != null ? new LUTFeature(rearLUTSpec) : null;
    this.colorMatrix = colorMatrixSpec != null ? new ColorMatrixFeature(colorMatrixSpec) : null;
    this.frontLUT = frontLUTSpec != null ? new LUTFeature(frontLUTSpec) : null;
  }

  /**
   * The front LUT spec comes from the LUT handler's GCT format. The panel response is the display
   * response function for the given luminance correction state. Needs a monitor whose
   * getLutHandler() is non-null.
   */
  public static MonitorCalibrator create(Monitor monitor, LuminanceCorrectionState luminanceCorrectionState)
      throws IOException {
    MonitorSpec spec = monitor.getMonitorSpec();
    Panel panel = new Panel(spec.getPanelSpec(), monitor.getDisplayResponseFunction(luminanceCorrectionState), null);

    return new MonitorCalibrator(panel, spec.getRearLUTSpec(), spec.getColorGamutMatrixSpec(),
                LUTSpec.fromGctFormat(monitor.getLutHandler().getGctFormat()));
  }

  /**
   * Activates the color matrix for the calibration process to correct the
   * pixels.
   *
   * @param gamut is a {@link ColorGamut} with data for matrix calculation.
   * @return {@link ColorMatrix} with the color matrix correction data.
   * @throws IOException will be thrown if something goes wrong.
   */
  public ColorMatrix activateColorGamut(ColorGamut gamut) throws IOException {
    // Without a color matrix this step is skipped, and callers get null, not an identity matrix.
    if (colorMatrix == null) {
      return null;
    }

    ColorMatrix matrix = calculateColorMatrix(gamut, colorMatrix.getSpec());
    colorMatrix.setBlock(matrix);
    return matrix;
  }

  /**
   * Activates color correction LUT data to correct previously modified pixels.
   *
   * @param gammaModel is a {@link GammaModel} with the available data.
   * @return {@link LUTBlock} with modified pixel data.
   * @throws IOException will be thrown if something goes wrong.
   */
  public LUTBlock activateFrontLUT(GammaModel gammaModel) throws IOException {
    return activateLUT(frontLUT, gammaModel);
  }

  /**
   * Activates the rear color Look Up Table.
   *
   * @param colorGamutType is a {@link ColorGamut.Type} passed to
   *                       {@link #rearLUTGammaModel(ColorGamut.Type)} to
   *                       create a {@link GammaModel}.
   * @return new rear {@link LUTBlock}.
   * @throws IOException will be thrown if something goes wrong.
   */
  public LUTBlock activateRearLUT(ColorGamut.Type colorGamutType) throws IOException {
    return activateLUT(rearLUT, rearLUTGammaModel(colorGamutType));
  }

  /**
   * Resets all blocks and then activates rear LUT, color matrix and front LUT
   * according to the given setting.
   *
   * @param setting the calibration parameters.
   * @throws IOException will be thrown if something goes wrong.
   */
  public void calibrate(Setting setting) throws IOException {
    // Reset first: the color matrix and the front LUT are both computed from the response of the
    // current signal flow, so blocks left from an earlier calibration would skew them.
    this.reset();

    // Blocks are calibrated from the panel outward. The rear LUT is nearest the panel in
    // signalFlow(), then the matrix, then the front LUT, and each is computed through the blocks
    // already set.
    activateLUT(rearLUT,
        this.rearLUTGammaModel(setting.gamut != null ? setting.gamut.getType() : ColorGamut.Type.Native));

    this.activateColorGamut(setting.gamut);

    this.activateFrontLUT(setting.gammaModel);
  }

  /**
   * Calculates the luminance-brightness-function of the display at the given
   * position.
   * <p>
   * If the display supports position specific compensation then that should be
   * considered. The <code>Point</code> type is used here because it can
   * represent a position in pixel coordinates. If the display does not support
   * position specific compensation then the given <code>Position</code> is
   * ignored.
   * </p>
   *
   * @param entries  the number of table entries to use for the luminance-brightness
   *                 function.
   * @param position the position where to calculate the luminance-brightness-function.
   * @return the luminance-brightness-function for the given position.
   */
  public DisplayResponseFunction displayResponseFunction(int entries, Point position) {
    Function<ImageSignal, LuminanceValue> signalFlow = signalFlow();
    DisplayResponseFunction drf = new DisplayResponseFunction();
    int maxInput = maxInput();
    // Primary responses are recorded only for color panels, each at full drive of a single
    // channel.
    if (panel.isColor()) {
      drf.setRedResponse(signalFlow.apply(new ImageSignal(maxInput, 0, 0, position)));
      drf.setGreenResponse(signalFlow.apply(new ImageSignal(0, maxInput, 0, position)));
      drf.setBlueResponse(signalFlow.apply(new ImageSignal(0, 0, maxInput, position)));
    }
    // Never sample more points than there are input levels. Entries 1024 with maxInput 255 give
    // 256 samples where gray equals i. Entries 256 with maxInput 1023 give 256 samples, and i = 1
    // maps to round(1023 / 255) = 4.
    final int max = Math.min(entries, maxInput + 1);
    for (int i = 0; i < max; ++i) {
      // Relative driving level from 0 to 1 across the samples, so the last sample always lands
      // exactly on maxInput.
      double rdl = (double) i / (max - 1);
      ColorValueMonochrome ddl = ColorValueMonochrome.createFromRdl(rdl);
      int gray = (int) Math.round(rdl * maxInput);

      LuminanceValue luminance = signalFlow.apply(new ImageSignal(gray, position));
      drf.put(ddl, luminance);
    }

    return drf;
  }

  public ColorMatrix getColorGamutMatrix() {
    return colorMatrix != null ? colorMatrix.getBlock() : null;
  }

  public ColorMatrixFeature getColorMatrix() {
    return colorMatrix;
  }

  /**
   * @return the front {@link LUTFeature}.
   */
  public LUTFeature getFrontLUT() {
    return frontLUT;
  }

  /**
   * Retrieves the front color Look Up Table.
   *
   * @return the front {@link LUTBlock}.
   */
  public LUTBlock getFrontLUTBlock() {
    return frontLUT != null ? frontLUT.getBlock() : null;
  }

  /**
   * Returns the panel of the emulated monitor.
   *
   * @return the panel of the emulated monitor.
   */
  public Panel getPanel() {
    return panel;
  }

  /**
   * Returns the rear {@link LUTFeature}.
   *
   * @return the rear {@link LUTFeature}.
   */
  public LUTFeature getRearLUT() {
    return rearLUT;
  }

  /**
   * Retrieves the rear color Look Up Table.
   *
   * @return the rear {@link LUTBlock}.
   */
  public LUTBlock getRearLUTBlock() {
    return rearLUT != null ? rearLUT.getBlock() : null;
  }

  public double luminanceFactor() {
    // The native peak uses the panel's own maximum input, and the corrected peak uses the input
    // range of the whole flow. A result above 1 means the blocks lower the peak luminance.
    double nativeMaximumLuminance = panel.apply(new ImageSignal(panel.getSpec().maxInput())).getCandelas();
    double correctedMaximumLuminance = signalFlow().apply(new ImageSignal(maxInput())).getCandelas();

    return nativeMaximumLuminance / correctedMaximumLuminance;
  }


  public int maxInput() {
    return MonitorFeatures.maxInput(panel.getSpec(), features());
  }

  public LuminanceValue output(ImageSignal input) {
    return signalFlow().apply(input);
  }

  public void reset() throws IOException {
    // Null arguments give linear blocks for every block that exists; absent blocks are skipped.
    this.activateRearLUT(null);
    this.activateColorGamut(null);
    this.activateFrontLUT(null);
  }

  public void setFrontLUT(LUTFeature frontLUT) {
    this.frontLUT = frontLUT;
  }

  private LUTBlock activateLUT(LUTFeature feature, GammaModel gammaModel) throws IOException {
    if (feature == null) {
      return null;
    }

    // The block is computed through the current signal flow, which still contains this feature's
    // previous block. Call reset() first when that must not count.
    LUTBlock block = calibrateLUT(feature.getSpec(), gammaModel);
    feature.setBlock(block);
    return block;
  }

  /**
   * Calculates the color matrix for the given gamut. A missing or native gamut
   * results in the linear matrix.
   *
   * @param gamut is one of the given {@link ColorGamut}.
   * @param spec  is the {@link ColorMatrixSpec} of the matrix.
   * @return {@link ColorMatrix} with all important specs like translation matrix
   * and translation offset.
   * @throws IOException will be thrown if something goes wrong.
   */
  private ColorMatrix calculateColorMatrix(ColorGamut gamut, ColorMatrixSpec spec) throws IOException {
    // A native or missing gamut gives the identity matrix without solving anything.
    if (gamut == null || ColorGamut.Type.Native == gamut.getType()) {
      return ColorMatrix.linear(spec);
    }

    // The response is sampled through the flow as it stands. After reset() the matrix in it is
    // linear.
    DisplayResponseFunction drf = this.displayResponseFunction(1024, null);
    try {
      /* Get primary color luminance-values relative to white */
      double whiteCandelas = drf.getMaxLuminanceValue().getCandelas();

      // Each primary's target luminance is taken relative to measured white, then mapped back to
      // the native driving levels that produce it.
      LuminanceValue redLuminance = gamut.getRed().getLuminance(whiteCandelas);
      DisplayResponseFunction.RGB redRGB = drf.getRGBForLuminance(redLuminance);

      LuminanceValue greenLuminance = gamut.getGreen().getLuminance(whiteCandelas);
      DisplayResponseFunction.RGB greenRGB = drf.getRGBForLuminance(greenLuminance);

      LuminanceValue blueLuminance = gamut.getBlue().getLuminance(whiteCandelas);
      DisplayResponseFunction.RGB blueRGB = drf.getRGBForLuminance(blueLuminance);

      /* linear system mapping the target points' input driving levels to the native driving levels */
      double[][] m = new double[9][9];
      // The unknowns are the nine matrix entries row by row, x[3k + l] = matrix[k][l]. For target
      // primary p, rows 3p to 3p + 2 state that matrix row k applied to p's input driving levels
      // yields native level k of p.
      ColorGamut.TargetPoint redTargetPoint = gamut.getRed();

      m[0][0] = redTargetPoint.getRedInputDrivingLevel();
      m[0][1] = redTargetPoint.getGreenInputDrivingLevel();
      m[0][2] = redTargetPoint.getBlueInputDrivingLevel();
      m[1][3] = m[0][0];
      m[1][4] = m[0][1];
      m[1][5] = m[0][2];
      m[2][6] = m[0][0];
      m[2][7] = m[0][1];
      m[2][8] = m[0][2];

      ColorGamut.TargetPoint greenTargetPoint = gamut.getGreen();
      m[3][0] = greenTargetPoint.getRedInputDrivingLevel();
      m[3][1] = greenTargetPoint.getGreenInputDrivingLevel();
      m[3][2] = greenTargetPoint.getBlueInputDrivingLevel();
      m[4][3] = m[3][0];
      m[4][4] = m[3][1];
      m[4][5] = m[3][2];
      m[5][6] = m[3][0];
      m[5][7] = m[3][1];
      m[5][8] = m[3][2];

      ColorGamut.TargetPoint blueTargetPoint = gamut.getBlue();
      m[6][0] = blueTargetPoint.getRedInputDrivingLevel();
      m[6][1] = blueTargetPoint.getGreenInputDrivingLevel();
      m[6][2] = blueTargetPoint.getBlueInputDrivingLevel();
      m[7][3] = m[6][0];
      m[7][4] = m[6][1];
      m[7][5] = m[6][2];
      m[8][6] = m[6][0];
      m[8][7] = m[6][1];
      m[8][8] = m[6][2];

      double[] r = new double[9];
      r[0] = redRGB.getRedDrivingLevel();
      r[1] = redRGB.getGreenDrivingLevel();
      r[2] = redRGB.getBlueDrivingLevel();
      r[3] = greenRGB.getRedDrivingLevel();
      r[4] = greenRGB.getGreenDrivingLevel();
      r[5] = greenRGB.getBlueDrivingLevel();
      r[6] = blueRGB.getRedDrivingLevel();
      r[7] = blueRGB.getGreenDrivingLevel();
      r[8] = blueRGB.getBlueDrivingLevel();

      RealMatrix coefficients = new Array2DRowRealMatrix(m);
      RealMatrix outcome = new Array2DRowRealMatrix(r);
      // If the target input levels are linearly dependent, the system is singular. Commons Math
      // then throws SingularMatrixException, which is not caught here.
      DecompositionSolver solver = new LUDecomposition(coefficients).getSolver();
      RealMatrix result = solver.solve(outcome);

      /* get the largest row sum */
      float[][] matrix = new float[3][3];
      // Row sums are accumulated in float from the double entries.
      float[] sum = new float[3];
      for (int i = 0; i < 9; ++i) {
        int k = i / 3;
        int l = i % 3;

        double entry = result.getEntry(i, 0);
        matrix[k][l] = (float) entry;
        sum[k] += entry;
      }
      // Largest row sum. For example, sums 1.2, 1.0 and 0.9 give a scale of 1.2, and the rows then
      // sum to 1.0, 0.83 and 0.75.
      float scale = sum[0];
      for (int i = 1; i < 3; ++i) {
        if (sum[i] > scale) {
          scale = sum[i];
        }
      }

      /* normalize matrix by the largest row sum */
      for (int k = 0; k < 3; ++k) {
        for (int l = 0; l < 3; ++l) {
          // After scaling, the largest row sum is 1, so full white input maps to at most full
          // native drive on any channel when all entries are non-negative.
          matrix[k][l] = matrix[k][l] / scale;
        }
      }

      // All offsets are zero.
      return new ColorMatrix(spec, matrix, new float[3]);
    } catch (FunctionException ex) {
      // Solver function failures reach callers as IOException with the cause attached.
      throw new IOException("Calculation of ColorMatrix failed", ex);
    }
  }

  /**
   * Calculates a {@link LUTBlock} for the given {@link LUTSpec} from the given
   * {@link GammaModel}. Without a gamma model the linear block is returned.
   *
   * @param lutSpec    is the {@link LUTSpec} with {@link GctFormat} which contains
   *                   the information about the entries etc.
   * @param gammaModel is the {@link GammaModel} to change the lut content.
   * @return the recalculated {@link LUTBlock} with the new data.
   * @throws IOException will be thrown if something goes wrong.
   */
  private LUTBlock calibrateLUT(LUTSpec lutSpec, GammaModel gammaModel) throws IOException {
    if (gammaModel == null) {
      return LUTBlock.linear(lutSpec);
    }

    // The GCT takes its entry count and output depth from the LUT spec.
    GctFormat gct = new GctFormat(lutSpec.getNumberOfEntries(), lutSpec.getOutputDepth());
    // Uses a 256-entry response of the current flow, including this LUT's current block.
    GammaModelBasedLookUpTable lookUpTable = new GammaModelBasedLookUpTable(
                                                                gct,
                                                                displayResponseFunction(256, null),
                                                                gammaModel,
                                                                lutSpec.isVariationEnabled());
    try {
      Word[][] calculatedGct = lookUpTable.calculateGct(gct);
      // Each row of the converted int data becomes one SimpleLUT in createLUTBlock().
      return createLUTBlock(Word.convertIntData(calculatedGct), lutSpec);
    } catch (FunctionException ex) {
      throw new IOException("Calculation of the GCT failed", ex);
    }
  }

  private LUTBlock createLUTBlock(int[][] lutData, LUTSpec lutSpec) {
    // One SimpleLUT per row of lutData, all sharing the same spec.
    SimpleLUT[] luts = new SimpleLUT[lutData.length];
    for (int i = 0; i < luts.length; ++i) {
      luts[i] = new SimpleLUT(lutSpec, lutData[i]);
    }

    return new LUTBlock(luts, lutSpec);
  }

  /**
   * Returns all {@link MonitorFeature}s of the monitor that is emulated.
   *
   * @return a {@link List} of all {@link MonitorFeature} of the
   * {@link MonitorCalibrator}.
   */
  private List<MonitorFeature<?, ?>> features() {
    // List order is rear LUT, matrix, front LUT. Absent blocks are filtered out, so the list holds
    // 0 to 3 features.
    return Stream.of(new MonitorFeature<?, ?>[]{this.rearLUT, this.colorMatrix, this.frontLUT})
                 .filter(f -> f != null)
                 .collect(Collectors.toList());
  }

  /**
   * Creates the linear {@link GammaModel} used for the rear LUT.
   *
   * @param colorGamutType is a {@link ColorGamut.Type}; <code>null</code>
   *                       results in no gamma model.
   * @return A {@link GammaModel} based on a given {@link ColorGamut.Type} or
   * <code>null</code>.
   */
  private GammaModel rearLUTGammaModel(ColorGamut.Type colorGamutType) {
    if (colorGamutType == null) {
      return null;
    }

    // Only whether colorGamutType is null matters; any non-null type yields the same model. Peak
    // luminance is the panel's output at its own maximum input.
    int maxInput = panel.getSpec().maxInput();
    LuminanceValue lumMax = panel.apply(new ImageSignal(maxInput));

    // A gamma function of 1.0 up to the panel's native peak, with the technical minimum disabled.
    return new GammaModel.Builder()
                   .withGammaValue(1.)
                   .withGammaModelType(GammaModelType.GAMMA_FUNCTION)
                   .withTechnicalLumMinEnabled(false)
                   .withLumMax(lumMax)
                   .withColorCalibrationEnabled(true)
                   .build();
  }

  /**
   * Returns a {@link Function} that takes an {@link ImageSignal} and maps it
   * to a {@link LuminanceValue} by applying all registered {@link MonitorFeature}s.
   *
   * @return an {@link ImageSignal} to {@link LuminanceValue} {@link Function}.
   */
  private Function<ImageSignal, LuminanceValue> signalFlow() {
    Function<ImageSignal, ImageSignal> signalFlow = null;
    List<MonitorFeature<?, ?>> features = features();
    // Walking the list backwards and composing with andThen applies the blocks to the input as
    // front LUT, then color matrix, then rear LUT. The double cast gives the elements the
    // ImageSignalBlock bound needed for getBlock().
    for (@SuppressWarnings("unchecked") ListIterator<MonitorFeature<? extends ImageSignalBlock, ?>> iter
                                           = (ListIterator<MonitorFeature<? extends ImageSignalBlock, ?>>) (Object) features
                                                                                                                            .listIterator(features.size());
                iter.hasPrevious();) {
      final MonitorFeature<? extends ImageSignalBlock, ?> feature = iter.previous();

      if (feature != null) {
        signalFlow = signalFlow != null ? signalFlow.andThen(feature.getBlock())
                                        : feature.getBlock();
      }
    }

    // With no blocks, the panel alone maps input to luminance.
    return signalFlow != null ? signalFlow.andThen(panel)
                              : panel;
  }

}
