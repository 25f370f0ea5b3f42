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
 * Job 16: the DDC sample program started as its users start it (its own JVM, the native stand-ins on
 * java.library.path), with and without the simulated DDC monitor connected.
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
	void findsTheDdcMonitorPrintsSettingAndEdidSendsItsCommandsAndExits() throws Exception {
		String nothingConnected = run();
		assertFalse(nothingConnected.contains("Found DDCSetting"), nothingConnected);

		String connected = run("garrolor.stubs=on");
		String[] found = connected.split("Found DDCSetting: ", -1);
		assertEquals(2, found.length, connected);
		String monitor = found[1];
		assertTrue(monitor.contains("AtiDDCLinux"), monitor);
		assertTrue(monitor.contains("EDID Data for Port DDC (AtiDDCLinuxSetting) : 00 FF FF FF FF FF FF 00"), monitor);
		if (monitor.contains("enable serial interface")) {
			// the converter answers: backlight switched five times, no error
			assertEquals(6, monitor.split("set backlight brightness to 200", -1).length, monitor);
			assertFalse(monitor.contains("ResourceException"), monitor);
		} else {
			// no converter at 0x30: the message, and the program still ends normally
			assertTrue(monitor.contains("ResourceException occured. May be we're talking to a wrong monitor"), monitor);
		}
	}
}
