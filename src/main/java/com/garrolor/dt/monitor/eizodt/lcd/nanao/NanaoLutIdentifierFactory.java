/*
 * Builds the ordered list of LUT identifiers for a Nanao monitor, one per storage position.
 * Positions come from the device setting, or else from the monitor profile register, or else by
 * probing the LUT selector. Outside flat-monitor mode they are sorted so that calibratable
 * positions lead, and that order fixes each identifier's sequential LutNumber. Calibratable
 * positions use stored quality data when it is present, and otherwise an uncalibrated identifier
 * with a tag read through the adapter; the rest become internal LUTs labelled from
 * NanaoGammaModelTag. Registers and position lists are cached on first use and never reset.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.ByteRegister;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.NumberRegister;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NanaoLutIdentifierFactory {

    /**
     * Boxed Byte, not byte, so Arrays.asList yields a List<Byte> whose contains() matches the
     * boxed positions; a primitive array would become a one-element List<byte[]> and match
     * nothing.
     */
    private static final Byte[] POSITION_OF_CALIBRATABLE_LUTS = {
            0x07, 0x0B, 0x0C, 0x0D, 0x19, 0x1A, 0x1B
    };

    private static final Byte[] POSITION_OF_CALIBRATABLE_LUTS_FOR_MONOLUT = { 0x02 };

    private ByteRegister lockLutRegister;
    private final NanaoLutIdentifierAdapter lutIdentifierAdapter;
    private NumberRegister lutSelectorRegister;
    private final NanaoLcd monitor;
    private List<Byte> positionsOfAvailableLuts;
    private List<Byte> positionsOfCalibratableLuts;

    public NanaoLutIdentifierFactory(NanaoLcd monitor, NanaoLutIdentifierAdapter lutIdentifierAdapter) {
        this.monitor = monitor;
        this.lutIdentifierAdapter = lutIdentifierAdapter;
    }

    /**
     * LutNumbers are assigned 0, 1, 2 … in the iteration order of the available positions, so
     * reordering that list renumbers the LUTs: positions [0x07, 0x02] give 0x07 number 0 and 0x02
     * number 1. An identifier built from quality data takes its number from that data instead.
     */
    public final List<NanaoLutIdentifier> createLutIdentifiers() throws ResourceException {
        List<NanaoLutIdentifier> lutIdentifiers = new ArrayList<NanaoLutIdentifier>();
        int index = 0;
        for (Byte position : getPositionsOfAvailableLuts()) {
            LutNumber lutNumber = new LutNumber(index++);
            if (getPositionsOfCalibratableLuts().contains(position)) {
                NanaoLutIdentifier lutIdentifier = createLutIdentifierFromLutQualityData(lutNumber, position);
                if (lutIdentifier != null) {
                    lutIdentifiers.add(lutIdentifier);
                } else {
                    lutIdentifiers.add(createLutIdentifierForUncalibratedLut(lutNumber, position));
                }
            } else {
                lutIdentifiers.add(createLutIdentifierForInternalLut(lutNumber, position));
            }
        }
        return lutIdentifiers;
    }

    /**
     * Returns null when the monitor lacks NANAO_LOCK_LUT; null is not cached, so the check repeats
     * on each call.
     */
    protected final ByteRegister getLockLutRegister() throws ResourceException {
        if (lockLutRegister == null) {
            if (getMonitor().hasRegister(RegisterIdent.NANAO_LOCK_LUT)) {
                lockLutRegister = getMonitor().getRegister(ByteRegister.class, RegisterIdent.NANAO_LOCK_LUT);
            }
        }
        return lockLutRegister;
    }

    protected final NanaoLcd getMonitor() {
        return monitor;
    }

    /**
     * Placeholder for LUTs without quality data: an UNDEFINED type and invalid luminance values,
     * so only the tag carries information.
     */
    private GammaModelData createGammaModelData(String modelTag) {
        GammaModelSetting setting
                = new GammaModelSetting(GammaModelType.UNDEFINED
                    , LuminanceValue.createInvalidValue()
                    , LuminanceValue.createInvalidValue()
                    , LuminanceValue.createInvalidValue());
        GammaModelData gammaModelData = new GammaModelData(setting);
        if (modelTag != null) {
            gammaModelData.setModelTag(modelTag);
        }
        return gammaModelData;
    }

    /**
     * No backlight value, a label chosen purely by storage position, the false flag, and the
     * monitor's current luminance correction state instead of a stored one.
     */
    private NanaoLutIdentifier createLutIdentifierForInternalLut(LutNumber lutNumber, byte position) throws ResourceException {
      return new NanaoLutIdentifier(lutNumber,
                                    getMonitor().getDeviceId(),
                                    position,
                                    getMonitor().getLutAccess(),
                                    null,
                                    createGammaModelData(getTextForStoragePosition(position)),
                                    false,
                                    getMonitor().getLuminanceCorrectionState(), getLutIdentifierAdapter());
    }

    private NanaoLutIdentifier createLutIdentifierForUncalibratedLut(LutNumber lutNumber, byte position) throws ResourceException {
        return new NanaoLutIdentifier(lutNumber,
                                      getMonitor().getDeviceId(),
                                      position,
                                      getMonitor().getLutAccess(),
                                      null,
                                      createGammaModelData(getTagForLutNumber(lutNumber, position)),
                                      true,
                                      getMonitor().getLuminanceCorrectionState(), getLutIdentifierAdapter());
    }

    /**
     * Returns null when there is no quality data for this LutNumber or the data lacks a gamma
     * model, which sends createLutIdentifiers to the uncalibrated case; otherwise the backlight
     * value, gamma model, correction state and LUT number all come from the stored data.
     */
    private NanaoLutIdentifier createLutIdentifierFromLutQualityData(LutNumber lutNumber, byte position) throws ResourceException {
        LutQualityData lutQualityData = getMonitor().getLutQualityData(lutNumber);
        if ((lutQualityData != null) && (lutQualityData.getGammaModelData() != null)) {
            return new NanaoLutIdentifier(new LutNumber(lutQualityData.getLutNumber()),
                                          getMonitor().getDeviceId(),
                                          position,
                                          getMonitor().getLutAccess(),
                                          lutQualityData.getBacklightRegisterValue(),
                                          lutQualityData.getGammaModelData(),
                                          true,
                                          lutQualityData.getLuminanceCorrectionState(), getLutIdentifierAdapter());
        }

        return null;
    }

    private List<Byte> getAvailableLutsFromMonitorProfile() throws ResourceException {
        List<Byte> availableLuts = new ArrayList<Byte>();
        // Flat-monitor mode treats every selector value from 0 up to the register maximum as
        // available; for example, a maximum of 3 gives positions 0, 1, 2 and 3.
        if (getMonitor().isModeFlatMonitor()) {
            NumberRegister reg = getMonitor().getRegister(NumberRegister.class, RegisterIdent.LUT_SELECTOR);
            Long lutCount = reg.getMaxValue();
            for (int lutNumber = 0; lutNumber <= lutCount; lutNumber++) {
                availableLuts.add((byte) lutNumber);
            }
        } else {
            // The profile is a run of blocks: a tag byte, an unsigned length byte, then that many
            // data bytes; 0xFF where a tag is expected ends the run.
            byte[] profileData = getMonitor().getRegister(DefaultByteRegister.class,
                                                          RegisterIdent.NANAO_MONITOR_PROFILE).getValue();
            int i = 0;
            while (i < profileData.length && profileData[i] != -1) {
                // 先頭1バイトはタグ
                byte tag = profileData[i++];
                if (i >= profileData.length) {
                    break;
                }
                // 長さを取得
                int length = profileData[i++] & 0xFF;
                // Tag bytes are signed, so tags of 0x80 and up count as non-positive. Every break
                // before a tag-5 block leaves the list empty, which lets the caller fall back to
                // probing.
                if (tag <= 0 || length == 0 || i + length > profileData.length) {
                    break;
                }
                // ブロックのデータを取得
                byte[] data = new byte[length];
                System.arraycopy(profileData, i, data, 0, length);
                i += length;

                // Tag 5 is a bitmask of positions. Reading the binary string from its last
                // character gives j = 0 for the lowest bit, so a value of 9 (binary 1001) yields
                // positions 0 and 3. Only the first tag-5 block is used.
                if (tag == 5) {
                    byte[] binaryTemp
                            = Long.toBinaryString(Converter.longFromByteArray(data, true)).getBytes();
                    for (int j = 0; j < binaryTemp.length; j++) {
                        if (binaryTemp[binaryTemp.length - j - 1] == '1') {
                            availableLuts.add((byte) j);
                        }
                    }
                    break;
                }
            }
        }
        return availableLuts;
    }
    private NanaoLutIdentifierAdapter getLutIdentifierAdapter() {
        return lutIdentifierAdapter;
    }
    private NumberRegister getLutSelectorRegister() throws ResourceException {
        if (lutSelectorRegister == null) {
            if (getMonitor().hasRegister(RegisterIdent.LUT_SELECTOR)) {
                lutSelectorRegister = getMonitor().getNumberRegister(RegisterIdent.LUT_SELECTOR);
            }
        }
        return lutSelectorRegister;
    }
    /**
     * When there is no device-setting list and no LUT_SELECTOR register, an empty list is returned
     * but not cached, so later calls try again.
     */
    private List<Byte> getPositionsOfAvailableLuts() throws ResourceException {
        if (positionsOfAvailableLuts == null) {
            positionsOfAvailableLuts = ((AbstractNanaoMonitorSetting)getMonitor().getDeviceSetting()).getAvailableLutStoragePositions();
            if (positionsOfAvailableLuts == null) {

                NumberRegister lutSelectRegister = getLutSelectorRegister();
                if (lutSelectRegister != null) {
                    List<Byte> availableLuts = new ArrayList<Byte>();
                    availableLuts = getAvailableLutsFromMonitorProfile();
                    // Probing writes each selector value from minimum to maximum and keeps those
                    // that read back unchanged, skipping values rejected with ResourceException;
                    // the monitor's selected LUT changes during the loop.
                    if (availableLuts.size() == 0) {
                    // Warning: try-with-resources ではない。

                        long currentLUT = lutSelectRegister.read();
                        try {
                            for (Long select = lutSelectRegister.getMinValue(); (select <= lutSelectRegister.getMaxValue()); select++) {
                                try {
                                    lutSelectRegister.write(select);
                                    if (lutSelectRegister.read() == select) {
                                        availableLuts.add(select.byteValue());
                                    }
                                } catch (ResourceException ex) {
                                    // 選択できない位置は無視する
                                }

                            }
                        } finally {
                            // Runs even if probing throws, restoring the selection read before the
                            // loop.
                            lutSelectRegister.setValue(currentLUT);
                        }
                    }
                    positionsOfAvailableLuts = availableLuts;
                } else {
                    return new ArrayList<Byte>();
                }
            }
            // Sorts the stored list object in place, whichever source it came from; flat-monitor
            // mode is skipped so that its 0..max order stays.
            if (!getMonitor().isModeFlatMonitor()) {
                final List<Byte> positions = getPositionsOfCalibratableLuts();
                Collections.sort(positionsOfAvailableLuts, new Comparator<Byte>() {
                    @Override
                    public int compare(Byte o1, Byte o2) {
                        // Swapping the arguments and multiplying by -1 cancel out, so two
                        // positions that are both calibratable, or both not, come out ascending; a
                        // calibratable first argument against a non-calibratable second returns
                        // -1, putting it ahead.
                        int sort = -1;
                        Byte tmp = o1;
                        o1 = o2;
                        o2 = tmp;

                        if ((o1 == null) || (o2 == null)) {
                            return 0;
                        }
                        if (positions.contains(o1)) {
                            if (positions.contains(o2)) {
                                    return o1.compareTo(o2) * sort;
                                } else {
                                    return 0;
                                }
                            } else if (positions.contains(o2)) {
                                    return 1 * sort;
                                } else {
                                    return o1.compareTo(o2) * sort;
                                }
                    }
                });
            }
        }
        return positionsOfAvailableLuts;
    }
    /**
     * A selector maximum of exactly 2 marks a mono-LUT monitor, leaving only position 0x02
     * calibratable; any other maximum, a missing selector or a ResourceException gives the seven
     * default positions.
     */
    private List<Byte> getPositionsOfCalibratableLuts() {
        if (positionsOfCalibratableLuts == null) {
            try {
                NumberRegister selectorRegister = getLutSelectorRegister();
                boolean isMonoLut = (selectorRegister != null) && (selectorRegister.getMaxValue() == 2);
                positionsOfCalibratableLuts = (isMonoLut)?Arrays.asList(POSITION_OF_CALIBRATABLE_LUTS_FOR_MONOLUT):Arrays.asList(POSITION_OF_CALIBRATABLE_LUTS);
            } catch (ResourceException e) {
                positionsOfCalibratableLuts = Arrays.asList(POSITION_OF_CALIBRATABLE_LUTS);
            }
        }
        return positionsOfCalibratableLuts;
    }
    private String getTagForLutNumber(LutNumber lutNumber, byte position) throws ResourceException {
        String tag = getLutIdentifierAdapter().readGammaModelTag(lutNumber, position);
        if (tag != null) {
            return tag;
        }
        return getTextForStoragePosition(position);
    }
    /**
     * An unknown position is logged and labelled "---" instead of failing, so one such position
     * does not stop identifier creation.
     */
    private String getTextForStoragePosition(byte position) {
        NanaoGammaModelTag[] tags;
        int length = (tags = NanaoGammaModelTag.values()).length;
        for (int i = 0; i < length; i++) {
            NanaoGammaModelTag tag = tags[i];
            if (tag.getTagNumber() == position) {
              return tag.getLabel();
            }
        }
        LogHelper.warn(NanaoLcd.class, "unexpected storage position: " + position);
        return "---";
    }

}
