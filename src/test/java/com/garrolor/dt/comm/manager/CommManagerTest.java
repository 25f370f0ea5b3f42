package com.garrolor.dt.comm.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.ddc.api.CommandBytes;
import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.ati.linux.AtiDDCLinux;
import com.garrolor.dt.comm.ddc.ati.linux.AtiDDCLinuxSetting;
import com.garrolor.dt.comm.ddc.mdm.linux.MdmDDCLinuxSetting;
import com.garrolor.dt.comm.factory.DDCSettingFactory;
import com.garrolor.dt.comm.offline.OfflineComm;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.AbstractSerialPortFactory;
import com.garrolor.dt.comm.serialport.LinuxSerialPortFactory;
import com.garrolor.dt.comm.serialport.SerialPort;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.comm.usb.AbstractUsbPort;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsb;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsbSetting;
import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.device.DdcSerialConverterPort;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Leasing and releasing through the comm manager, and the Linux comms and factories it hands out on this
 * system (against the stand-ins in stubs/).
 */
class CommManagerTest {

	private final CommManager commManager = CommManagerFactory.getCommManager();

	@AfterEach
	void disconnect() {
		Simulation.install(null);
	}

	@Test
	void leaseIsExclusiveUntilReleasedAndAFailedOpenDropsTheLease() throws Exception {
		Comm comm = commManager.leaseComm(new OfflineCommSetting());
		assertInstanceOf(OfflineComm.class, comm);
		assertTrue(comm.isOpen());

		// a second lease of the same port waits until the first one is released
		CompletableFuture<Comm> second = CompletableFuture.supplyAsync(() -> {
			try {
				Comm leased = commManager.leaseComm(new OfflineCommSetting(), false);
				commManager.releaseComm(leased);
				return leased;
			} catch (ResourceException e) {
				throw new IllegalStateException(e);
			}
		});
		assertThrows(TimeoutException.class, () -> second.get(300, TimeUnit.MILLISECONDS));
		// timeouts set during the lease must be restored before release
		comm.setReadTimeout(10);
		assertThrows(AssertionError.class, () -> commManager.releaseComm(comm));
		comm.restoreReadTimeout();
		commManager.releaseComm(comm);
		assertSame(comm, second.get(5, TimeUnit.SECONDS));

		// a comm that cannot open gives a ResourceException, and the port is free for the next try
		MdmDDCLinuxSetting noLibrary = new MdmDDCLinuxSetting("1B");
		assertEquals("Library not loaded.", assertThrows(ResourceException.class, () -> commManager.leaseComm(noLibrary)).getMessage());
		assertThrows(ResourceException.class, () -> commManager.leaseComm(noLibrary));
	}

	@Test
	void ddcSettingsOfThisSystemLeaseTheLinuxDdcAndClearOnlyWhenAsked() throws Exception {
		Simulation.install(Simulation.createDefault());
		List<DDCSetting> settings = new ArrayList<>(DDCSettingFactory.instance().getIndependentDDCSettings());
		assertEquals(1, settings.size(), settings.toString());
		DDCSetting setting = settings.get(0);
		assertInstanceOf(AtiDDCLinuxSetting.class, setting);

		DDC ddc = (DDC) commManager.leaseComm(setting);
		try {
			assertInstanceOf(AtiDDCLinux.class, ddc);
			byte[] edid = ddc.readEdid(DDC.DEFAULT_EDID_ADDRESS);
			assertEquals(0x00, edid[0]);
			assertEquals((byte) 0xFF, edid[1]);
		} finally {
			commManager.releaseComm(ddc);
		}

		// the converter at 0x30 answers the clearing lease; where no device answers, only a lease
		// without clearing succeeds
		setting.setBusAddress((byte) DdcSerialConverterPort.ADDRESS);
		setting.setCommandBytes(new CommandBytes((byte) 0x22, (byte) 0x20, (byte) 0x21));
		commManager.releaseComm(commManager.leaseComm(setting));
		setting.setBusAddress((byte) 0x32);
		assertThrows(ResourceException.class, () -> commManager.leaseComm(setting));
		Comm unclearedLease = commManager.leaseComm(setting, false);
		try {
			assertThrows(ResourceException.class, unclearedLease::clear);
		} finally {
			commManager.releaseComm(unclearedLease);
		}
	}

	@Test
	void serialPortsOfThisSystemAreTheWritableTtyDevicesThatOpen() throws Exception {
		Simulation.install(Simulation.createDefault());
		assertInstanceOf(LinuxSerialPortFactory.class, AbstractSerialPortFactory.create());
		List<SerialPortSetting> found = AbstractSerialPortFactory.create().getAvailableCommSettings();
		List<String> names = new ArrayList<>();
		for (SerialPortSetting setting : found) {
			names.add(setting.getPhysicalPortId());
			assertTrue(setting.getPhysicalPortId().matches("/dev/tty(S|p|USB)[0-9]*"), setting.getPhysicalPortId());
		}
		File simulatedPort = new File("/dev/ttyS0");
		if (simulatedPort.exists() && simulatedPort.canWrite()) {
			assertTrue(names.contains("/dev/ttyS0"), names.toString());
			Comm port = commManager.leaseComm(new SerialPortSetting("/dev/ttyS0"));
			try {
				assertInstanceOf(SerialPort.class, port);
				assertTrue(port.isOpen());
			} finally {
				commManager.releaseComm(port);
			}
		}
	}

	@Test
	void usbPortsAreFoundThroughTheirMatcherAndLeasedAgainAndAgain() throws Exception {
		Simulation.install(Simulation.createDefault());
		Collection<String> serialNumbers = HiResUsb.findHiResSerialNumbers();
		assertEquals(1, serialNumbers.size(), serialNumbers.toString());

		HiResUsbSetting setting = new HiResUsbSetting(serialNumbers.iterator().next());
		for (int lease = 0; lease < 2; lease++) {
			Comm port = commManager.leaseComm(setting);
			try {
				assertInstanceOf(HiResUsb.class, port);
				assertTrue(port.isOpen());
			} finally {
				commManager.releaseComm(port);
			}
		}
		assertTrue(AbstractUsbPort.findAllSerialNumbers(new HiResUsbSetting("other")).containsAll(serialNumbers));
	}
}
