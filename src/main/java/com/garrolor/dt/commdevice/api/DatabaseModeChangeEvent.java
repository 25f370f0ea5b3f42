/*
 * Event announcing a switch between ONLINE and OFFLINE database modes, together with the source
 * the sync follows. Neither value is checked for null.
 */
package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.event.Event;

public class DatabaseModeChangeEvent implements Event {

	private final DatabaseMode databaseMode;
	private final CommDeviceManagerServiceSyncSource syncSource;

	public DatabaseModeChangeEvent(DatabaseMode databaseMode) {
		// Without an explicit source, the event names DATABASE as the sync source.
		this(databaseMode, CommDeviceManagerServiceSyncSource.DATABASE);
	}
	
	public DatabaseModeChangeEvent(DatabaseMode databaseMode, CommDeviceManagerServiceSyncSource syncSource) {
		this.databaseMode = databaseMode;
		this.syncSource = syncSource;
	}
	
	public final CommDeviceManagerServiceSyncSource getSyncSource() {
		return this.syncSource;
	}
	
	public final DatabaseMode getDatabaseMode() {
		return this.databaseMode;
	}

}
