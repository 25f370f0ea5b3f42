package com.garrolor.dt.comm.usb;

import com.garrolor.dt.commons.lang.SingletonTimer;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceAccessManager;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.resourceman.ResourceFactory;
import com.garrolor.dt.commons.resourceman.ResourceManager;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The Hid port manager. This class is used to acquire resources of Hid port.
 */
public final class UsbManager {
	
	/*
	 * About Hid port enumeration.
	 * Hid port enumeration enumerates all Hid device connected to the PC process.
	 * And checks whether Hid has been disconnected or not.
	 */
	
	/**
	 * singleton instance
	 */
	private static final UsbManager INSTANCE = new UsbManager();
	
	/** Maps each matcher to the setting of the Hid device found for it. */
	private final Map<UsbPortPeerMatcher, UsbPortPeerSetting> devices;
	/** Settings of all Hid devices found by the last enumeration. */
	private Collection<? extends UsbPortPeerSetting> allPeerSettings;
	/**
	 * The enumeration timestamp.
	 */
	private long lastEnumerationTime;
	/** The lock */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/** Resource manager instance. The instance is created on first resource access */
	private ResourceManager<UsbPortPeer, UsbPortPeerSetting> resourceManager;
	
	/** Creates the {@link UsbManager} instance. */
	private UsbManager() {
		// Matchers act as keys, so a matcher's equals and hashCode decide which lookups hit a
		// cached device.
		devices = new HashMap<UsbPortPeerMatcher, UsbPortPeerSetting>();
		allPeerSettings = new HashSet<UsbPortPeerSetting>();
	}
	
	public static Collection<String> findAllSerialNumbers(UsbPortPeerMatcher usbPeerMatcher) throws ResourceException {
		return getInstance().findSerialNumbers(usbPeerMatcher);
	}
	
	/**
	 * Leases the Hid device.
	 * 
	 * @param usbPeerMatcher the matcher the device must satisfy.
	 * @param portNameToOpen the name of the port to open.
	 * 
	 * @return the leased {@link UsbPortPeer} instance. Must be returned using the 
	 *         {@link #releaseResource(UsbPortPeer)} after opening the port.
	 * @throws ResourceException when some error occurred during lease operation.
	 */
	public static UsbPortPeer leaseResource(UsbPortPeerMatcher usbPeerMatcher, String portNameToOpen) throws ResourceException {
		return getInstance().lease(usbPeerMatcher, portNameToOpen);
	}
	
	/**
	 * Releases the leased {@link UsbPortPeer} resource.
	 * <p>
	 * This method must be called once for each successful
	 * {@link #leaseResource(UsbPortPeerMatcher, String)}.
	 * </p>
	 * 
	 * @param resource the {@link UsbPortPeer} to release.
	 */
	public static void releaseResource(UsbPortPeer resource) {
		getInstance().release(resource);
	}
	
	public static void shutdown() {
		// Reads the field directly and does not call getResourceManager(), so this call never
		// creates a manager.
		ResourceManager<UsbPortPeer, UsbPortPeerSetting> manager = getInstance().resourceManager;
		if (manager != null)
			manager.shutdown();
	}
	
	/**
	 * @return the singleton {@link UsbManager} instance.
	 */
	private static UsbManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Enumerates the Hid device. If enumeration is necessary.
	 * 
	 * @param requestTime
	 */
	private void enumerate(long requestTime) {
		/*
		 * enumerate all Hid devices, and register them.
		 */
		writeLock();
		try {
			// Re-checked under the write lock, so threads that queued behind the same enumeration
			// do not run it again.
			if(!shouldEnumerate(requestTime))
				/*
				 * When another thread is already enumerating */
				return;
			
			/*
			 * We must cleanup the list beforehand!
			 * Otherwise removed device will never be clean up.
			 */
			getDevicesMap().clear();
			// Everything in this step runs under the write lock, so readers never see a cleared
			// map alongside an old device list.
			allPeerSettings = enumerateDevices();
			lastEnumerationTime = System.currentTimeMillis();
		} finally {
			writeUnlock();
		}
	}
	
	private Collection<? extends UsbPortPeerSetting> enumerateDevices() {
		// Callers must already hold the write lock, because this replaces data that readers
		// iterate.
		assert lock.isWriteLockedByCurrentThread();
		/*
		 * PERFORM ENUMERATION HERE.
		 * To ensure enumeration success, we must close all Hid handle beforehand
		 * some opened Hid handle may have not been closed properly.
		 */
		ResourceManager<UsbPortPeer, UsbPortPeerSetting> manager = getResourceManager();
		// Leasing, releasing and closing each known device closes handles left open, which an
		// enumeration needs first.
		for (UsbPortPeerSetting resourceSetting : getAllPeerSettings())
			try {
				UsbPortPeer resource = manager.leaseResource(resourceSetting);
				manager.releaseResource(resource);
				resource.close();
			} catch (ResourceException e) {
				/*
				 * There was an error while closing resources.
				 * This is regarded as non-fatal at this moment.
				 */
				LogHelper.debug(this, e, "there was an error when accessing resource");
			}
		// The resource manager is reset only after every known handle has had its close attempt.
		manager.resetResource();
		
		try {
			return AbstractUsbPortPeer.enumerateUsbDevices();
		} catch (ResourceException e) {
			/*
			 * There was an error while enumerating resources.
			 * This is regarded as non-fatal at this moment.
			 */
			LogHelper.warn(this, e, "there was an error when accessing resource");
		}
		
		// On failure the device list becomes empty, so every lookup finds nothing until the next
		// enumeration succeeds.
		return Collections.<UsbPortPeerSetting>emptySet();
	}
	
	/**
	 * Find {@link UsbPortPeer}<br>
	 * Find {@link UsbPortPeer}, and lease it if possible.
	 * 
	 * @param usbPeerMatcher
	 * @param portNameToOpen 
	 * @return {@link UsbPortPeer} if there is below Hid device.<br>
	 *         otherwise, null.
	 */
	private UsbPortPeer findAndLeaseResource(UsbPortPeerMatcher usbPeerMatcher, String portNameToOpen) throws ResourceException {
		// Fast path: a matcher already in the map needs only the shared read lock.
		readLock();
		try {
			UsbPortPeerSetting setting = getDevicesMap().get(usbPeerMatcher);
			if(setting != null)
				/*
				 * Early return
				 * 
				 * The Hid device is already registered for this matcher.
				 */
				return lease(setting);
		} catch (ResourceException e) {
			// A lease failure on the fast path is reported as "not found", so the caller may
			// enumerate and try again.
			return null;
		} finally {
			// The read lock must be dropped before taking the write lock; ReentrantReadWriteLock
			// cannot upgrade a read lock.
			readUnlock();
		}
		/*
		 * Now that no Hid device match HidPort ID.
		 * new UsbPort should be created.
		 */
		
		writeLock();
		try {
			/*
			 * Double-checked locking:
			 * another thread may have registered the setting
			 * while no lock was held.
			 */
			
			UsbPortPeerSetting setting = getDevicesMap().get(usbPeerMatcher);
			if(setting != null)
				return lease(setting);
			
			// Look for its setting from all existing settings
			setting = findSettingFromCandidates(usbPeerMatcher, portNameToOpen);
			// we did not find what we have are looking for: return null.
			if(setting == null)
				return null;
			
			// The matcher is cached only after a device actually matched, so a failed search
			// leaves no entry behind.
			getDevicesMap().put(usbPeerMatcher, setting);
			return lease(setting);		// we have its setting: rock & *lease* it :)
		} finally {
			writeUnlock();
		}
	}
	
	private Collection<String> findSerialNumbers(UsbPortPeerMatcher usbPeerMatcher) throws ResourceException {
		// The list is refreshed first, subject to shouldEnumerate, before the read lock is taken.
		enumerate(System.currentTimeMillis());
		readLock();
		try {
			ResourceManager<UsbPortPeer, UsbPortPeerSetting> manager = getResourceManager();
			Collection<String> serialNumberList = new ArrayList<String>();
			for (UsbPortPeerSetting resourceSetting : getAllPeerSettings())
				if(!usbPeerMatcher.acceptUsbPeerSetting(resourceSetting))
					/*
					 * Skip
					 * 
					 * The resource's setting has already been rejected.
					 */
					continue;
				else
					try {
						UsbPortPeer peer = manager.leaseResource(resourceSetting);
						try {
							if(usbPeerMatcher.acceptUsbPeer(peer)) {
								String peerName = usbPeerMatcher.readUsbPeerName(peer);
								// Devices that report an empty name are left out of the result.
								if (!peerName.isEmpty())
									serialNumberList.add(peerName);
							}
						} finally {
							// Each peer is released even when the matcher throws, so no lease
							// outlives this loop.
							manager.releaseResource(peer);
						}
					} catch (ResourceException e) {
						/*
						 * We can access existing resources listed from the enumeration,
						 * so this exception will be ignored at this time.
						 */
						LogHelper.debug(UsbManager.class, e.getMessage());
					}
			return serialNumberList;
		} finally {
			/*
			 * Since both reading from serialized access and writing to it are 
			 * mutex, one can not write while another thread is reading 
			 */
			readUnlock();
		}
	}
	
	/**
	 * Finds {@link UsbPortPeerSetting} which the same identifier is given.
	 * 
	 * @param usbPeerMatcher the matcher the device must satisfy.
	 * @param portNameToOpen the name the device must report.
	 * @return the matching setting, or null if none was found.
	 * @throws ResourceException when leasing a candidate fails.
	 */
	private UsbPortPeerSetting findSettingFromCandidates(UsbPortPeerMatcher usbPeerMatcher, String portNameToOpen) throws ResourceException {
		// The first device that passes the setting check, the peer check and the exact name match
		// wins.
		assert lock.isWriteLockedByCurrentThread();
		ResourceManager<UsbPortPeer, UsbPortPeerSetting> manager = getResourceManager();
		for (UsbPortPeerSetting candidateSetting : getAllPeerSettings())
			if(!usbPeerMatcher.acceptUsbPeerSetting(candidateSetting))
				continue;
			else {
				// A lease failure on any candidate stops the search and propagates; later
				// candidates are not tried.
				UsbPortPeer peer = manager.leaseResource(candidateSetting);
				try {
					if(usbPeerMatcher.acceptUsbPeer(peer) && portNameToOpen.equals(usbPeerMatcher.readUsbPeerName(peer)))
						return candidateSetting;
				} finally {
					manager.releaseResource(peer);
				}
			}
		return null;
	}
	
	/**
	 * @return the all found existing {@link UsbPortPeer}s's settings.
	 */
	private Collection<? extends UsbPortPeerSetting> getAllPeerSettings() {
		return allPeerSettings;
	}
	
	/**
	 * @return {@link #devices}
	 */
	private Map<UsbPortPeerMatcher, UsbPortPeerSetting> getDevicesMap() {
		return devices;
	}
	
	/**
	 * Singleton {@link ResourceAccessManager} instance initializer.
	 * 
	 * @return the singleton {@link ResourceAccessManager} instance.
	 */
	private synchronized ResourceManager<UsbPortPeer, UsbPortPeerSetting> getResourceManager() {
		// Created lazily under this object's monitor, which is separate from the read/write lock.
		if(resourceManager == null)
			resourceManager = new ResourceAccessManager<UsbPortPeer, UsbPortPeerSetting>(
					new ResourceFactory<UsbPortPeer, UsbPortPeerSetting>() {
						@Override
						public UsbPortPeer createResource(UsbPortPeerSetting resourceSetting) {
							return AbstractUsbPortPeer.createPeer(resourceSetting);
						}
					}, SingletonTimer.instance());
		return resourceManager;
	}
	
	/**
	 * Leases the {@link UsbPortPeer} resource for the given {@link UsbPortPeerMatcher}.
	 * This method will enumerate the Hid devices if there is no corresponding
	 * {@link UsbPortPeerSetting} available.
	 * 
	 * @param usbPeerMatcher the settings which {@link UsbPortPeer} needs to match to.
	 * @param portNameToOpen the name of the port to open.
	 * @return a {@link UsbPortPeer} resource.
	 * @throws ResourceException when some problem has occurred during lease of a resource.
	 */
	private UsbPortPeer lease(UsbPortPeerMatcher usbPeerMatcher, String portNameToOpen) throws ResourceException {
		Verify.notNull("UsbPort", usbPeerMatcher);
		// Null or empty arguments are rejected before any lock is taken.
		Verify.stringNotNullOrEmpty("portNameToOpen", portNameToOpen);

		/*
		 * Record the request time.
		 * This enables us to allow even if the enumeration occurred before this port is findAndLeaseResource()'d 
		 */
		long requestTime = System.currentTimeMillis();
		// find and lease resource
		UsbPortPeer peer = findAndLeaseResource(usbPeerMatcher, portNameToOpen);
		// Enumeration runs only when the last enumeration is older than this request, so
		// concurrent misses trigger it once.
		if(peer == null && shouldEnumerate(requestTime)) {
			/*
			 * Trigger enumeration...
			 * and then, the resource reference will be returned.
			 */
			enumerate(requestTime);
			peer = findAndLeaseResource(usbPeerMatcher, portNameToOpen);
		} else if (peer != null && peer.getResourceSetting().getVendorId() != 1389) {
			// re-enumerate when the leased device has another vendor ID than 0x056D; the peer is
			// released first, because the enumeration leases every known device itself
			release(peer);
			enumerate(requestTime);
			peer = findAndLeaseResource(usbPeerMatcher, portNameToOpen);
		}
		
		/*
		 * After the second enumeration, the port name could not be found
		 * It means that the requested port is not connected or cannot be opened...
		 * Notify exception!
		 */
		if (peer == null)
			throw new ResourceException("Hid device not found: " + portNameToOpen);
		
		/*
		 * We found the requested UsbPortPeer!!
		 * Return the UsbPortPeer.
		 */
		return peer;
	}
	
	/**
	 * Leases the {@link UsbPortPeer} resource for the given {@link UsbPortPeerSetting}.
	 * 
	 * @param settings the settings which its corresponding {@link UsbPortPeer} must match to.
	 * @return a {@link UsbPortPeer} resource.
	 * @throws ResourceException when some problem has occurred during lease of a resource.
	 */
	private UsbPortPeer lease(UsbPortPeerSetting settings) throws ResourceException {
		return getResourceManager().leaseResource(settings);
	}
	
	private void readLock() {
		lock.readLock().lock();
	}
	
	private void readUnlock() {
		lock.readLock().unlock();
	}
	
	/**
	 * Releases the given {@link UsbPortPeer} resource.
	 * 
	 * @param peer the resource to release.
	 */
	private final void release(UsbPortPeer peer) {
		// A null peer is ignored.
		if (peer != null)
			getResourceManager().releaseResource(peer);
	}
	
	/**
	 * 
	 * @param requestTime the time of the request.
	 * @return true if the last enumeration is older than the request.
	 */
	private boolean shouldEnumerate(long requestTime) {
		// Strictly older only: a request made in the same millisecond as the last enumeration does
		// not enumerate again.
		if (lastEnumerationTime < requestTime)
			return true;
		return false;
	}
	
	private void writeLock() {
		lock.writeLock().lock();
	}
	
	private void writeUnlock() {
		lock.writeLock().unlock();
	}
	
}
