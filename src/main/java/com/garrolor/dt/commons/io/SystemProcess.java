/*
 * Runs an executable file with arguments as an external process, passes each line of its combined
 * standard output and error to an optional callback, and turns a nonzero exit code into an
 * IOException. The constructor builds the command list once. perform() starts the process, drains
 * its output through inputToEventBus on the calling thread, and only then waits for the exit code.
 * A null command list makes perform() a no-op, and perform() can be called again to start a new
 * process with the same command.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("PMD.CallSuperInConstructor")
public class SystemProcess {

    /**
     * Callback that receives each output line without its line terminator, in the order the
     * process wrote them, on the thread that calls perform().
     */
    public interface ProcessOutputReader {
        void lineWritten(final String line);
    }

    private final List<String> command;
    private final ProcessOutputReader processOutputReader;

    public SystemProcess(final File script, final String... arguments) {
        this(null, script, arguments);
    }

    /**
     * outputReader may be null, and then the output is read and discarded. If arguments is null or the
     * script does not exist, no command is built and perform() returns without doing anything.
     */
    public SystemProcess(final ProcessOutputReader outputReader, final File script, final String... arguments) {
        this.command = createCommand(script, arguments);
        this.processOutputReader = outputReader;
    }

    public final void perform() throws IOException {
        if (this.command == null) {
            return;
        }

        final ProcessBuilder builder = new ProcessBuilder(this.command);
        // Merging stderr into stdout leaves only one stream to drain, so the process cannot stall
        // on a full, unread error pipe.
        builder.redirectErrorStream(true);
        final Process process = builder.start();

        // The output is read to its end before waiting for the process, so this call
        // blocks until the process closes its output.
        inputToEventBus(process.getInputStream());

        try {
            final int error = process.waitFor();
            if (error != 0) {
                throw new IOException(String.format("Process '%s' terminated with failure %d!", this.command, error));
            }
        } catch (final InterruptedException e) {
            throw new IOException(String.format("Process '%s' terminated unexpectedly", this.command));
        }
    }

    private List<String> createCommand(final File script, final String... arguments) {
        if (arguments == null) {
            Verify.notNull("arguments", arguments);
            return null;
        }
        if (!script.exists()) {
            LogHelper.fatal(this, "Script %s is missing!", script);
            return null;
        }

        // The script's absolute path comes first and each argument follows as its own element, so
        // no shell splitting or quoting applies: script run.sh with arguments a and b becomes
        // [/abs/run.sh, a, b].
        final List<String> list = new ArrayList<>(arguments.length + 1);
        list.add(script.getAbsolutePath());
        list.addAll(Arrays.asList(arguments));

        return list;
    }

    private ProcessOutputReader getProcessOutputReader() {
        return this.processOutputReader;
    }

    private void inputToEventBus(final InputStream stream) throws IOException {
        final ProcessOutputReader outputReader = getProcessOutputReader();

        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        try {
            String line = reader.readLine();
            while (line != null) {
                if (outputReader != null) {
                    outputReader.lineWritten(line);
                }
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
    }

}
