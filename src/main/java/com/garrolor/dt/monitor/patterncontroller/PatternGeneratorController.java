package com.garrolor.dt.monitor.patterncontroller;

import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.event.LoggedOutEvent;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.manager.ConfiguredMonitorsChangedEvent;
import com.garrolor.dt.monitor.manager.MonitorManager;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;
import com.garrolor.dt.monitor.manager.SelectedMonitorChangedEvent;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;
import com.garrolor.dt.patgen.api.PatternGeneratorSetting;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;
import com.garrolor.dt.patgen.swing.SwingPatternGenerator;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Controls the {@link PatternGenerator}s of the selected {@link Monitor}s.
 */
public class PatternGeneratorController {
	
	// ///////////////////////////////////////////////////////////////////////
	// Private Fields
	// ///////////////////////////////////////////////////////////////////////

	/** The singleton instance. */
	private static PatternGeneratorController instance = null;

	/**
	 * The testpattern that should be drawn in every {@link PatternGenerator}.
	 */
	private Testpattern currentTestpattern = new TpSquare(ColorValue.BLACK,
			ColorValue.BLACK);

	/**
	 * The {@link PatternGeneratorSetting} describes the desired behavior of the
	 * {@link PatternGenerator}s (e.g. top-most'ness).
	 */
	private PatternGeneratorSetting patternGeneratorSetting;

	/** The current {@link PatternGeneratorState} of the {@link PatternGenerator}s. */
	private PatternGeneratorState patternGeneratorState = PatternGeneratorState.HIDDEN;

	/** A list of currently selected {@link Monitor}s represented by their setting IDs. */
	private Collection<Long> selectedMonitorIds = new HashSet<Long>();
	
	/** Listens to the selected {@link Monitor} changes ...  */
	private final EventListener<SelectedMonitorChangedEvent> selectedMonitorChangedListener;
	
	/** Listens to {@link MonitorSetting}s being deleted, added, ... */
	private final EventListener<ConfiguredMonitorsChangedEvent> configuredMonitorsChangedListener;

	/** Listens to {@link LoggedOutEvent}s - will modify local fields appropriately. */
	private final EventListener<LoggedOutEvent> loggedOutListener;

	// ///////////////////////////////////////////////////////////////////////
	// Constructors
	// ///////////////////////////////////////////////////////////////////////

	public PatternGeneratorController() {
		this.selectedMonitorChangedListener = new EventListener<SelectedMonitorChangedEvent>() {
			@Override
			public final void onEventFired(final SelectedMonitorChangedEvent event) {
				try {
					if (event.getMonitorSetting() == null) {
						// Calling with no ids gives an empty selection, which sends every
						// configured generator to HIDDEN.
						PatternGeneratorController.this.setSelectedMonitorIds(); // none selected
					} else {
						PatternGeneratorController.this.setSelectedMonitorIds(event.getMonitorSetting().primaryKey());
					}
				} catch (final ResourceException e) {
					// onEventFired declares no checked exceptions, so ResourceException must be
					// wrapped to leave the listener.
					throw new WrappedRuntimeException(e);
				}
			}
		};

		this.configuredMonitorsChangedListener = new EventListener<ConfiguredMonitorsChangedEvent>() {
			@Override
			public final void onEventFired(final ConfiguredMonitorsChangedEvent event) {
				// Several selected ids may vanish in one event, but the generators are adapted
				// only once, after the loop.
				boolean selectedMonitorIdsChanged = false; // needed to suppress
															// multiple
															// notifications
				// associated
				// to same
				// change

				// don't allow selection of monitors that are not configured
				final Iterator<Long> iter = PatternGeneratorController.this.doGetSelectedMonitorIds()
						.iterator();
				// Entries are removed through the iterator of the live set, because removing from
				// the set directly while looping over it would fail on the next step.
				while (iter.hasNext()) {
					final Long monitorSettingId = iter.next();
					// assume it is not valid
					boolean idValid = false;

					for (final MonitorSetting monitorSetting : event.getMonitorSettings()) {
						// Monitor setting ids are Long objects, so they must be compared with
						// equals, not ==.
						if (monitorSetting.primaryKey().equals(monitorSettingId)) {
							idValid = true; // yes! the id is valid
							break;
						}
					} 
					if (!idValid) {
						// not found -> this id is not valid anymore!
						selectedMonitorIdsChanged = true;
						LogHelper.info(this, "One of the selected monitor (id=%s) was removed", monitorSettingId);
						iter.remove();
					}
				}

				/*
				 * Adapt the pattern generators if at least one of the selected monitors was removed..
				 */
				if (selectedMonitorIdsChanged) {
					try {
						PatternGeneratorController.this.adaptPatternGenerators();
					} catch (final ResourceException e) {
						throw new WrappedRuntimeException(e);
					}
				}
			}
		};

		this.loggedOutListener = new EventListener<LoggedOutEvent>() {
			@Override
			public final void onEventFired(final LoggedOutEvent event) {
				try {
					// On logout, the generators are hidden first and then the setting is cleared.
					// Each call adapts the generators only if its value actually changed.
					PatternGeneratorController.this.setPatternGeneratorState(PatternGeneratorState.HIDDEN);
					PatternGeneratorController.this.setPatternGeneratorSetting(null);
				} catch (final ResourceException e) {
					throw new WrappedRuntimeException(e);
				}
				
			}
		};
	}

	// ///////////////////////////////////////////////////////////////////////
	// Public Methods
	// ///////////////////////////////////////////////////////////////////////

	public final static synchronized PatternGeneratorController getInstance() {
		if (instance == null) {
			instance = new PatternGeneratorController();
			try {
				// The manager's single selected monitor may be null. The varargs overload turns
				// that single null into an empty selection. The listeners are registered only
				// after this initial selection, and registration happens only once because the
				// method is synchronized.
				instance.selectMonitors(MonitorManagerBean.getInstance().getSelectedMonitor());
			} catch (final ResourceException e) {
				LogHelper.error(PatternGeneratorController.class, "could not set the selected monitor: ", e);
			}

			// listen to selected monitor being modified
			EventManagerBean.instance().addEventListener(SelectedMonitorChangedEvent.class,
					instance.selectedMonitorChangedListener);
			// listen to monitor settings being modified
			EventManagerBean.instance().addEventListener(ConfiguredMonitorsChangedEvent.class,
					instance.configuredMonitorsChangedListener);
			// listen to logout events
			EventManagerBean.instance().addEventListener(LoggedOutEvent.class, instance.loggedOutListener);
		}
		return instance;
	}

	public final void addToSelectedMonitors(final MonitorSetting monitorSetting) throws ResourceException {
		// Set.add returns false for an id that is already selected, so a duplicate add redraws
		// nothing.
		final boolean changed = this.doGetSelectedMonitorIds().add(monitorSetting.primaryKey());
		if (changed) {
			this.adaptPatternGenerators();
		}
	}

	public final void drawTestpattern(final Testpattern testpattern) throws ResourceException {
		this.setCurrentTestpattern(testpattern);
	}

	public final void drawTestpattern(final TestpatternIdent testpatternIdent) throws ResourceException {
		// convenience method so we don't have to create a testpattern info each time
		this.drawTestpattern(new DefaultTestpatternInfo(testpatternIdent));
	}
	
	public final void drawTestpattern(final TestpatternInfo info) throws ResourceException {
		// convenience method so we don't have to create a testpattern each time
		this.drawTestpattern(TestpatternFactory.createTestpattern(info));
	}
	
	public final Testpattern getCurrentTestpattern() {
		return this.currentTestpattern;
	}
	
	public final PatternGeneratorSetting getPatternGeneratorSetting() {
		return this.patternGeneratorSetting;
	}

	public final PatternGeneratorState getPatternGeneratorState() {
		return this.patternGeneratorState;
	}
	
	/**
	 * Gets a {@link Collection} of the currently selected {@link Monitor}s which are
	 * identified by their {@link MonitorSetting} IDs. The collection cannot be
	 * modified.
	 * 
	 * @return The unmodifiable collection of the currently selected monitor setting IDs
	 */
	public final Collection<Long> getSelectedMonitorIds() {
		// The view wraps the set held right now. setSelectedMonitorIds installs a new set, so a
		// view taken earlier keeps showing the old selection and won't follow later changes.
		return Collections.unmodifiableCollection(this.selectedMonitorIds);
	}
	
	public final TestpatternInfo getTestpatternInfo() {
		return this.getCurrentTestpattern().getTestpatternInfo();
	}
	
	public final boolean isCrosshairsDrawable() {
		// A ResourceException during the lookup is treated as a non-Swing generator, so crosshairs
		// are reported as not drawable.
		try {
			if (this.getMonitorManager().getSelectedMonitor() == null) {
				return false;
			}
			Verify.notNull("Pattern Generator", this.getMonitorManager()
					.getSelectedMonitor().getPatternGenerator());
			
			// Crosshairs are only drawable for the Swing pattern generator..
			if (this.getMonitorManager().getSelectedMonitor()
					.getPatternGenerator().getPatternGeneratorType() == PatternGeneratorType.SWING) {
				return true;
			}
			
			return false;
		} catch (final ResourceException e) {
			LogHelper.warn(this, "Resource Exception while getting pattern generator type - assuming non-Swing pattern generator.", new Object());
			return false;
		}
	}
	
	public final boolean isCursorVisible() {
		return this.getPatternGeneratorState().isCursorVisible();
	}

	public final boolean isHideOnRightMouseButtonClickEnabled() {
		return this.getPatternGeneratorState().isHideOnRightMouseButtonClickEnabled();
	}
	
	public final boolean isMeasurementModeEnabled() {
		return this.getPatternGeneratorState().equals(PatternGeneratorState.MEASURE);
	}
	
	public final boolean isMonitorSelected(final Monitor monitor) {
		if (monitor == null) {
			return false;
		}
		// Selection is matched by setting id, the same key that the MonitorSetting-based methods
		// store through primaryKey().
		return this.getSelectedMonitorIds().contains(monitor.getSettingId());
	}

	public final boolean isTestpatternSupported(final Testpattern testpattern) throws ResourceException {
		// An empty selection always counts as supported. A monitor whose provider has no generator
		// available does not veto the pattern.
		for (final Long monitorId : this.getSelectedMonitorIds()) {
			final PatternGeneratorProvider patternGeneratorProvider = 
				this.getMonitorManager().getMonitorById(monitorId).getPatternGeneratorProvider();
			if (patternGeneratorProvider.isPatternGeneratorAvailable() &&
			// check if test pattern is supported!
					!patternGeneratorProvider.getSelectedPatternGenerator()
							.isTestpatternSupported(testpattern)) {
				return false;
			}
		}
		return true;
	}

	public final boolean isToggleOnLeftMouseButtonClickEnabled() {
		return this.getPatternGeneratorState().isToggleOnLeftMouseButtonClickEnabled();
	}

	public final boolean isTopMost() {
		return this.getPatternGeneratorState().isTopMost();
	}
	
	public final boolean isVisible() {
		// Visibility needs both a visible state and at least one selected monitor.
		if (this.getPatternGeneratorState().isVisible() && this.getSelectedMonitorIds().size() > 0) {
			return true;
		}
		return false;
	}
	
	public final void removeFromSelectedMonitors(final MonitorSetting monitorSetting) throws ResourceException {
		// Removing an id that was not selected changes nothing and triggers no adapt.
		final boolean changed = this.doGetSelectedMonitorIds().remove(monitorSetting.primaryKey());
		if (changed) {
			this.adaptPatternGenerators();
		}
	}
	
	/**
	 * Resets the selected {@link PatternGenerator}s for all {@link Monitor}s configured in EAS.
	 */
	public final void resetSelectedPatternGenerators() throws ResourceException {
		for (final Monitor monitor : this.getMonitors()) {
			monitor.getPatternGeneratorProvider().resetSelectedPatternGenerator();
		}
	}
	
	public final void selectAllMonitors() throws ResourceException {
		this.selectMonitors(this.getMonitors());
	}
	
	public final void selectMonitors(final List<Monitor> monitors) throws ResourceException {
		final List<Long> monitorIds = new ArrayList<Long>();
		if (monitors != null) {
			for (final Monitor monitor : monitors) {
				monitorIds.add(monitor.getSettingId());
			}
		}
		this.setSelectedMonitorIds(monitorIds);
	}
	
	public final void selectMonitors(final Monitor... selectedMonitors) throws ResourceException {
		// A lone null element means "nothing selected". It becomes an empty list and is not turned
		// into an id.
		if (selectedMonitors.length == 1 && selectedMonitors[0] == null) {
			this.selectMonitors(new ArrayList<Monitor>());
		} else {
			this.selectMonitors(Arrays.asList(selectedMonitors));
		}
	}
	
	public final void setCurrentTestpattern(final Testpattern currentTestpattern) throws ResourceException {
		// There is no equality check here. Setting the same pattern again still redraws every
		// selected generator.
		this.currentTestpattern = currentTestpattern;
		this.adaptPatternGenerators();
	}
	
	public final void setMeasurementDevicePlacementActive(final boolean enabled) throws ResourceException {
		// With no selected device there is nothing to toggle.
		if (this.getMonitorManager().getSelectedDevice() == null) {
			return;
		}
		final PatternGenerator patternGenerator = this.getMonitorManager().getSelectedDevice()
				.getPatternGenerator();
		// Crosshairs exist only on Swing generators. Any other generator type ignores the request.
		if (patternGenerator != null && patternGenerator instanceof SwingPatternGenerator) {
			((SwingPatternGenerator) patternGenerator).setCrosshairsVisible(enabled);
		}
	}
	
	public final void setPatternGeneratorSetting(final PatternGeneratorSetting patternGeneratorSetting) throws ResourceException {
		// These three checks treat "same object", "both null" and "equal in either direction" as
		// no change, so adapt runs only on a real change. The two equals checks cover the case
		// where only one side is null.
		if (patternGeneratorSetting == this.patternGeneratorSetting) {
			return; 
		}
		if (patternGeneratorSetting != null && patternGeneratorSetting.equals(this.patternGeneratorSetting)) {
			return;
		}
		if (this.patternGeneratorSetting != null && this.patternGeneratorSetting.equals(patternGeneratorSetting)) {
			return;
		}
		this.patternGeneratorSetting = patternGeneratorSetting;
		this.adaptPatternGenerators();
	}
	
	public final PatternGeneratorState setPatternGeneratorState(final PatternGeneratorState patternGeneratorState) throws ResourceException {
		Verify.notNull("patternGeneratorState", patternGeneratorState);
		
		final PatternGeneratorState previousPatternGeneratorState = this.getPatternGeneratorState();
		if (previousPatternGeneratorState != patternGeneratorState) {
			// Crosshairs are switched off on every real state change, before the new state is
			// pushed to the generators.
			this.setMeasurementDevicePlacementActive(false); // initially disable..
			this.patternGeneratorState = patternGeneratorState;
			this.adaptPatternGenerators();
		}
		assert (previousPatternGeneratorState != null);
		// The previous state is returned so callers can restore it later. It is never null,
		// because the field starts as HIDDEN and is only assigned after the null check.
		return previousPatternGeneratorState;
	}
	
	/**
	 * @see #getSelectedMonitorIds()
	 * @param selectedMonitorIds 
	 * @throws ResourceException
	 */
	public final void setSelectedMonitorIds(final Collection<Long> selectedMonitorIds) throws ResourceException {
		if (this.selectedMonitorIds == null) {
			this.selectedMonitorIds = new HashSet<Long>(selectedMonitorIds); // guards against a null field
		}
		// The sets are compared by mutual containment, so order and duplicates are ignored. For
		// example, [1, 2, 2] against a held {2, 1} counts as no change, so nothing is redrawn.
		if (this.selectedMonitorIds.containsAll(selectedMonitorIds) &&
				selectedMonitorIds.containsAll(this.selectedMonitorIds)) {
			return; // no changes detected!
		}
		// The ids are copied into a fresh set, so later changes to the caller's collection don't
		// reach the selection.
		this.selectedMonitorIds = new HashSet<Long>(selectedMonitorIds);
		this.adaptPatternGenerators();
	}

	/**
	 * @see #setSelectedMonitorIds(Collection)
	 * @see #getSelectedMonitorIds()
	 * 
	 * @param selectedMonitorSettingIds 
	 * @throws ResourceException
	 */
	public final void setSelectedMonitorIds(final Long... selectedMonitorSettingIds) throws ResourceException {
		this.setSelectedMonitorIds(Arrays.asList(selectedMonitorSettingIds));
	}
	
	public final void setTestpatternInfo(final TestpatternInfo testpatternInfo) throws ResourceException {
		this.setCurrentTestpattern(TestpatternFactory.createTestpattern(testpatternInfo));
	}
	
	// ///////////////////////////////////////////////////////////////////////
	// Protected Methods
	// ///////////////////////////////////////////////////////////////////////
	
	/**
	 * Returns the {@link MonitorManager}.
	 * 
	 * @return monitor manager
	 */
	protected final MonitorManager getMonitorManager() {
		// The manager is looked up on every call instead of being cached in a field.
		return MonitorManagerBean.getInstance(); 
	}

	/**
	 * Returns a list of all {@link Monitor}s configured in EAS.
	 * 
	 * @return list of monitors
	 */
	protected final List<Monitor> getMonitors() {
		return this.getMonitorManager().getMonitors();
	}
	
	// ///////////////////////////////////////////////////////////////////////
	// Private Methods
	// ///////////////////////////////////////////////////////////////////////

	private void adaptPatternGenerators() throws ResourceException {
		// set the state and draw the current pattern for the selected pattern generators..
		for (final PatternGenerator pg : this.getSelectedPatternGenerators()) {
			// Selected generators receive the state before the pattern is drawn. All other
			// generators of configured monitors are then forced to HIDDEN, so a deselected monitor
			// never keeps showing a pattern.
			pg.setPatternGeneratorState(this.getPatternGeneratorState());
			pg.draw(this.getCurrentTestpattern());
		}
		// set the state of the deselected pattern generators to HIDDEN..
		for (final PatternGenerator pg : this.getDeselectedPatternGenerators()) {
			pg.setPatternGeneratorState(PatternGeneratorState.HIDDEN);
		}
	}

	/**
	 * Returns the {@link Collection} of the selected {@link Monitor}s identified by a long value ({@link MonitorSetting} ID). 
	 * 
	 * @return modifiable active monitor settings
	 */
	private Collection<Long> doGetSelectedMonitorIds() {
		return this.selectedMonitorIds;
	}
	
	/**
	 * @return a {@link Set} containing the non-active EAS pattern generators
	 * @throws ResourceException
	 */
	private Set<PatternGenerator> getDeselectedPatternGenerators() throws ResourceException {
		// all pattern generators minus the selected ones
		final Set<PatternGenerator> differenceSet = new HashSet<PatternGenerator>(this.getPatternGenerators());
		// Deselected means every configured monitor's generator minus those of the selected
		// monitors.
		differenceSet.removeAll(this.getSelectedPatternGenerators());
		return differenceSet;
	}
	
	/**
	 * @return a {@link Set} containing the EAS pattern generators 
	 * @throws ResourceException
	 */
	private Set<PatternGenerator> getPatternGenerators() throws ResourceException {
		final Set<PatternGenerator> patternGenerators = new HashSet<PatternGenerator>();
		for (final Monitor monitor : this.getMonitors()) {
			if (monitor.getPatternGenerator() != null) {
				patternGenerators.add(monitor.getPatternGenerator());
			}
		}
		return patternGenerators;
	}
	
	/**
	 * @return a set of all pattern generators of all selected monitors
	 */
	private Set<PatternGenerator> getSelectedPatternGenerators() throws ResourceException {
		final Set<PatternGenerator> patternGenerators = new HashSet<PatternGenerator>();
		for (final Monitor monitor : this.getMonitors()) {
			if (this.isMonitorSelected(monitor)) {
				final PatternGenerator patternGenerator = monitor.getPatternGenerator();
				// Monitors without a generator are left out, so adapt never calls them.
				if (patternGenerator != null) { // skip monitors without a pattern generator
					patternGenerators.add(monitor.getPatternGenerator());
				}
			}
		}
		return patternGenerators;
	}
}
