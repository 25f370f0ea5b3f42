package com.garrolor.dt.commdevice.api;

/**
 * Carried to listeners by DatabaseModeChangeEvent, together with the source that caused the
 * switch; this enum itself holds no state or transition rules.
 */
public enum DatabaseMode {

	/**
	 * The CommDevice manager is online reads its settings from the database and writes them into the database each 
	 * time something changes. When a setting is selected the CommDevice manager tries to establish a connection to 
	 * the corresponding CommDevice.
	 */
	ONLINE,
	
	/**
	 * While the CommDevice manager is offline, all setting modifications are being stored in a temporary location i.e. memory cache.
	 * Offline also means that there is a problem with the network connection and the CommDevice manager cannot connect 
	 * to the database.
	 * The is no feedback from the CommDevice manager about the state of the hardware. The hardware is assumed to be 
	 * running.
	 * The CommDevice manager will switch back to the online state as soon as the connection to the database 
	 * is estabished again. On switching back into the online state the CommDevice will write the cached setting changes
	 * back into the database.
	 */
	OFFLINE
}
