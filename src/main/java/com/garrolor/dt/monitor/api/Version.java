/*
 * Holds either a numeric version and revision for a monitor component or a label given directly;
 * when no label is given, one is built from the numbers on first request and then cached.
 */
package com.garrolor.dt.monitor.api;

/**
 * 
 * This class is used to read a version string.
 * 
 * 
 */
public class Version {
	private final int revision;
	private final int version;
	private final MonitorComponent monitorComponent;
	private final int numberOfDecimalPlaces;
	private String label;

	public Version(MonitorComponent monitorComponent, int version, int revision, int numberOfDecimalPlaces) {
		this(monitorComponent, version, revision, numberOfDecimalPlaces, null);
	}

	public Version(MonitorComponent monitorComponent, String label) {
		// Label-only versions report 0 for version, revision and decimal places.
		this(monitorComponent, 0, 0, 0, label);
	}

	private Version(MonitorComponent monitorComponent, int version, int revision, int numberOfDecimalPlaces,
			String label) {
		this.version = version;
		this.revision = revision;
		this.monitorComponent = monitorComponent;
		this.numberOfDecimalPlaces = numberOfDecimalPlaces;
		this.label = label;
	}

	public final int getRevision() {
		return revision;
	}

	public final int getVersion() {
		return version;
	}

	public final MonitorComponent getMonitorComponent() {
		return monitorComponent;
	}

	public final String getLabel() {
		if (label == null) {
			// With 2 decimal places the format is %1$d.%2$02d, so version 2 and revision 5 give
			// 2.05; with zero or fewer places only the version is printed, as 2. A revision wider
			// than the places is printed in full, so 123 gives 2.123.
			String formatString = (new StringBuilder("%1$d"))
					.append(numberOfDecimalPlaces <= 0 ? "" : (new StringBuilder(".%2$0")).append(numberOfDecimalPlaces).append("d")
							.toString()).toString();
			label = String.format(formatString, new Object[] { Integer.valueOf(version), Integer.valueOf(revision) });
		}
		return label;
	}

	@Override
	public final String toString() {
		return String.format("Version[monitorComponent=%s,version=%s,revision=%s,numberOfDecimalPlaces=%s]",
				new Object[] { monitorComponent, Integer.valueOf(version), Integer.valueOf(revision),
						Integer.valueOf(numberOfDecimalPlaces) });
	}
}
