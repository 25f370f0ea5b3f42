package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.api.CommSetting;

/**
 * A container class that is used to transport comm settings in conjunction with a
 * {@link CommDetectionGroup} instance used to signal the autodetection framework that all<br>
 * comm settings hold in the same container belong to the same topic and can be included when notifying that all comm settings of the group are processed.
 * 
 */
public class CommSettingContainer {

	/** Comm detection group. */
	private CommDetectionGroup commDetectionGroup;

	/** Comm setting to be encapsulated. */
	private CommSetting commSetting;

	/**
	 * Initializes a new instance of this class wrapping the given {@link CommSetting} that belong to the given {@link CommDetectionGroup}.
	 * 
	 * @param someCommSetting
	 *            The {@link CommSetting} to wrap.
	 * @param someCommDetectionGroup
	 *            The {@link CommDetectionGroup} instance.
	 */
	public CommSettingContainer(final CommSetting someCommSetting, final CommDetectionGroup someCommDetectionGroup) {
		super();
		// Both values are stored as given; null is not rejected.
		commSetting = someCommSetting;
		commDetectionGroup = someCommDetectionGroup;
	}

	/**
	 * Returns the {@link CommDetectionGroup} instance.
	 * 
	 * @return The {@link CommDetectionGroup} instance.
	 */
	public final CommDetectionGroup getCommDetectionGroup() {

		return commDetectionGroup;

	}

	/**
	 * Returns the {@link CommSetting} instance.
	 * 
	 * @return The {@link CommSetting} instance.
	 */
	public final CommSetting getCommSetting() {

		return commSetting;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {

		// CommDetectionGroup has no state of its own and is matched by identity, so the group is
		// shown by its identity hash. Containers showing the same id usually share one group.
		return String.format("CommSettingContainer[commSettin=%s, commDetectionGroupId=%d]", commSetting, System.identityHashCode(commDetectionGroup));

	}

}
