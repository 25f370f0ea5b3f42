package com.garrolor.dt.comm.ddc.sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The DDC sample program started as its users start it (its own JVM, the native stand-ins on
 * java.library.path), with and without the simulated DDC monitors connected.
 */
class DdcSampleAppTest {

	private static String run(String... properties) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		for (String property : properties) {
			command.add("-D" + property);
		}
		command.add(DdcSampleApp.class.getName());
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		byte[] output = process.getInputStream().readAllBytes();
		assertTrue(process.waitFor(2, TimeUnit.MINUTES));
		String text = new String(output, StandardCharsets.UTF_8);
		assertEquals(0, process.exitValue(), text);
		return text;
	}

	@Test
	void findsTheDdcMonitorsPrintsSettingAndEdidSendsItsCommandsAndExits() throws Exception {
		String nothingConnected = run();
		assertFalse(nothingConnected.contains("Found DDCSetting"), nothingConnected);

		String connected = run("garrolor.stubs=on", "garrolor.stubs.ddc=ati:0:1=egd");
		String[] found = connected.split("Found DDCSetting: ", -1);
		assertEquals(3, found.length, connected);
		// the monitor with the converter: EDID, serial interface enabled, backlight switched five times
		assertTrue(found[1].contains("AtiDDCLinux"), found[1]);
		assertTrue(found[1].contains("EDID Data for Port DDC (AtiDDCLinuxSetting) : 00 FF FF FF FF FF FF 00"), found[1]);
		assertTrue(found[1].contains("enable serial interface"), found[1]);
		assertEquals(6, found[1].split("set backlight brightness to 200", -1).length, found[1]);
		assertFalse(found[1].contains("ResourceException"), found[1]);
		// the second monitor has no converter: its EDID is read, then the message, and the program ends
		assertTrue(found[2].contains("EDID Data for Port"), found[2]);
		assertTrue(found[2].contains("ResourceException occured. May be we're talking to a wrong monitor"), found[2]);
		assertFalse(found[2].contains("enable serial interface"), found[2]);
	}
}
