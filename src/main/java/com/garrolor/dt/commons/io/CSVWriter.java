package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.environment.Env;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormatSymbols;

import org.apache.commons.collections.iterators.ArrayIterator;

/**
 * Very simple CSV Writer implementation.
 */
public class CSVWriter {
    private final StringBuffer sb = new StringBuffer();
    private final String listSeparator;

    public CSVWriter() {
        // Uses the default locale at construction time. Where the decimal separator is a comma, as
        // in "1,5", fields are separated by ";" so each number stays in one field.
        final char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();

        if (decimalSeparator != ',') {
            listSeparator = ",";
        } else {
            listSeparator = ";";
        }
    }

    /**
     * Flushes already written CSV lines to a file. Those lines are removed from this internal buffer.
     */
    @SuppressWarnings("resource")
    public final void flush(final String fileName) throws IOException {
        // Appends to an existing file rather than replacing it.
        final FileWriter fw = new FileWriter(fileName, true);
        fw.write(sb.toString());
        // The buffer is cleared only after the write returned.
        sb.delete(0, sb.length());
        fw.close();
    }

    public final String getListSeparator() {
        return listSeparator;
    }

    public final void newLine() {
        write(Env.getLineSeparator());
    }

    @Override
    public final String toString() {
        return sb.toString();
    }

    protected final void write(final String str) {
        sb.append(str);
    }

    /**
     * Write a single line of CSV values.
     */
    public final void write(final Object... elements) {
        // Values are appended via String.valueOf, so null becomes "null". They are written
        // unquoted, and no line ends here.
        final ArrayIterator i = new ArrayIterator(elements);
        while (i.hasNext()) {
            sb.append(i.next());
            if (i.hasNext()) {
                sb.append(getListSeparator());
            }
        }
    }

    /**
     * Write a single line of CSV values and create a new line.
     */
    public final void writeLine(final Object... elements) {
        write(elements);
        newLine();
    }
}
