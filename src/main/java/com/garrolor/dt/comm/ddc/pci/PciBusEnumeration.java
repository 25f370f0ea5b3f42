package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * PCI ハードウェアバスに接続されているデバイスの検出
 */
public final class PciBusEnumeration {

	/**
	 * Bit flags for PciDeviceResource types. Memory and cache flags are combined with OR.
	 */
	public static final long RESOURCE_64BIT = 0x00000040;
	public static final long RESOURCE_CASHE = 0x00000080;

	/**
	 * ビデオカードが I/O に同期するリソースを要求するための定数
	 */
	public static final long RESOURCE_IO = 0x00000002;
	public static final long RESOURCE_MEMORY = 0x00000001;

	public static final long RESOURCE_NONE = 0x00000000;

	/**
	 * PCI base class code for display controllers. It is compared with the class byte read from
	 * config register 2.
	 */
	private static final byte CLASS_DISPLAY = 3;

	/**
	 * This is matched exactly against the header type byte, so only a header byte of 0x80 triggers
	 * the scan of functions 1 to 7.
	 */
	private static final long HEADER_TYPE_MULTIFUNC = 0x00000080;

	private static PciBusEnumeration singleton;

	private static final int VENDOR_ID_INTEL = 0x8086;

	private static final int VENDOR_ID_MATROX = 0x102B;

	private static final int VENDOR_ID_S3 = 0x5333;

	private static final int VENDOR_ID_SIS = 0x1039;
	private static final int VENDOR_ID_VIA = 0x1106;

	/**
	 * Returns all PCI devices that are connected to the computer.
	 * 
	 * @return
	 * @throws ResourceException
	 * @throws UnsupportedOSTypeException
	 */
	public static Collection<PciDevice> getDevices() throws ResourceException, UnsupportedOSTypeException {
		return getSingleton().getEnumeratedDevices();
	}

	/**
	 * Unmaps each distinct mapped I/O base once, then drops the singleton so the next getDevices
	 * call rescans the bus. Errors while unmapping are swallowed, and the singleton is still
	 * cleared.
	 */
	public static void releaseDevices() {
		// if no singleton exists, then no devices were enumerated before
		if (singleton == null) {
			return;
		}

		// if enumeratedDevices is null, then singleton does not hold any data
		if (getSingleton().enumeratedDevices == null) {
			return;
		}

		Collection<Long> memoryIoAddresses = new ArrayList<Long>();

		try {
			for (PciDevice pciDevice : getSingleton().getEnumeratedDevices()) {
				if (pciDevice == null) {
					continue;
				}

				I2cBus i2cBus = pciDevice.getI2cBus();
				if (i2cBus == null) {
					continue;
				}

				Long baseAddress = i2cBus.getMappedMemoryIo();
				if (baseAddress == null) {
					continue;
				}

				// Different devices may report the same mapped base, so each address is unmapped
				// only once.
				if (memoryIoAddresses.contains(baseAddress)) {
					continue;
				}

				memoryIoAddresses.add(baseAddress);
				PciFunctions.unmapMemory(baseAddress);
			}
		} catch (ResourceException e) {
			// ignore
		} catch (UnsupportedOSTypeException e) {
			// ignore
		}
		singleton = null;
	}

	/**
	 * Lazily creates the instance. The bus scan itself is deferred to getEnumeratedDevices.
	 */
	private static final PciBusEnumeration getSingleton() {
		if (singleton == null) {
			singleton = new PciBusEnumeration();
		}

		return singleton;
	}

	private Collection<PciDevice> enumeratedDevices;

	private PciBusEnumeration() {
		super();
	}

	/**
	 * Scans the bus on the first call only. Later calls return the cached collection until
	 * releaseDevices runs.
	 */
	public final Collection<PciDevice> getEnumeratedDevices() throws ResourceException, UnsupportedOSTypeException {
		if (enumeratedDevices == null) {
			enumeratedDevices = enumPCI();
		}

		return enumeratedDevices;
	}

	/**
	 * Builds a configuration address for port 0xCF8. Bit 31 is the enable bit, the bus goes in
	 * bits 16 and up, the device in 11-15, the function in 8-10, and the dword register index
	 * times 4 in bits 2-7. Example: bus 1, device 2, function 0, register 4 gives 0x80000000 |
	 * 0x10000 | 0x1000 | 0x10 = 0x80011010.
	 */
	private long createBusAddr(int bus, int device, int func, int regNum) {
		long addr = 0x80000000L;

		addr |= (0x0000003f & regNum) << 2;
		addr |= (0x00000007 & func) << 8;
		addr |= (0x0000001f & device) << 11;
		addr |= (bus) << 16;

		return addr;
	}

	/**
	 * PCIバスから画面情報をもつデバイス情報一覧の取得
	 * 
	 * @return 画面情報をもつデバイス情報一覧
	 * @throws UnsupportedOSTypeException
	 */
	private Collection<PciDevice> enumPCI() throws ResourceException, UnsupportedOSTypeException {
		// The result holds one entry per distinct monitor EDID found behind an openable video
		// card. Each entry is a clone of the PCI device carrying one I2C bus and that EDID.
		Collection<PciDevice> pciDevices = findDeviceByClass(PciBusEnumeration.CLASS_DISPLAY);
		Collection<Integer> devicesCompleted = new ArrayList<Integer>();
		Collection<PciDevice> pciDevicesFound = new ArrayList<PciDevice>();

		// check PCI card for Number of video cards
		for (PciDevice pciDevice : pciDevices) {
			// Function 0 is always processed. Other functions are skipped when their device number
			// was already handled, on any bus.
			if (pciDevice.getFunction() != 0) {
				if (devicesCompleted.contains(pciDevice.getDevice())) {
					// same device is enumerated multiple times, ignore already found
					continue;
				}
			}

			devicesCompleted.add(pciDevice.getDevice());

			Collection<I2cBus> i2cBusList = openVideoCard(pciDevice);
			for (I2cBus i2cBus : i2cBusList) {
				if (i2cBus == null) {
					// open video card returns an object, if the device is of type DDC
					// if the devices can not be opened the returned list contains no elements
					continue;
				}

				try {
					// A ResourceException here drops only this I2C bus; the remaining buses and
					// devices are still tried.
					EDIData monitorEDID = i2cBus.getI2cAccess().readEdid(10);
					String monitorName = monitorEDID.getMonitorName();
					String[] monitorId = monitorEDID.getValuefromEDIDItem(EDIDItem.VENDOR_ID);

					if (monitorName == null) {
						// there is no monitor connected to the video card
						continue;
					}

					LogHelper.debug(this, "Found PCI Device - " + i2cBus.getI2cAccess().getClass().getSimpleName()
							+ ": VendorId: " + monitorId[0] + " - ProductId: " + monitorName + "   " + i2cBus.getBaseAddress1()
							+ " " + i2cBus.getBaseAddress2() + " " + i2cBus.getMappedMemoryIo());

					// The same monitor can be reached through more than one bus or function. Only
					// the first occurrence, by EDID equality, is kept.
					if (isEdidDataAlreadyFound(pciDevicesFound, monitorEDID)) {
						// same device is enumerated multiple times, ignore already found
						continue;
					}

					// Only if we could open the video card and read the connect monitor EDID
					// the PCI device is added to the result list
					PciDevice clonedDevice = pciDevice.clone();
					// Cloning leaves the enumerated device untouched, so one PCI device can yield
					// several entries, one per bus with a monitor.
					clonedDevice.setI2cBus(i2cBus);
					clonedDevice.setEdidData(monitorEDID);

					pciDevicesFound.add(clonedDevice);
				} catch (ResourceException e) {
					continue;
				}
			}
		}

		return pciDevicesFound;
	}

	/**
	 * クラスコードで指定したデバイスのみ取得する
	 * 
	 * @param classCode
	 *            クラスコード
	 * @return デバイス情報一覧
	 * @throws UnsupportedOSTypeException
	 */
	private Collection<PciDevice> findDeviceByClass(byte classCode) throws ResourceException, UnsupportedOSTypeException {
		// Scans buses 0 to 254 and devices 0 to 31 through function 0 first. Functions 1 to 7 are
		// read only for multi-function headers.
		Collection<PciDevice> deviceList = new ArrayList<PciDevice>();

		for (int b = 0; b < 0xff; b++) {
			for (int d = 0; d < 0x20; d++) {
				PciDevice device = readPCIData(b, d, 0);

				// If we read an invalid vendor ID, there is no device
				// connected at this location (i.e., bus, device)
				if (device == null)
					continue;

				// Is the active function a display device?
				if (device.getClassCode() == classCode) {
					deviceList.add(device);
				}

				// check if this is a multi-function device
				if (device.getHeaderType() == HEADER_TYPE_MULTIFUNC)
				// Check out the functions.
				for (int f = 1; f < 8; f++) {
					device = readPCIData(b, d, f);

					if (device == null) {
						break;
					}

					// Is the active function a display device?
					if (device.getClassCode() != classCode) {
						// The function scan stops at the first missing or non-matching function
						// instead of skipping over it.
						break;
					}

					deviceList.add(device);
				}

			}
		}

		return deviceList;
	}

	/**
	 * デバイス固有のリソースを取得する
	 * 
	 * @param bus
	 *            バス番号
	 * @param device
	 *            デバイス番号
	 * @param function
	 *            機能番号
	 * @param regNum
	 *            ベースアドレスレジスタのインデックス
	 * @return デバイス固有のリソース
	 * @throws UnsupportedOSTypeException
	 */
	private PciDeviceResource getDeviceResource(int bus, int device, int function, int regNum) throws ResourceException,
			UnsupportedOSTypeException {
		// get the data from the correct register
		long code = readDeviceConfigRegister(bus, device, function, 4 + regNum);

		// if the address was zero, this register is not used
		if (code == 0) {
			// Register index 4 + regNum is the config dword of base address register regNum, so
			// BAR0 is at offset 0x10.
			return null;
		}

		// we found a resource, the type flags are collected here
		long type = PciBusEnumeration.RESOURCE_NONE;

		// calculate the register address for reading in the register size
		// the register size is found in the same register as the code
		long addr = createBusAddr(bus, device, function, regNum + 4);

		// find out the resource size by querying with all 'on' after the register is read
		int length = PciFunctions.atomicGetResLen(addr);

		// port or MMI resource?
		long baseAddr;
		// Bit 0 of a base address register marks an I/O port range; otherwise it is memory. The
		// size probe returns the writable address bits, and masking the flag bits then taking the
		// two's complement gives the size. For example, 0xFFFFF000 becomes 0x1000, a 4096-byte
		// range.
		if ((code & 0x01) == 0x01) {
			type = PciBusEnumeration.RESOURCE_IO;

			// must clear the last two ls-bits.
			length &= 0xfffffffc;

			// negate size
			// returns the effective size of the field, not the minimum block specified
			length = ~length + 1;

			// store returned base address in the resource instance
			baseAddr = (code & 0xfffffffc);
		} else {
			type = PciBusEnumeration.RESOURCE_MEMORY;

			// must clear the ls-bits.
			length &= 0xfffffff0;
			length = ~length + 1;

			// Bit 3 of a memory register marks it prefetchable, which is recorded as
			// RESOURCE_CASHE.
			if ((code & 0x08) == 0x08)
				type |= PciBusEnumeration.RESOURCE_CASHE;

			baseAddr = (code & 0xfffffff0);
		}

		// if RESOURCE_64BIT, the address is 64bits (read another dword from config)
		// The device in question is in this address space AND in the high address
		// space.
		if ((code & 0x00000007) == 0x00000004) {
			// get the next 32 bits
			long high = readDeviceConfigRegister(bus, device, function, 4 + regNum + 1);
			// convert to long and shift to highaddress double-word
			baseAddr = baseAddr | high << 32;

			// set the bit signaling a 64-Bit resource type
			type |= PciBusEnumeration.RESOURCE_64BIT;
		}

		return new PciDeviceResource(baseAddr, length, type);
	}

	/**
	 * リソース一覧で指定した EDID 情報がすでに見つかったかどうかを確認
	 * 
	 * @param resourceList
	 *            既に見つかっているリソース一覧
	 * @param compareEDID
	 *            比較するEDIDデータ
	 * @return true:すでに見つかっている, false: 新たに見つかった
	 */
	private boolean isEdidDataAlreadyFound(Collection<PciDevice> resourceList, EDIData compareEDID) {
		// Entries here always have EDID data set by enumPCI, so getEdidData is not null for them.
		for (PciDevice pciDevice : resourceList) {
			if (pciDevice.getEdidData().equals(compareEDID)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * ビデオカードを開く
	 * <p>
	 * ビデオカードの種類に応じた動作を行う
	 * 
	 * @param pciDevice
	 * @throws ResourceException
	 */
	private Collection<I2cBus> openVideoCard(PciDevice pciDevice) throws ResourceException {
		// open Video Card
		if (pciDevice == null) {
			return new ArrayList<I2cBus>(0);
		}

		// Only these two vendor IDs get board-specific I2C access. Any other vendor yields an
		// empty list, so it never appears in the enumeration result.
		switch (pciDevice.getVendorId()) {
			case AtiPciBoard.VENDOR_ID_ATI: {
				return AtiPciBoard.openVideoBoard(pciDevice);
			}
			case NvidiaPciBoard.VENDOR_ID_NVIDIA: {
				return NvidiaPciBoard.openVideoBoard(pciDevice);
			}
			default: {
				return Collections.emptyList();
			}
		}
	}

	/**
	 * Config アドレスを設定してレジスタを読み込む
	 * 
	 * @param bus
	 *            バス番号
	 * @param device
	 *            デバイス番号
	 * @param function
	 *            機能番号
	 * @param regNum
	 *            レジスタ ID
	 * @return レジスタ値
	 * @throws UnsupportedOSTypeException
	 */
	private long readDeviceConfigRegister(int bus, int device, int function, int regNum) throws ResourceException,
			UnsupportedOSTypeException {
		// 0xCF8: config address port, 0xCFC: config data port
		PciFunctions.writePortDW(0xCF8L, createBusAddr(bus, device, function, regNum));
		// The address must be written to 0xCF8 before the data is read from 0xCFC. The two port
		// accesses are separate, so another config access in between would change what is read.
		return PciFunctions.readPortDW(0xCFCL);
	}

	/**
	 * PCI デバイス情報の読み込み
	 * 
	 * @param bus
	 *            バス番号
	 * @param device
	 *            デバイス番号
	 * @param function
	 *            機能番号
	 * @return デバイス情報
	 * @throws UnsupportedOSTypeException
	 */
	private PciDevice readPCIData(int bus, int device, int function) throws ResourceException, UnsupportedOSTypeException {
		// read from register VENDOR_ID. The lower word is the
		// vendor ID and the higher word is the device ID
		long result = readDeviceConfigRegister(bus, device, function, 0x0000);

		// checking vendorID
		if (result == -1L)
			return null;

		// allocating a PCIDevice, because we know that, at this point,
		// we found one device
		PciDevice pciDevice = new PciDevice();
		// Config register 0 holds the vendor ID in the low 16 bits and the device ID in the high
		// 16 bits.
		pciDevice.setVendorId((int) (result & 0x0000ffff));
		pciDevice.setDeviceId((int) ((result >> 16) & 0x0000ffff));
		pciDevice.setBus(bus);
		pciDevice.setDevice(device);
		pciDevice.setFunction(function);

		// read the register containing the revision and class IDs
		long revisionReg = readDeviceConfigRegister(bus, device, function, 0x0002);

		// read the revision value
		pciDevice.setRevisionId(revisionReg & 0x000000FFL);

		// read the Programm interface value
		pciDevice.setSoftInterface((revisionReg >> 8) & 0x000000FFL);

		// read the sub-class ID value
		pciDevice.setSubclassCode((revisionReg >> 16) & 0x000000FFL);

		// read the class ID value
		pciDevice.setClassCode((revisionReg >> 24) & 0x000000FFL);

		// read the register for header type
		long headerReg = readDeviceConfigRegister(bus, device, function, 0x0003);
		// The header type is byte 2 of config register 3 (offset 0x0E).
		pciDevice.setHeaderType((headerReg >> 16) & 0x000000FF);

		// if we found a video card
		if (pciDevice.getClassCode() == PciBusEnumeration.CLASS_DISPLAY) {
			// iterate over the 6 base address registers
			for (int i = 0; i < 6;) {
				// get the resource at the current register index
				PciDeviceResource res = getDeviceResource(bus, device, function, i++);
				// i is advanced inside the call. A 64-bit resource advances it once more because
				// the next register holds its upper half.
				if (res == null || res.getType() == PciBusEnumeration.RESOURCE_NONE)
					continue;
				if ((res.getType() & PciBusEnumeration.RESOURCE_64BIT) != 0)
					i++;
				pciDevice.getDeviceResources().add(res);
			}
		}

		return pciDevice;
	}

}
