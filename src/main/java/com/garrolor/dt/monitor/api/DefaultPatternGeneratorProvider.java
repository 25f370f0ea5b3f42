/*
 * Keeps one pattern generator per type for a single monitor setting. It fills the map at
 * construction only when the screen index is available, and addPatternGenerator can add more
 * later. The selected type is chosen lazily in a fixed order of preference. A registered listener
 * passes colour-depth changes to every generator when the event's device id matches the setting's.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.commons.vtg.VTGFunctions;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;
import com.garrolor.dt.patgen.api.VtgPatternGenerator;
import com.garrolor.dt.patgen.swing.SwingPatternGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of pattern generator provider
 */
public class DefaultPatternGeneratorProvider implements PatternGeneratorProvider {

	private final MonitorSetting monitorSetting;

	private final Map<PatternGeneratorType, PatternGenerator> patternGenerators = new HashMap<PatternGeneratorType, PatternGenerator>();

	private PatternGeneratorType selectedPatternGeneratorType;

	/**
	 * Constructor of default pattern generator provider
	 * 
	 * @param monitorSetting
	 *            the monitor setting
	 * @param colorDepth
	 *            the color depth of the application
	 */
	public DefaultPatternGeneratorProvider(MonitorSetting monitorSetting, ColorDepth colorDepth) {
		this.monitorSetting = monitorSetting;

		// If the screen is unavailable, neither the Swing generator nor the VTG generator is
		// added, so the map starts empty.
		if (PlatformFunctions.isScreenIndexAvailable(getMonitorSetting().getScreenIndex())) {
			// A display number value of 2 gives the title "Test Pattern [2]".
			String title = new StringBuilder("Test Pattern ").append(String.format("[%s]", monitorSetting.getScreenIndex().getDisplayNumber().getValue())).toString();
			getPatternGenerators().put(
					PatternGeneratorType.SWING,
					new SwingPatternGenerator(monitorSetting.getScreenIndex(), monitorSetting.getScreenBounds(), title, colorDepth));
			addVtg();
		}

		EventManagerBean.instance().addEventListener(ColorDepthChangedEvent.class, colorDepthChangedListener);
	}

	@Override
	public final Collection<PatternGeneratorType> getAvailablePatternGeneratorTypes() {
		return getPatternGenerators().keySet();
	}

	@Override
	public final PatternGenerator getPatternGenerator(PatternGeneratorType patternGeneratorType) {
		return getPatternGenerators().get(patternGeneratorType);
	}

	@Override
	public final PatternGenerator getSelectedPatternGenerator() {
		return getPatternGenerators().get(getSelectedPatternGeneratorType());
	}

	public final PatternGeneratorType getSelectedPatternGeneratorType() {
		// Chooses only when nothing is selected yet. With an empty map it returns null, and
		// getSelectedPatternGenerator then also gives null.
		if (selectedPatternGeneratorType == null && !getPatternGenerators().isEmpty()) {
			if (checkAndSelect(PatternGeneratorType.SWING)) {
				return PatternGeneratorType.SWING;
			} else
			if (checkAndSelect(PatternGeneratorType.MDM)) {
				return PatternGeneratorType.MDM;
			} else
			if (checkAndSelect(PatternGeneratorType.INTERNAL)) {
				return PatternGeneratorType.INTERNAL;
			} else
			if (checkAndSelect(PatternGeneratorType.VTG)) {
				return PatternGeneratorType.VTG;
			} else {
				// This is reached only when none of the four preferred types is present. The
				// choice then follows HashMap iteration order.
				selectedPatternGeneratorType = getPatternGenerators().keySet().iterator().next();
			}
		}
		return selectedPatternGeneratorType;
	}

	@Override
	public final boolean isPatternGeneratorAvailable() {
		if (getPatternGenerators().size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public final void resetSelectedPatternGenerator() {
		// The next call to getSelectedPatternGeneratorType runs the preference order again.
		selectedPatternGeneratorType = null;
	}

	@Override
	public final PatternGenerator setSelectedPatternGenerator(PatternGeneratorType patternGeneratorType) 
		throws IllegalArgumentException {
		// Rejects a null type or a type with no generator in the map, and leaves the previous
		// selection in place.
		setSelectedPatternGeneratorType(patternGeneratorType);
		return getSelectedPatternGenerator();
	}

	/**
	 * Replaces any generator already stored for that type and does not change the current
	 * selection.
	 */
	public final void addPatternGenerator(PatternGeneratorType type, PatternGenerator generator) {
		getPatternGenerators().put(type, generator);
	}

	@Override
	public final void disposeAllPatternGenerators() throws ResourceException {
		// Generators stay in the map after dispose. An exception from one generator stops the
		// loop, so later generators are not disposed.
		for (PatternGenerator pg : getPatternGenerators().values()) {
			pg.dispose();
		}
	}

	protected final Map<PatternGeneratorType, PatternGenerator> getPatternGenerators() {
		return patternGenerators;
	}

	private void addVtg() {
		if (VTGFunctions.getInstance().isCardAvailable()) {
			// Fixed 1280 by 1024 dimensions. It is keyed by the type the generator reports about
			// itself.
			final PatternGenerator patternGenerator = new VtgPatternGenerator(1280, 1024);
			getPatternGenerators().put(patternGenerator.getPatternGeneratorType(), patternGenerator);
		}
	}

	/**
	 * Selects the type only when it has a generator, so the validation in
	 * setSelectedPatternGeneratorType cannot fail here.
	 */
	private boolean checkAndSelect(PatternGeneratorType type) {
		if (getPatternGenerators().keySet().contains(type)) {
			setSelectedPatternGeneratorType(type);
			return true;
		}
		return false;
	}

	private MonitorSetting getMonitorSetting() {
		return monitorSetting;
	}

	private void onColorDepthChanged(ColorDepth newColorDepth) {
		for (PatternGenerator patternGenerator : getPatternGenerators().values()) {
			patternGenerator.setColorDepth(newColorDepth);
		}
	}

	private void setSelectedPatternGeneratorType(PatternGeneratorType selectedPatternGeneratorType)
			throws IllegalArgumentException {
		Verify.notNull("selectedPatternGeneratorType", selectedPatternGeneratorType);
		Verify.collectionContains(getPatternGenerators().keySet(), selectedPatternGeneratorType, IllegalArgumentException.class);

		this.selectedPatternGeneratorType = selectedPatternGeneratorType;
	}

	/**
	 * Field initialisers run before the constructor body, so this is already set when the
	 * constructor registers it.
	 */
	private final EventListener<ColorDepthChangedEvent> colorDepthChangedListener = new EventListener<ColorDepthChangedEvent>() {
		@Override
		public void onEventFired(ColorDepthChangedEvent event) {
			// Events for other devices are ignored.
			if (event.getDeviceId().equals(getMonitorSetting().getDeviceId())) {
				onColorDepthChanged(event.getNewColorDepth());
			}
		}
	};

}
