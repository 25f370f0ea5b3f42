/*
 * Builds the bit-level buses of one video board from its PCI description. It checks the vendor ID,
 * maps a window of the first device resource, and returns one I2cBus per known line pair, each
 * holding a driver for the board family. The device ID chooses the family: the G80 test runs
 * first, then the NVS210 test, and any other ID falls back to the GPIO register scheme. All buses
 * of one board share the same mapped memory handle.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class NvidiaPciBoard {
	public final static int VENDOR_ID_NVIDIA = 0x10DE;
	/**
	 * Size of the window mapped for the G80 family, 16 MiB.
	 */
	private static final long G80_REG_SIZE = 0x01000000L;

	private NvidiaPciBoard() {
	}

	public final static Collection<I2cBus> openVideoBoard(
			final PciDevice pciDevice) throws ResourceException {
		Verify.notNull("pciDevice", pciDevice);
		Verify.notNull("pciDevice.getVendorId()", pciDevice.getVendorId());
		Verify.equals("pciDevice.getVendorId()", pciDevice.getVendorId(),
				"PciNvidia.VENDOR_ID_NVIDIA", VENDOR_ID_NVIDIA,
				VerifierException.class);

		// Only the first resource is used; an empty list or a null first entry yields an empty
		// collection without mapping anything.
		List<PciDeviceResource> resources = pciDevice.getDeviceResources();
		if (resources.size() == 0) {
			return Collections.emptyList();
		}
		PciDeviceResource resource = resources.get(0);
		if (resource == null) {
			return Collections.emptyList();
		}

		if (isG80(pciDevice.getDeviceId())) {
			return initG80Buses(resource);
		} else if (isNVS210(pciDevice.getDeviceId())) {
			LogHelper.info(NvidiaPciBoard.class, "NVS210 port not tested!");
			// With assertions enabled this throws AssertionError before any mapping; without them
			// the NVS210 buses are built.
			assert false : "Check the PCI communication with this board";

			return initNvs210Buses(resource);
		} else {
			return initGpioBuses(resource);
		}
	}

	private static Collection<I2cBus> initG80Buses(
			PciDeviceResource resource) throws UnsupportedOSTypeException,
			ResourceException {
		Long mappedMemory = null;
		mappedMemory = PciFunctions.mapMemory(resource.getBaseAddr(),
				G80_REG_SIZE);
		// A null mapping returns an empty collection.
		if (mappedMemory == null) {
			return Collections.emptyList();
		}
		// six buses spaced 0x18 apart; the last two use a different base
		Collection<I2cBus> buses = new ArrayList<>(6);
		for (int i = 0; i < 6; i++) {
			// Bases run 0xE138, 0xE150, 0xE168 and 0xE180, then 0xE240 and 0xE258 for i = 4 and 5.
			// Each driver starts with both line bits at 1 (flag 0x3), and the second base stays 0.
			long base = i > 3 ? 0xE1E0L : 0xE138L;
			base += i * 0x18L;
			I2cBus bus = new I2cBus(base, 0, new NvidiaG80(mappedMemory, base,
					0x00000003L), mappedMemory);
			buses.add(bus);
		}
		return buses;
	}

	private static Collection<I2cBus> initGpioBuses(
			PciDeviceResource resource) throws UnsupportedOSTypeException,
			ResourceException {
		// Maps 4 KiB at resource base + 0x602000; the three bus bases are values that NvidiaGpio
		// writes to offset 0x3D4.
		long mappedMemory = PciFunctions.mapMemory(
				resource.getBaseAddr() + 0x602000L, 0x1000L);
		Collection<I2cBus> buses = new ArrayList<>(3);
		buses.add(new I2cBus(0x50L, 0L, new NvidiaGpio(mappedMemory, 0x50L),
				mappedMemory));
		buses.add(new I2cBus(0x36L, 0L, new NvidiaGpio(mappedMemory, 0x36L),
				mappedMemory));
		buses.add(new I2cBus(0x3eL, 0L, new NvidiaGpio(mappedMemory, 0x3eL),
				mappedMemory));
		return buses;
	}

	private static Collection<I2cBus> initNvs210Buses(
			PciDeviceResource resource) throws UnsupportedOSTypeException,
			ResourceException {
		// Maps 4 KiB at resource base + 0x600000; the buses sit four bytes apart at 0x870, 0x874
		// and 0x878.
		long mappedMemory = PciFunctions.mapMemory(
				resource.getBaseAddr() + 0x600000L, 0x1000L);
		Collection<I2cBus> buses = new ArrayList<>(3);
		buses.add(new I2cBus(0x870L, 0L, new NvidiaNvs210(mappedMemory, 0x870L),
				mappedMemory));
		buses.add(new I2cBus(0x874L, 0L, new NvidiaNvs210(mappedMemory, 0x874L),
				mappedMemory));
		buses.add(new I2cBus(0x878L, 0L, new NvidiaNvs210(mappedMemory, 0x878L),
				mappedMemory));
		return buses;
	}

	private final static boolean isG80(int deviceId) {
		// The low four bits are ignored, so 0x0193 matches 0x0190. After the table, any ID whose
		// bits 8 to 15 equal 0x05 or 0x06, such as 0x05E2, also counts.
		switch (deviceId & 0xFFF0) {
			case 0x0190:
			case 0x0400:
			case 0x0420:
			case 0x0600:
			case 0x0610:
			case 0x0620:
			case 0x0630:
			case 0x0640:
			case 0x0650:
			case 0x06E0:
			case 0x0840:
			case 0x0860:
			case 0x0870:
			case 0x0A60:
				return true;
			default:
				break;
		}

		if ((deviceId & 0xff00) == 0x0600)
			return true;
		if ((deviceId & 0xff00) == 0x0500)
			return true;

		return false;
	}

	private static boolean isNVS210(int deviceId) {
		// Only bits 4 to 11 are compared, so 0x0241 and 0x0263 both match.
		if ((deviceId & 0xFF0) == 0x240)
			return true;
		if ((deviceId & 0xFF0) == 0x260)
			return true;

		return false;
	}

}
