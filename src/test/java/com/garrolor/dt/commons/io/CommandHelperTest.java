package com.garrolor.dt.commons.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Running an external command and collecting its output, stdout lines first, then stderr lines.
 */
class CommandHelperTest {

	@Test
	void commandWithMoreErrorOutputThanThePipeHoldsFinishes() {
		// 200000 bytes of stderr, more than the pipe buffer, before anything on stdout
		final CommandResult result = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> CommandHelper
				.execAndWaitForResult("sh", "-c", "head -c 200000 /dev/zero | tr '\\0' 'e' | fold -w 100 >&2; echo out"));
		final List<String> lines = result.getReturnValue();
		assertEquals(0, result.getExitCode());
		assertEquals(2001, lines.size());
		assertEquals("out", lines.get(0));
		assertEquals(Collections.nCopies(2000, "e".repeat(100)), lines.subList(1, lines.size()));
	}
}
