/*
 * Reads and writes a monitor's three color look-up tables, each 65 words long, through per-color
 * address, data and last-entry registers. Register handles are fetched from the monitor by ident
 * on first use and cached in lists indexed red 0, green 1, blue 2. Writing sets the address and
 * then pushes a chunk of words. Reading sets the address for each of the first 64 entries and
 * reads one word at a time, taking entry 64 from the last-entry register. writeLUT first hands the
 * table to an internal pattern generator.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.commons.lang.ArrayUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.InternalPixwarePatternGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Mit diesem Objekt erfolgt der Lesen/Schreiben von/auf LUTs in einem Monitor
 *
 */
public class RevELutAccess implements LutAccess {

    private final PixwareSdk2RevEMonitor monitor;

    /**
     * The four register lists start as null and are filled on first use by their getters, each
     * with three entries in red, green, blue order.
     */
    private List<NumberRegister> lutAddressRegisters;

    private List<NumberRegister> lutPos64Registers;

    private List<NumberRegister> lutReadDataRegisters;

    private List<Register<Word[]>> lutWriteDataRegisters;

    /**
     * C'tor
     * 
     * @param monitor Monitor, um auf den Lut zuzugreifen
     */
    protected RevELutAccess(final PixwareSdk2RevEMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    /**
     * Schreibt die LUT-Daten direkt in die LUT Register des Monitors.<br>
     * Bei nur einer übergebenen LUT wird diese für alle drei Farben verwendet.
     * 
     * @param lutData lut.
     * 
     * @throws ResourceException
     * @throws IllegalArgumentException
     */
    public final void doWriteLUT(final Word[]... lutData) throws ResourceException, IllegalArgumentException {

        // One slot per color, filled either with the same table three times or with the caller's
        // three tables.
        Word[][] colorLut = new Word[3][];

        // Only the first table is checked before the branch. A call with no tables throws
        // ArrayIndexOutOfBoundsException here. A first table whose length is not 65 is rejected
        // with OutOfRangeException before any register is touched.
        Verify.arrayLength("lutData[0]", lutData[0], 65, OutOfRangeException.class);

        // A single table is used for red, green and blue alike.
        if (lutData.length == 1) {
            colorLut[0] = lutData[0];
            colorLut[1] = lutData[0];
            colorLut[2] = lutData[0];
        } else {
            // More than one table means exactly three, each 65 long. Two or four tables are
            // rejected before any write.
            Verify.arrayLength("lutData", lutData, 3, OutOfRangeException.class);
            Verify.arrayLength("lutData[1]", lutData[1], 65, OutOfRangeException.class);
            Verify.arrayLength("lutData[2]", lutData[2], 65, OutOfRangeException.class);
            colorLut = lutData;
        }

        // Each color is written completely before the next one starts: entries 0 to 63 go through
        // the address and data registers, then entry 64 goes separately.
        for (int col = 0; col < 3; col++) {
            // Holen der LUT Register für die jeweilige Farbe
            final NumberRegister lutAddressRegister = this.getLutAddressRegisters().get(col);
            final Register<Word[]> writeDataRegister = this.getLutWriteDataRegisters().get(col);

            // Zuerst das Schreiben konfigurieren
            // Adresse = 0
            lutAddressRegister.write(0L);
            // Daten schreiben
            writeDataRegister.write(ArrayUtils.subArray(colorLut[col], 0, 33));

            // The chunks of 33, 30 and 1 words start at addresses 0, 33 and 63, so together they
            // cover indices 0 to 63. The last start address, 63, is the top of the address
            // register's range.
            lutAddressRegister.write(33L);
            writeDataRegister.write(ArrayUtils.subArray(colorLut[col], 33, 30));

            lutAddressRegister.write(63L);
            writeDataRegister.write(ArrayUtils.subArray(colorLut[col], 63, 1));

            // Letzter Wert puffern
            this.getLutPos64Registers().get(col).write(colorLut[col][64].getValue().longValue());
        }
    }

    @Override
    public final void progLut(final ProgrammableLookUpTable... luts) {
        LogHelper.warn(this, "RevELutAccess#progLut is not implemented yet!");
    }

    @Override
    public final void progLut(final Word[] lutRawData, final LutIdentifier lutIdentifier) {
        LogHelper.warn(this, "RevELutAccess#progLut is not implemented yet!");
    }

    @Override
    public final void progLutAndDetermineStoragePosition(final Word[] lutRawData, final LutIdentifier lutIdentifier) {
        LogHelper.warn(this, "RevELutAccess#progLutAndDetermineStoragePosition is not implemented yet!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Word[][] readLUT() throws ResourceException {

        // Each color row holds 65 words: 64 read through the address and data registers, plus one
        // from the last-entry register.
        final Word[][] result = new Word[3][65];

        for (int col = 0; col < 3; col++) {
            for (int lutAddress = 0; lutAddress < 64; lutAddress++) {
                // The address register's value is set to the entry index before each single read
                // of the data register, giving 64 set-and-read pairs per color.
                this.getLutAddressRegisters().get(col).setValue(Long.valueOf(lutAddress));

                result[col][lutAddress] = new Word(this.getLutReadDataRegisters().get(col).read());
            }
            // Entry 64 is read as a number and narrowed to an int for the Word.
            result[col][64] = new Word(Integer.valueOf(this.getLutPos64Registers().get(col).read().intValue()));
        }

        return result;
    }

    @Override
    public final Map<? extends LutIdentifier, Word[]> readLutsFromStorage(final Collection<? extends LutIdentifier> identifiers, final ProgressSupport progressSupport) {
        LogHelper.warn(this, "RevELutAccess#readLutFromStorage is not implemented yet!");
        return null;
    }

    /**
     * Schreibt den LUT auf die Hardware.<br>
     * Ist ein internes Pattern sichtbar, wird der LUT nur im Pattern-Generator hinterlegt und das Pattern neu gezeichnet.
     * 
     * @param lutData lut.
     * 
     * @throws ResourceException
     * @throws IllegalArgumentException
     */
    @Override
    public final void writeLUT(final Word[]... lutData) throws ResourceException, IllegalArgumentException {

        // Only when the provider offers an internal pattern generator is the table handed to it.
        // Otherwise the table goes straight to doWriteLUT.
        if (this.getMonitor().getPatternGeneratorProvider().getAvailablePatternGeneratorTypes().contains(PatternGeneratorType.INTERNAL)) {

            assert this.getMonitor().getPatternGeneratorProvider().getPatternGenerator(PatternGeneratorType.INTERNAL) instanceof InternalPixwarePatternGenerator : "Expected internal pattern generator to be of type InternalPixwarePatternGenerator";

            final InternalPixwarePatternGenerator lutPatternGenerator = (InternalPixwarePatternGenerator) this.getMonitor().getPatternGeneratorProvider().getPatternGenerator(PatternGeneratorType.INTERNAL);
            // The table is stored in the generator whether or not a pattern is shown. If no
            // pattern is visible, the hardware write below still follows.
            lutPatternGenerator.setOriginalLut(lutData);
            // With a visible pattern, the generator redraws and the method returns without calling
            // doWriteLUT, so the length checks there do not run on this path.
            if (lutPatternGenerator.getPatternGeneratorState().isVisible()) {
                lutPatternGenerator.redraw();
                return;
            }


        }
        this.doWriteLUT(lutData);
    }

    /**
     * The list is looked up by ident on the first call and reused afterwards. Its index is the
     * color index used by the loops in doWriteLUT and readLUT.
     */
    private List<NumberRegister> getLutAddressRegisters() throws ResourceException {
        if (this.lutAddressRegisters == null) {
            this.lutAddressRegisters = new ArrayList<NumberRegister>();
            this.lutAddressRegisters.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_RED_ADDRESS));
            this.lutAddressRegisters.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_GREEN_ADDRESS));
            this.lutAddressRegisters.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_BLUE_ADDRESS));

        }
        return this.lutAddressRegisters;
    }

    private List<NumberRegister> getLutPos64Registers() throws ResourceException {
        if (this.lutPos64Registers == null) {
            this.lutPos64Registers = new ArrayList<NumberRegister>();
            this.lutPos64Registers.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_RED_POS64));
            this.lutPos64Registers.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_GREEN_POS64));
            this.lutPos64Registers.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_BLUE_POS64));

        }
        return this.lutPos64Registers;
    }

    private List<NumberRegister> getLutReadDataRegisters() throws ResourceException {
        if (this.lutReadDataRegisters == null) {
            this.lutReadDataRegisters = new ArrayList<NumberRegister>();
            this.lutReadDataRegisters.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_RED_DATA_R));
            this.lutReadDataRegisters.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_GREEN_DATA_R));
            this.lutReadDataRegisters.add(this.getMonitor().getNumberRegister(RegisterIdent.LUT_BLUE_DATA_R));

        }
        return this.lutReadDataRegisters;
    }

    /**
     * The suppression covers adding the monitor's registers to a list typed as Word-array
     * registers. LutRegisterItemGroupRevE defines these write data idents as Word-array registers.
     */
    @SuppressWarnings("unchecked")
    private List<Register<Word[]>> getLutWriteDataRegisters() throws ResourceException {
        if (this.lutWriteDataRegisters == null) {
            this.lutWriteDataRegisters = new ArrayList<Register<Word[]>>();
            this.lutWriteDataRegisters.add(this.getMonitor().getRegister(RegisterIdent.LUT_RED_DATA_W));
            this.lutWriteDataRegisters.add(this.getMonitor().getRegister(RegisterIdent.LUT_GREEN_DATA_W));
            this.lutWriteDataRegisters.add(this.getMonitor().getRegister(RegisterIdent.LUT_BLUE_DATA_W));

        }
        return this.lutWriteDataRegisters;
    }

    /**
     * Getter für den im Konstruktor übergebenen Monitor
     * 
     * @return der Monitor
     */
    private PixwareSdk2RevEMonitor getMonitor() {
        return this.monitor;
    }
}
