package com.garrolor.dt.commdevice.api;

/**
 * This enum is used to define the source of the sync between the local map and
 * the database.
 */
public enum CommDeviceManagerServiceSyncSource {
	/** The database. */
	DATABASE,

	/** The local map. */
	LOCAL_MAP
}
