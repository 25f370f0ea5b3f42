/*
 * Provides exactly one pattern generator type, the front sensor window, backed by a single lazily
 * created FrontSensorWindowPatternGenerator built from the front sensor and screen bounds given at
 * construction. Lookup, selection and disposal calls all go through
 * getFrontSensorWindowPatternGenerator, so once created the same generator instance is handed to
 * every caller. Availability is reported as true, and selection requests do not depend on the
 * requested type.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

public class FrontSensorWindowPatternGeneratorProvider implements PatternGeneratorProvider {

  /**
   * Built lazily by getAvailablePatternGeneratorTypes and cached, so it holds exactly one entry
   * and the same list object is returned on every call.
   */
  private Collection<PatternGeneratorType> availablePatternGeneratorTypes;
  private final FrontSensor frontSensor;
  /**
   * Created on first use by getFrontSensorWindowPatternGenerator and kept for the life of this
   * provider.
   */
  private FrontSensorWindowPatternGenerator patternGenerator;
  private final Rectangle screenBounds;

  public FrontSensorWindowPatternGeneratorProvider(final FrontSensor frontSensor, final Rectangle screenBounds) {
    super();
    this.frontSensor = frontSensor;
    this.screenBounds = screenBounds;
  }

  @Override
  public final void disposeAllPatternGenerators() throws ResourceException {
    // If no generator exists yet, the lazy getter creates one just so it can be disposed; the
    // disposed instance stays cached, so later getters return that same instance rather than
    // building a new one.
    getFrontSensorWindowPatternGenerator().dispose();
  }

  @Override
  public final Collection<PatternGeneratorType> getAvailablePatternGeneratorTypes() {
    if (availablePatternGeneratorTypes == null) {
      availablePatternGeneratorTypes = new ArrayList<PatternGeneratorType>();
      availablePatternGeneratorTypes.add(PatternGeneratorType.FRONT_SENSOR_WINDOW);
    }
    return availablePatternGeneratorTypes;
  }

  public final FrontSensorWindowPatternGenerator getFrontSensorWindowPatternGenerator() {
    if (patternGenerator == null) {
      patternGenerator = new FrontSensorWindowPatternGenerator(getFrontSensor(), getScreenBounds());
    }
    return patternGenerator;
  }

  @Override
  public final PatternGenerator getPatternGenerator(final PatternGeneratorType type) {
    // Any type other than FRONT_SENSOR_WINDOW trips the assertion when assertions are enabled and
    // otherwise yields null.
    if (!getAvailablePatternGeneratorTypes().contains(type)) {
      assert false : "FrontSensorWindowPatternGeneratorProvider can't provide a " + type + ".";
      return null;
    }
    return getFrontSensorWindowPatternGenerator();
  }

  @Override
  public final PatternGenerator getSelectedPatternGenerator() {
    return getFrontSensorWindowPatternGenerator();
  }

  @Override
  public final boolean isPatternGeneratorAvailable() {
    return true;
  }

  @Override
  public final void resetSelectedPatternGenerator() {/* nothing to do */}

  /**
   * The requested type is not checked; any value, including null, returns the front sensor window
   * generator.
   */
  @Override
  public final PatternGenerator setSelectedPatternGenerator(final PatternGeneratorType generatorType) {
    return getFrontSensorWindowPatternGenerator();
  }

  private FrontSensor getFrontSensor() {
    return frontSensor;
  }

  private Rectangle getScreenBounds() {
    return screenBounds;
  }
}
