/*
 * Forwards every PatternGeneratorProvider call to one of two providers and switches between them
 * when a front sensor measurement device selection event arrives. It starts on the default
 * provider and registers a listener with the global EventManagerBean during construction. An event
 * reporting the front sensor device as selected swaps in the front sensor window provider, and any
 * other event restores the default. Only the delegate reference changes, so calls made after a
 * switch reach the new provider, while state held by the previous provider, such as its selected
 * generator, stays with that provider.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.measurement.FrontSensorMeasurementDeviceSelectionChangedEvent;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;

import java.util.Collection;

public class SwitchingFrontSensorPatternGeneratorProvider implements PatternGeneratorProvider {

  private final PatternGeneratorProvider defaultPatternGeneratorProvider;
  /**
   * Anonymous listener holding an implicit reference to this provider; the constructor registers
   * this instance with the event manager.
   */
  private final EventListener<FrontSensorMeasurementDeviceSelectionChangedEvent> measurementDeviceSelectionListener = new EventListener<FrontSensorMeasurementDeviceSelectionChangedEvent>() {

    @Override
    public void onEventFired(final FrontSensorMeasurementDeviceSelectionChangedEvent event) {
      // Turns the event's flag straight into a delegate swap and does no reset or disposal of
      // either provider.
      switchPatternGeneratorProvider(event.isFrontSensorMeasurementDeviceSelected());
    }
  };
  /**
   * Current target of every interface call; it is never null as long as both providers passed to
   * the constructor are non-null.
   */
  private PatternGeneratorProvider delegate;
  private final FrontSensorWindowPatternGeneratorProvider frontSensorWindowPatternGeneratorProvider;

  public SwitchingFrontSensorPatternGeneratorProvider(final PatternGeneratorProvider defaultPatternGeneratorProvider,
                                                      final FrontSensorWindowPatternGeneratorProvider frontSensorWindowPatternGeneratorProvider) {
    super();
    this.defaultPatternGeneratorProvider = defaultPatternGeneratorProvider;
    this.frontSensorWindowPatternGeneratorProvider = frontSensorWindowPatternGeneratorProvider;
    // Starting on the default provider means that calls made before any selection event behave
    // exactly like the default provider's.
    delegate = defaultPatternGeneratorProvider;
    // The delegate is assigned before registration, so an event that fires as soon as the listener
    // is registered already finds a valid target to replace.
    EventManagerBean.instance()
                    .addEventListener(FrontSensorMeasurementDeviceSelectionChangedEvent.class,
                                      measurementDeviceSelectionListener);
  }

  @Override
  public final void disposeAllPatternGenerators() throws ResourceException {
    // Disposes only the current delegate's generators; the inactive provider's generators are left
    // untouched.
    getDelegate().disposeAllPatternGenerators();
  }

  @Override
  public final Collection<PatternGeneratorType> getAvailablePatternGeneratorTypes() {
    return getDelegate().getAvailablePatternGeneratorTypes();
  }

  @Override
  public final PatternGenerator getPatternGenerator(final PatternGeneratorType type) {
    return getDelegate().getPatternGenerator(type);
  }

  @Override
  public final PatternGenerator getSelectedPatternGenerator() {
    return getDelegate().getSelectedPatternGenerator();
  }

  @Override
  public final boolean isPatternGeneratorAvailable() {
    return getDelegate().isPatternGeneratorAvailable();
  }

  @Override
  public final void resetSelectedPatternGenerator() {
    getDelegate().resetSelectedPatternGenerator();
  }

  @Override
  public final PatternGenerator setSelectedPatternGenerator(final PatternGeneratorType generatorType) throws IllegalArgumentException {
    return getDelegate().setSelectedPatternGenerator(generatorType);
  }

  private PatternGeneratorProvider getDefaultPatternGeneratorProvider() {
    return defaultPatternGeneratorProvider;
  }

  private PatternGeneratorProvider getDelegate() {
    return delegate;
  }

  private FrontSensorWindowPatternGeneratorProvider getFrontSensorWindowPatternGeneratorProvider() {
    return frontSensorWindowPatternGeneratorProvider;
  }

  private void setDelegate(final PatternGeneratorProvider delegate) {
    this.delegate = delegate;
  }

  /**
   * Example: an event carrying true routes the following calls to the front sensor window
   * provider, and a later event carrying false sends them back to the default provider.
   */
  private void switchPatternGeneratorProvider(final boolean frontSensorMeasurementDeviceSelected) {
    if (frontSensorMeasurementDeviceSelected) {
      setDelegate(getFrontSensorWindowPatternGeneratorProvider());
    } else {
      setDelegate(getDefaultPatternGeneratorProvider());
    }
  }
}
