/*
 * Runs an external command and gathers its standard output lines, then its standard error lines,
 * into one CommandResult with the exit code, destroying the process in every case. Stderr bytes
 * are collected by a background FutureTask while stdout is read here; readErrorOutput then waits
 * for them.
 */
package com.garrolor.dt.commons.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class CommandHelper {

	private CommandHelper() {
	}

	public static CommandResult execAndWaitForResult(final String... command) throws IOException {
		final Process process = Runtime.getRuntime().exec(command);
		// stderr is drained on its own thread while stdout is read, so a full stderr pipe cannot
		// stall the command.
		final FutureTask<byte[]> errorOutput = new FutureTask<byte[]>(process.getErrorStream()::readAllBytes);
		new Thread(errorOutput).start();
		try {
			final CommandResult commandResult = new CommandResult();
			final BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String lineString;
				while ((lineString = inputStreamReader.readLine()) != null) {
					commandResult.getReturnValue().add(lineString);
				}
			} finally {
				inputStreamReader.close();
			}
			// Stderr lines join the same list after every stdout line, so the two streams are told
			// apart only by order.
			final BufferedReader errorStreamReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(readErrorOutput(errorOutput))));
			try {
				String lineString;
				while ((lineString = errorStreamReader.readLine()) != null) {
					commandResult.getReturnValue().add(lineString);
				}
				try {
					// The exit code is read only after both streams reach end of file;
					// interruption becomes an unchecked CancellationException.
					commandResult.setExitCode(process.waitFor());
					return commandResult;
				} catch (final InterruptedException exception) {
					throw new CancellationException("execAndWaitForResult was interrupted.");
				}
			} finally {
				errorStreamReader.close();
			}
		} finally {
			// Runs on success and on any exception, so a failed read or wait still ends the
			// process.
			process.destroy();
		}
	}

	private static byte[] readErrorOutput(final FutureTask<byte[]> errorOutput) throws IOException {
		try {
			return errorOutput.get();
		} catch (final InterruptedException exception) {
			throw new CancellationException("execAndWaitForResult was interrupted.");
		} catch (final ExecutionException exception) {
			// The cause is whatever readAllBytes threw on the drain thread, rewrapped so callers
			// see an IOException.
			throw new IOException(exception.getCause());
		}
	}
}
