package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.ScreenParameters;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This class stores information needed to map monitors to screen parameters
 */
public class MappingInfo implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * A list of screen parameters to map to the available list of
	 * MonitorSetting objects
	 */
	private List<ScreenParameters> availableScreenParameters;

	/**
	 * A list of MonitorSetting objects, which have not been mapped by
	 * automapping and have to be mapped manually
	 */
	private List<MonitorSetting> monitorSettingsToMap;

	/**
	 * Creates a new, empty MappingInfo instance for possible mapping
	 */
	public MappingInfo() {
		// Both lists start empty and are never null here.
		this.availableScreenParameters = new ArrayList<>();
		this.monitorSettingsToMap = new ArrayList<>();
	}

	/**
	 * Creates a new MappingInfo instance for possible mapping
	 * 
	 * @param monitorSettings
	 *            A list of MonitorSettings to map
	 * @param screenParameters
	 *            A list of ScreenParameters to map against the monitorSettings
	 */
	public MappingInfo(
			final Collection<? extends MonitorSetting> monitorSettings,
			final Collection<? extends ScreenParameters> screenParameters) {
		// Copies the arguments, so later changes to them are not seen. Null arguments throw
		// NullPointerException.
		this.availableScreenParameters = new ArrayList<>(screenParameters);
		setMonitorSettingsToMap(monitorSettings);
	}

	/**
	 * Adds the given {@link MonitorSetting} instance to the list of monitor
	 * settings to map.
	 * 
	 * @param monitorSetting
	 *            The monitor settings to add to the list.
	 */
	public final void addMonitorSettingToMap(final MonitorSetting monitorSetting) {

		// Adds to the live list. Any iterator obtained earlier from getMonitorSettingsToMap() is
		// invalid afterwards.
		getMonitorSettingsToMap().add(monitorSetting);
	}

	/**
	 * Get a list of available {@link ScreenParameters} objects
	 * 
	 * @return A list of available {@link ScreenParameters} objects
	 */
	public final List<ScreenParameters> getAvailableScreenParameters() {
		// Returns the live list, not a copy. ManualMapper removes entries through iterators over
		// it.
		return this.availableScreenParameters;
	}

	/**
	 * Get the number of {@link MonitorSetting} objects stored.
	 * 
	 * @return See brief description.
	 */
	public final int getMonitorSettingCount() {
		return getMonitorSettingsToMap().size();
	}

	/**
	 * Get the list of {@link MonitorSetting} objects
	 * 
	 * @return The list of MonitorSetting objects
	 */
	public final List<MonitorSetting> getMonitorSettingsToMap() {
		// Returns the live list, not a copy. Changes made by callers change this instance.
		return this.monitorSettingsToMap;
	}

	/**
	 * Get the number of {@link ScreenParameters} objects stored.
	 * 
	 * @return See brief description.
	 */
	public final int getScreenParametersCount() {
		return getAvailableScreenParameters().size();
	}

	/**
	 * Removes the given mappedMonitor and the assignedScreenParameters from the
	 * available list
	 * 
	 * @param mappedMonitors
	 *            A List of MonitorSettings that are mapped and should get
	 *            removed from the internal list
	 * @param assignedScreenParameters
	 *            A collection of ScreenParameters, that have been assigned and
	 *            should get removed from the internal list
	 */
	public final void remove(final List<MonitorSetting> mappedMonitors,
			final List<ScreenParameters> assignedScreenParameters) {
		// The two lists are independent, so the order of these calls does not matter.
		removeMappedMonitors(mappedMonitors);
		removeAssignedScreenParameters(assignedScreenParameters);
	}

	/**
	 * Removes a List of {@link ScreenParameters} objects from the internal list
	 * of available ScreenParameters. The {@link ScreenParameters} instances are
	 * expected to have been assigned.
	 * 
	 * @param assignedScreenParameters
	 *            A List of {@link ScreenParameters} with the assigned
	 *            {@link ScreenParameters} objects that shall get removed.
	 */
	public final void removeAssignedScreenParameters(
			final List<ScreenParameters> assignedScreenParameters) {

		// Removal goes by equals and removes every equal entry.
		getAvailableScreenParameters().removeAll(assignedScreenParameters);
	}

	/**
	 * Remove an assigned {@link ScreenParameters} by the given field values
	 * 
	 * @param tmpScreenIndex
	 *            The screen index of the assigned {@link ScreenParameters}
	 * @param rectangle
	 *            The screen bounds of the assigned {@link ScreenParameters}
	 */
	public final void removeAssignedScreenParameters(
			final ScreenIndex tmpScreenIndex, final Rectangle rectangle) {
		// A new object is built here. It matches a stored entry only if ScreenParameters equality
		// compares the index and the rectangle.
		removeAssignedScreenParameters(new ScreenParameters(tmpScreenIndex,
				rectangle));
	}

	/**
	 * Remove an assigned {@link ScreenParameters} by its reference
	 * 
	 * @param assignedScreenParameters
	 *            The reference to the assigned {@link ScreenParameters}
	 */
	public final void removeAssignedScreenParameters(
			final ScreenParameters assignedScreenParameters) {

		// List.remove(Object) removes only the first equal entry.
		getAvailableScreenParameters().remove(assignedScreenParameters);
	}

	/**
	 * Removes a List of {@link MonitorSetting} objects from the internal list
	 * of free and unmapped monitor settings. The {@link MonitorSetting} objects
	 * are expected to have been mapped.
	 * 
	 * @param mappedMonitors
	 *            A List of {@link MonitorSetting} with the mapped
	 *            {@link MonitorSetting} objects that shall get removed.
	 */
	public final void removeMappedMonitors(
			final List<MonitorSetting> mappedMonitors) {

		getMonitorSettingsToMap().removeAll(mappedMonitors);
	}

	/**
	 * Sets the list of available ScreenParameter
	 * 
	 * @param availableScreenParameters
	 *            The list of availableScreenParameters to set
	 */
	public final void setAvailableScreenParameters(
			final List<ScreenParameters> availableScreenParameters) {
		// Stores the given reference without copying, unlike setMonitorSettingsToMap().
		this.availableScreenParameters = availableScreenParameters;
	}

	/**
	 * Set the internal reference for the collection containing all
	 * {@link MonitorSetting} instances to map
	 * 
	 * @param monitorSettingsToMap
	 *            The list of MonitorSetting objects
	 */
	public final void setMonitorSettingsToMap(
			final Collection<? extends MonitorSetting> monitorSettingsToMap) {
		// Copied into a LinkedList, so later changes to the argument are not seen. A null argument
		// throws NullPointerException.
		this.monitorSettingsToMap = new LinkedList<>(monitorSettingsToMap);
	}
}
