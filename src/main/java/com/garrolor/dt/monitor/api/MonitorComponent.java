package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.text.EnumFormatter;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The components of a monitor, each with a sort position.
 *
 */
public enum MonitorComponent {

	/**
	 * Positions, not declaration order, set the listing order: CONTROLLER_BOARD first,
	 * BOOT_PROGRAM last.
	 */
	CONTROLLER_BOARD(1),

	BOOT_PROGRAM(9),

	CONFIG(8),

	DEFLECTION_BOARD(7),

	FIRMWARE(6),

	FIRMWARE_TYPE(5),

	FPGA(3),

	/**
	 * Shares position 3 with FPGA. Collections.sort is stable, so such ties keep their original
	 * list order.
	 */
	FPGA_1(3),

	FPGA_2(4),

	HARDWARE(2);

	/**
	 * Sorts the <code>Enum</code> instances by their position.
	 *
	 */
	public static class PositionComparator implements Comparator<MonitorComponent>, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Compares the given {@link MonitorComponent}s according to their position (see
		 * {@link MonitorComponent#position}).
		 *
		 * @param lComponent
		 *            is the first {@link MonitorComponent} to compare.
		 * @param rComponent
		 *            is the second {@link MonitorComponent} to compare.
		 * @return an <code>int</code> with a negative value, if the the first argument
		 *         is ahead of the second one by position, 0, if they have the same
		 *         position, or a positive value, if the first argument is behind the
		 *         second one.
		 */
		public final int compare(final MonitorComponent lComponent, final MonitorComponent rComponent) {
			// Subtraction cannot overflow with these small positive positions.
			return lComponent.position - rComponent.position;
		}
	}

	/**
	 * The order in which the different types of components are listed.
	 */
	private final int position;

	/**
	 * Utility constructor to save the components {@link #position}.
	 *
	 * @param position
	 *            is the position of this component.
	 */
	MonitorComponent(final int position) {
		this.position = position;
	}

	/**
	 * Retrieves a human-readable representation of this {@link MonitorComponent}.
	 *
	 * @return the human-readable representation of this {@link MonitorComponent}.
	 */
	public final String getLabel() {
		return EnumFormatter.instance().format(this);
	}

	/**
	 * Sorts the given list in place by the position of the components.
	 *
	 * @param components
	 *            the components to sort.
	 */
	public static void sortByPosition(final List<MonitorComponent> components) {
		// Sorts in place, so the list must be modifiable; otherwise Collections.sort throws
		// UnsupportedOperationException.
		Collections.sort(components, new PositionComparator());
	}
}
