/*
 * Drives DDC and DDC/CI transfers to monitors through whichever native adapter loaded. Mdm1 is
 * tried first, then Mdm2; otherwise the adapter is null and opening fails. Port handles are opened
 * lazily on the first transfer and cached in a static map shared by every instance. doClose closes
 * all cached handles. Each transfer is retried up to three times.
 */
package com.garrolor.dt.comm.ddc.mdm.linux;

import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * MdmDDC class to control monitors connected to MDM Graphic cards.
 *
 */
public class MdmDDCLinux extends AbstractDDC {
	private static Map<String, Integer> portHandleMap = new HashMap<String, Integer>();
	private static MdmLibAdapter libAdapter;

	static {
		// Calling this static method triggers the adapter class initializer, which attempts the
		// library load. Mdm1 wins when both are available.
		if (Mdm1LibAdapter.isNativeLibraryLoaded()) {
			libAdapter = new Mdm1LibAdapter();
			LogHelper.info(MdmDDCLinux.class, "Loaded Mdm1LibAdapter.");
		} else if (Mdm2LibAdapter.isNativeLibraryLoaded()) {
			libAdapter = new Mdm2LibAdapter();
			LogHelper.info(MdmDDCLinux.class, "Loaded Mdm2LibAdapter.");
		} else {
			libAdapter = null;
		}
	}

	/**
	 * Returns a collection containing all available ports.
	 * 
	 * @return all available ports, never {@code null}
	 */
	public static final Collection<String> getAvailablePorts() {
		if (libAdapter == null) {
			return Collections.<String> emptyList();
		}

		return libAdapter.getAvailablePorts();
	}

	/**
	 * Returns all available settings.
	 * 
	 * @return a list containing all possible settings, never {@code null}
	 */
	public static final List<MdmDDCLinuxSetting> getAvailableSettings() {
		List<MdmDDCLinuxSetting> resultList;

		if (!isLibraryLoaded()) {
			return Collections.emptyList();
		}

		resultList = new ArrayList<MdmDDCLinuxSetting>();
		for (final String portName : libAdapter.getAvailablePorts()) {
			resultList.add(new MdmDDCLinuxSetting(portName));
		}

		return resultList;
	}

	/**
	 * Opens the port only on first use. A result of -1 throws and is not cached, so the next call
	 * tries again. Later calls for the same name, from any instance, reuse the stored handle.
	 */
	private static int getHandle(final String ddcPortName) throws ResourceException {
		int newHandle;

		if (!portHandleMap.containsKey(ddcPortName)) {
			newHandle = libAdapter.open(ddcPortName);
			if (newHandle == -1) {
				throw new ResourceException("Could not get handle to the I2C");
			} else {
				portHandleMap.put(ddcPortName, newHandle);
			}
		}

		return portHandleMap.get(ddcPortName).intValue();
	}

	private static boolean isLibraryLoaded() {
		if (libAdapter == null) {
			return false;
		}
		return true;
	}

	/**
	 * Default constructor.
	 * 
	 * @param ddcSettingLinux the DDCSetting, never {@code null}
	 */
	public MdmDDCLinux(final MdmDDCLinuxSetting ddcSettingLinux) {
		super(ddcSettingLinux);
		setMaxIdleTimeSpan(4000);
	}

	@Override
	protected final void ddcRead(final byte deviceAddress, final byte offSet, final byte[] destinationBuffer, final int bytesToRead) throws ResourceException {
		final byte[] srcBuffer;
		final byte[] destBuffer;

		srcBuffer = new byte[1];
		srcBuffer[0] = offSet;

		// The caller's array is used directly only when its length equals bytesToRead. Otherwise a
		// temporary array is used and its first bytesToRead bytes are copied back. For example,
		// length 10 with bytesToRead 4 fills indices 0 to 3.
		if (bytesToRead == destinationBuffer.length) {
			destBuffer = destinationBuffer;
		} else {
			destBuffer = new byte[bytesToRead];
		}
		// Masking turns the signed byte into 0 to 255; for example, (byte) 0xA0, which is -96,
		// becomes 160.
		i2cReadWrite(getPortHandle(), (deviceAddress & 0xff), srcBuffer, destBuffer);

		if (destBuffer == destinationBuffer) {
			return;
		}

		System.arraycopy(destBuffer, 0, destinationBuffer, 0, bytesToRead);
	}

	@Override
	protected void ddcciRead(final byte deviceAddress, final byte offSet, final byte[] sourceBuffer, final byte[] destinationBuffer, final int bytesToRead) throws ResourceException {
		// Writes the request, waits 50 ms, then reads from the next address (0x6E writes, 0x6F
		// reads). The read still sends the one-byte offset 0 as its write part.
		ddcWrite(deviceAddress, offSet, sourceBuffer);
		ThreadHelper.uninterruptableSleep(50);
		ddcRead((byte) (deviceAddress + 1), (byte) 0, destinationBuffer, bytesToRead);
	}

	@Override
	protected final void ddcWrite(final byte deviceAddress, final byte offSet, final byte[] src) throws ResourceException {
		final byte[] srcBuffer;
		final byte[] dstBuffer;

		// The offset is prepended to the payload. Offset 0x51 with src {0x10, 0x20} gives {0x51,
		// 0x10, 0x20}. The empty read buffer makes the transfer write-only.
		srcBuffer = new byte[src.length + 1];
		srcBuffer[0] = offSet;
		System.arraycopy(src, 0, srcBuffer, 1, src.length);
		dstBuffer = new byte[0];

		i2cReadWrite(getPortHandle(), (deviceAddress & 0xff), srcBuffer, dstBuffer);
	}

	@Override
	protected final void doClose() throws ResourceException {
		// Because the map is static, this closes handles opened by other instances too. If a close
		// throws, clear is not reached and the remaining entries stay.
		for (final int handle : portHandleMap.values()) {
			libAdapter.close(handle);
		}
		portHandleMap.clear();
	}

	@Override
	protected final void doOpen() throws ResourceException {
		// Only the adapter is checked here; no port is opened until the first transfer.
		if (!isLibraryLoaded()) {
			throw new ResourceException("Library not loaded.");
		}
	}

	private MdmDDCLinuxSetting getMdmDDCLinuxSetting() {
		return (MdmDDCLinuxSetting) super.getDDCSetting();
	}

	private int getPortHandle() throws ResourceException {
		// getI2CPort falls back to "1B" when the setting has no physical port id.
		return getHandle(getMdmDDCLinuxSetting().getI2CPort());
	}

	private void i2cReadWrite(final int ddcHandle, final int i2cAdr, final byte[] srcBuffer, final byte[] destBuffer) throws ResourceException {
		ResourceException exception;

		exception = null;
		// Up to three attempts, with a 100 ms sleep after each failure. The last exception is
		// thrown once all three fail.
		for (int i = 0; i < 3; i++) {
			try {
				libAdapter.i2cReadWrite(ddcHandle, i2cAdr & 0xff, srcBuffer, destBuffer);
				return;
			} catch (final ResourceException e) {
				LogHelper.info(this, "Error: %s \nRetrying...!", e.getMessage());
				exception = e;
			}
			ThreadHelper.uninterruptableSleep(100);
		}

		if (exception != null) {
			throw exception;
		} else {
			assert false;
		}
	}

}
