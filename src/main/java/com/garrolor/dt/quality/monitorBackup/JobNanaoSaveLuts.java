package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.NanaoBackupLutData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the selected LUTs with their backlight, color temperature, direct matrix and model tag,
 * then activates the LUT that was active before.
 */
public class JobNanaoSaveLuts extends AbstractJobMonitorBackup<NanaoLcd, List<NanaoBackupLutData>> {

    private final List<LutNumber> lutNumbers;

    /**
     * @param lutNumbers List of LutNumbers to be backed up
     * @param monitor {@link NanaoLcd}
     * @param backupDialoglistener The listener who will receive the result upon completion of the job
     * @param progressListeners Any listeners that will receive progress notification
     */
    public JobNanaoSaveLuts(List<LutNumber> lutNumbers, NanaoLcd monitor, ResultListener<List<NanaoBackupLutData>> backupDialoglistener, ProgressListener... progressListeners) {
        super(monitor, null, backupDialoglistener, progressListeners);
        this.lutNumbers = lutNumbers;
    }

    @Override
    protected final List<NanaoBackupLutData> doCall0() throws Exception {
        // lutNumbers must not be null.
        getProgressSupport().setMaxValue(getLutNumbers().size());

        // List to hold Lut Backups
        List<NanaoBackupLutData> resultList = new ArrayList<>(getLutNumbers().size());

        // Saved before the loop so finally can restore it. Every LUT read below is activated
        // first, which changes the active LUT.
        LutIdentifier activeLutIdentifier = LutAccessHelper.getActiveLutIdentifier(getMonitor());

        // Requested numbers the monitor does not report produce no entry, so the result may be
        // shorter than lutNumbers.
        try {
            // Get lut numbers from monitor
            for (LutIdentifier identifier : LutAccessHelper.getLutIdentifiers(getMonitor())) {
                // Only backup selected LUTs
                if (!getLutNumbers().contains(identifier.getLutNumber())) {
                    continue;
                }

                // activate the lut before reading color temperature and modelTag
                identifier.activate();

                // read color temperature register
                Long colorTemperature = null;
                // Read after activation, so the value belongs to this LUT. It stays null when the
                // monitor lacks the register, and the same applies to the direct matrix. Backlight
                // comes from the identifier when it holds one, otherwise from the current
                // brightness register.
                if (getMonitor().hasRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE)) {
                    colorTemperature = getMonitor().getNumberRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE).read().longValue();
                }

                // read direct matrix
                byte[] directMatrix = null;
                if (getMonitor().hasRegister(RegisterIdent.NANAO_DIRECTMATRIX)) {
                    directMatrix = getMonitor().<Register<byte[]>>getRegister(RegisterIdent.NANAO_DIRECTMATRIX).read();
                }

                // read model tag
                String modelTag = getMonitor().getLutIdentifierAdapter().readGammaModelTag(identifier.getLutNumber(), identifier.getStoragePosition());

                // Add backup lut to result list
                resultList.add(new NanaoBackupLutData(getMonitor().getLutAccess().getRawData(getMonitor().getLutAccess().readLUT()), // LutRawData
                        identifier.getStoragePosition().longValue(),  // StoragePosition
                        identifier.getLutNumber(),                    // LutNumber
                        (identifier.getBacklightRegisterValue() != null) ? identifier.getBacklightRegisterValue().longValue() : getMonitor().getNumberRegister(
                                RegisterIdent.BACKLIGHT_BRIGHTNESS).getValue().longValue(),          // Backlight
                        colorTemperature,                    // Color Temperature
                        directMatrix,                        // Direct Matrix
                        modelTag,                            // Model Tag
                        identifier.isActive()));             // Active Flag
            }
            // The originally active LUT is activated again in finally, also when a read fails.
            return resultList;
        } finally {
            // reset the lut identifier which was active when calling this method
            activeLutIdentifier.activate();
        }
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // Approx. 5 seconds needed for backing up LUTs
        return 5;
    }

    @Override
    protected void initSubJobs() {
    }

    private List<LutNumber> getLutNumbers() {
        return lutNumbers;
    }
}
