package com.garrolor.stubs.monitor;

import com.garrolor.stubs.device.HidDescriptorBuilder;
import com.garrolor.stubs.device.I2cDevice;
import com.garrolor.stubs.device.SerialDevice;
import com.garrolor.stubs.device.UsbDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an EGD high resolution monitor: a store of numbered registers (size, range,
 * write flag and value, high byte first) and of flash pages, that answers the EGD command protocol
 * (read, write and program register, register parameters, unlock, read, write and erase flash,
 * read, write and load LUTs), reached over USB HID, DDC/I2C or RS-232.
 * Its backlight register, active LUT and sensor window drive the {@link SimulatedPanel}, and its
 * front sensor registers read that panel's light. Its flash starts with what the factory measured
 * on that panel: the display and backlight response functions in the general purpose data.
 */
public class EgdMonitor {

    static final byte ACK = 0x06;

    static final byte UNKNOWN_JOB = 0x02;

    static final byte INVALID_REGISTER_NUMBER = 0x05;

    static final byte WRONG_SIZE = 0x04;

    private static final int READ_REGISTER = 0x01;

    private static final int WRITE_REGISTER = 0x02;

    private static final int PROG_REGISTER = 0x07;

    private static final int UNLOCK = 0x1e;

    private static final int READ_REGISTER_PARAMS = 0x2c;

    private static final int ERASE_FLASH_SECTOR = 0x06;

    private static final int READ_DATA_FROM_FLASH = 0x26;

    private static final int WRITE_DATA_TO_FLASH = 0x27;

    private static final int MONITOR_CONTROL_BITS = 35;

    private static final int LUT_SELECTOR = 17;

    private static final int MAX_NUM_LUTS = 26;

    private static final int LUT_POSITION_0 = 36;

    private static final int LUT_COUNT = 5;

    private static final int LAST_LUT = 41;

    /** LUT selector and storage position meaning "no LUT" (GCT off). */
    private static final int NO_LUT = 0xff;

    private static final byte[] PING = { 0x03, 0x20, 0x20 };

    private static final byte MONITOR_PING_ACK = 0x66;

    private static final int READ_LUT_FROM_FLASH = 0x04;

    private static final int WRITE_ACTIVE_LUT = 0x05;

    private static final int LOAD_LUT_FROM_FLASH = 0x28;

    private static final int READ_ACTIVE_LUT = 0x2d;

    private static final int WRITE_LUT_TO_FLASH = 0x2e;

    private static final int READ_GP_EEPROM_DATA = 0x23;

    /** Reads the error log (offset, count; answered with checksum), clears it. */
    private static final int READ_ERRORS = 0x1f;

    private static final int CLEAR_ERRORS = 0x20;

    /** Selects the pixel whose value the pixel value register gives. */
    private static final int SELECT_PIXEL_VALUE = 0x35;

    /** Runs an OSD command (0x01: reinitialise the OSD; this monitor draws none). */
    private static final int EXEC_OSD_CMD = 0x3a;

    private static final int PROGRAM_GP_EEPROM_DATA = 0x24;

    /** Programs every register's current value to the EEPROM (the store here keeps them anyway). */
    private static final int PROG_ALL_REGISTERS = 0x32;

    /** Entries in each colour table of a LUT; a transfer block holds 128 words. */
    private static final int LUT_ENTRIES = 1024;

    private static final int LUT_BLOCK_WORDS = 128;

    /** The LUT output range (the DSC3012's 11.9 bit GCT: 0..4092). */
    private static final int LUT_MAX = 4092;

    /** Words stored for one LUT: the entries of the red, green and blue tables. */
    private static final int LUT_WORDS = 3 * LUT_ENTRIES;

    private static final int LCD_ID = 1;

    private static final int HARDWARE_SPECIFICATION = 2;

    private static final int SERIAL_NUMBER = 3;

    private static final int BACKLIGHT_SENSOR_VALUE = 7;

    private static final int BACKLIGHT_CONTROL_VALUE = 8;

    /** The backlight PWM duty cycle, stored as its distance from the register maximum. */
    private static final int BACKLIGHT_PWM_DUTY_CYCLE = 116;

    /**
     * Light the aged backlight gives at full PWM duty, as a fraction of the panel's maximum; the
     * regulation drives the duty cycle up to its end for brightness values above it.
     */
    private static final double BACKLIGHT_EFFICIENCY = 0.9;

    private static final int BACKLIGHT_BRIGHTNESS = 9;

    private static final int FRONT_SENSOR_WINDOW_RGB = 0x10;

    private static final int FRONT_SENSOR_VALUE = 0x12;

    private static final int FIRMWARE_CONSTANTS = 0x17;

    private static final int FRONT_SENSOR_VALUE_LOW = 0x3f;

    private static final int BACKLIGHT_MAX = 1023;

    /** Registers 0 to 159 exist; the others answer size 0 (not available). */
    private static final int REGISTER_COUNT = 160;

    /** Flash pages are 256 bytes; an address is device (8 bits), page (16 bits), offset (8 bits). */
    private static final int FLASH_PAGE_SIZE = 256;

    /** First flash page of the general purpose data region (device 1, block 0x08). */
    private static final int GENERAL_PURPOSE_PAGE = 0x10800;

    /** The panel's red, green and blue: chromaticity x, y and share of white (sRGB, D65 white). */
    private static final double[][] PRIMARIES = { { 0.64, 0.33, 0.2126 }, { 0.30, 0.60, 0.7152 }, { 0.15, 0.06, 0.0722 } };

    private static final class Register {
        final int size;
        final long min;
        final long max;
        final boolean writeable;
        byte[] value;

        Register(int size, long min, long max, boolean writeable, long value) {
            this.size = size;
            this.min = min;
            this.max = max;
            this.writeable = writeable;
            this.value = toBytes(value, size);
        }
    }

    /** The erasable flash regions by ID: device, first block, number of 64 KiB blocks. */
    private static final Map<Integer, int[]> FLASH_REGIONS = new HashMap<>();

    static {
        final int[][] regions = { { 0, 1, 0x00, 6 }, { 1, 1, 0x06, 2 }, { 2, 1, 0x08, 2 }, { 3, 1, 0x0a, 2 },
                { 4, 1, 0xfa, 5 }, { 5, 1, 0x0e, 6 }, { 6, 1, 0x14, 2 }, { 7, 1, 0x16, 2 }, { 9, 1, 0x1a, 1 },
                { 12, 2, 0x00, 1 }, { 13, 1, 0x2b, 1 }, { 14, 1, 0x2c, 48 }, { 15, 2, 0x01, 128 },
                { 16, 0, 0x00, 1 }, { 17, 0, 0x10, 64 }, { 18, 0, 0x60, 64 }, { 20, 1, 0x1b, 1 }, { 21, 1, 0x1d, 1 } };
        for (int[] region : regions) {
            FLASH_REGIONS.put(region[0], new int[] { region[1], region[2], region[3] });
        }
    }

    private final Map<Integer, Register> registers = new HashMap<>();

    /** Written flash pages by device and page number; unwritten flash reads 0xFF. */
    private final Map<Integer, byte[]> flash = new HashMap<>();

    /** The active LUT and the LUTs stored by position, as words. */
    private final int[] activeLut = new int[LUT_WORDS];

    private final Map<Integer, int[]> storedLuts = new HashMap<>();

    /** The general purpose EEPROM (256 bytes, erased: 0xFF). */
    private final byte[] gpEeprom = new byte[256];

    private final SimulatedPanel panel = new SimulatedPanel();

    private UsbPort usbPort;

    private DdcPort ddcPort;

    private SerialPort serialPort;

    /**
     * @param lcdId the model's LCD ID (17: GX1030, 19: DSC3012)
     * @param serialNumber the serial number register value: year index, month, number
     */
    public EgdMonitor(int lcdId, long serialNumber) {
        for (int number = 0; number < REGISTER_COUNT; number++) {
            registers.put(number, new Register(2, 0, 0xffff, true, 0));
        }
        Arrays.fill(gpEeprom, (byte) 0xff);
        registers.put(LCD_ID, new Register(1, 0, 255, false, lcdId));
        registers.put(HARDWARE_SPECIFICATION, new Register(2, 0, 0xffff, false, 0x0001));
        // the serial number register holds year index, month and number low byte first
        registers.put(SERIAL_NUMBER, new Register(4, 0, 0xffffffffL, false, Long.reverseBytes(serialNumber) >>> 32));
        registers.put(FIRMWARE_CONSTANTS, new Register(4, 0, 0xffffffffL, false, 0x8003_0201L));
        registers.put(BACKLIGHT_BRIGHTNESS, new Register(2, 0, BACKLIGHT_MAX, true, 767));
        registers.put(FRONT_SENSOR_WINDOW_RGB, new Register(2, 0, 1023, true, 1023));
        registers.put(FRONT_SENSOR_VALUE, new Register(2, 0, 0xffff, false, 0));
        registers.put(FRONT_SENSOR_VALUE_LOW, new Register(2, 0, 0xffff, false, 0));
        registers.put(BACKLIGHT_SENSOR_VALUE, new Register(2, 0, 0xffff, false, 0));
        registers.put(BACKLIGHT_CONTROL_VALUE, new Register(2, 0, BACKLIGHT_MAX, false, 0));
        registers.put(BACKLIGHT_PWM_DUTY_CYCLE, new Register(2, 0, BACKLIGHT_MAX, false, BACKLIGHT_MAX));
        // five LUTs in 16 storage positions, LUT 0 selected (selector 0xFF: no LUT, GCT off;
        // a position with bit 0x80 set: not programmed)
        registers.put(MAX_NUM_LUTS, new Register(2, 0, 0xffff, false, 16));
        registers.put(LUT_SELECTOR, new Register(1, 0, 255, true, 0));
        for (int lut = 0; lut < LUT_COUNT; lut++) {
            registers.put(LUT_POSITION_0 + lut, new Register(1, 0, 255, true, lut));
        }
        registers.put(LAST_LUT, new Register(1, 0, LUT_COUNT - 1, true, LUT_COUNT - 1));
        // flags fans on (mask 1) and DSC3012 variant (mask 8)
        registers.put(MONITOR_CONTROL_BITS, new Register(2, 0, 0xffff, true, 0x0009));
        regulateBacklight();
        loadLut(NO_LUT);
        storeFactoryData();
    }

    /**
     * Stores what the factory measured on the panel in the general purpose data region, as one
     * record (length, low byte first) for luminance correction off, ended by unwritten flash: an
     * archive of version 3 (little endian) with the colour flag, no white chip, the XYZ matrix of
     * the primaries, the display response with luminance correction off (8-bit level, cd/m², x
     * and y in 1/65536) and the backlight response (brightness register, cd/m² of white).
     */
    private void storeFactoryData() {
        final ByteBuffer data = ByteBuffer.allocate(FLASH_PAGE_SIZE * 2).order(ByteOrder.LITTLE_ENDIAN);
        Arrays.fill(data.array(), (byte) 0xff);
        data.putShort((short) 0);
        data.put((byte) 9).put("VERSION 3".getBytes(StandardCharsets.US_ASCII));
        data.putInt(1).putInt(0);
        panel.setOwnLevel(1.0);
        final double white = panel.measureXYZ()[1];
        for (int row = 0; row < 3; row++) {
            for (final double[] primary : PRIMARIES) {
                final double luminance = white * primary[2];
                data.putFloat((float) (row == 1 ? luminance : (row == 0 ? primary[0] : 1 - primary[0] - primary[1]) / primary[1] * luminance));
            }
        }
        data.putInt(18);
        for (int level = 0; level < 256; level += 15) {
            panel.setOwnLevel(level / 255.0);
            final double[] xyz = panel.measureXYZ();
            data.put((byte) level).putFloat((float) xyz[1]);
            data.putShort((short) (xyz[3] * 65536)).putShort((short) (xyz[4] * 65536));
        }
        panel.setOwnLevel(null);
        final int[] brightness = { 2, 307, 614, 920 };
        data.putInt(brightness.length);
        for (final int value : brightness) {
            panel.setBacklight(Math.min(BACKLIGHT_EFFICIENCY, (double) value / BACKLIGHT_MAX));
            data.putShort((short) value).putFloat((float) panel.whiteLuminance());
        }
        regulateBacklight();
        data.putShort(0, (short) (data.position() - 2));
        for (int i = 0; i < data.position(); i += FLASH_PAGE_SIZE) {
            flash.put(GENERAL_PURPOSE_PAGE + i / FLASH_PAGE_SIZE, Arrays.copyOfRange(data.array(), i, i + FLASH_PAGE_SIZE));
        }
    }

    public SimulatedPanel panel() {
        return panel;
    }

    public synchronized UsbDevice usbPort() {
        if (usbPort == null) {
            usbPort = new UsbPort();
        }
        return usbPort;
    }

    public synchronized I2cDevice ddcPort() {
        if (ddcPort == null) {
            ddcPort = new DdcPort();
        }
        return ddcPort;
    }

    public synchronized SerialDevice serialPort() {
        if (serialPort == null) {
            serialPort = new SerialPort();
        }
        return serialPort;
    }

    /**
     * @return the register's value as a number
     */
    public synchronized long getRegister(int number) {
        final Register register = registers.get(number);
        return register == null ? 0 : fromBytes(register.value);
    }

    private synchronized long serialNumber() {
        return Long.reverseBytes(getRegister(SERIAL_NUMBER)) >>> 32;
    }

    /**
     * @return the EDID base block: vendor EGD, the model's name, and production year and serial
     *         number as the SERIAL_NUMBER register gives them (year index, month, number)
     */
    public synchronized byte[] edid() {
        final long value = getRegister(SERIAL_NUMBER);
        // year index 0 is 'A': 1970, 1990, 2010, ...; a monitor of this family is from 2010 on
        final int year = 2010 + (int) ((value >> 24) & 0xff);
        final int lcdId = (int) getRegister(LCD_ID);
        return Edid.create("EGD", 0x0210, (int) (value & 0xffff), year, lcdId == 19 ? "DSC3012" : lcdId == 17 ? "GX1030" : "LCD" + lcdId);
    }

    /**
     * The serial number as a USB serial number string: year, month and number in hex.
     */
    synchronized String usbSerialNumber() {
        final long value = serialNumber();
        return String.format("%02X%02X%04X", ((value >> 24) & 0xff) + 1, (value >> 16) & 0xff, value & 0xffff);
    }

    /**
     * Executes one command and gives the answer: the error code, then any data.
     */
    synchronized byte[] execute(byte[] command) {
        if (command.length == 0) {
            return new byte[] { UNKNOWN_JOB };
        }
        final int code = command[0] & 0xff;
        switch (code) {
        case READ_REGISTER: {
            if (command.length < 3) {
                return new byte[] { WRONG_SIZE };
            }
            final Register register = registers.get(command[1] & 0xff);
            if (register == null) {
                return new byte[] { INVALID_REGISTER_NUMBER };
            }
            final int size = command[2] & 0xff;
            refresh(command[1] & 0xff, register);
            final byte[] answer = new byte[size + 1];
            answer[0] = ACK;
            System.arraycopy(register.value, 0, answer, 1, Math.min(size, register.value.length));
            return answer;
        }
        case WRITE_REGISTER: {
            if (command.length < 3 || command.length != 3 + (command[2] & 0xff)) {
                return new byte[] { WRONG_SIZE };
            }
            final int number = command[1] & 0xff;
            final Register register = registers.get(number);
            if (register == null) {
                return new byte[] { INVALID_REGISTER_NUMBER };
            }
            if (!register.writeable) {
                return new byte[] { 0x1f };
            }
            register.value = Arrays.copyOf(Arrays.copyOfRange(command, 3, command.length), register.size);
            written(number);
            return new byte[] { ACK };
        }
        case PROG_ALL_REGISTERS:
        case CLEAR_ERRORS:
        case SELECT_PIXEL_VALUE:
        case EXEC_OSD_CMD:
            return new byte[] { ACK };
        case READ_ERRORS: {
            if (command.length < 3) {
                return new byte[] { WRONG_SIZE };
            }
            // no error logged: every entry reads error code 0
            final byte[] answer = new byte[(command[2] & 0xff) + 2];
            answer[0] = ACK;
            answer[answer.length - 1] = checksum(answer, 1, answer.length - 2);
            return answer;
        }
        case READ_GP_EEPROM_DATA: {
            if (command.length < 3) {
                return new byte[] { WRONG_SIZE };
            }
            final byte[] answer = new byte[1 + (command[2] & 0xff)];
            answer[0] = ACK;
            for (int i = 1; i < answer.length; i++) {
                answer[i] = gpEeprom[((command[1] & 0xff) + i - 1) % gpEeprom.length];
            }
            return answer;
        }
        case PROGRAM_GP_EEPROM_DATA: {
            if (command.length < 3 || command.length != 3 + (command[2] & 0xff)) {
                return new byte[] { WRONG_SIZE };
            }
            for (int i = 3; i < command.length; i++) {
                gpEeprom[((command[1] & 0xff) + i - 3) % gpEeprom.length] = command[i];
            }
            return new byte[] { ACK };
        }
        case PROG_REGISTER:
            return new byte[] { registers.containsKey(command.length > 1 ? command[1] & 0xff : -1) ? ACK : INVALID_REGISTER_NUMBER };
        case UNLOCK:
            return new byte[] { ACK };
        case READ_DATA_FROM_FLASH: {
            if (command.length < 5) {
                return new byte[] { WRONG_SIZE };
            }
            final int page = flashPage(command);
            final int words = command[4] & 0xff;
            final int count = 2 * (words == 0 ? 128 : words);
            final byte[] answer = new byte[count + 2];
            answer[0] = ACK;
            for (int i = 0; i < count; i++) {
                final byte[] stored = flash.get(page + i / FLASH_PAGE_SIZE);
                answer[1 + i] = stored == null ? (byte) 0xff : stored[i % FLASH_PAGE_SIZE];
            }
            answer[answer.length - 1] = checksum(answer, 1, count);
            return answer;
        }
        case WRITE_DATA_TO_FLASH: {
            if (command.length < 5 || checksum(command, 4, command.length - 5) != command[command.length - 1]) {
                return new byte[] { 0x03 };
            }
            final int page = flashPage(command);
            final byte[] data = Arrays.copyOfRange(command, 4, command.length - 1);
            for (int i = 0; i < data.length; i += FLASH_PAGE_SIZE) {
                flash.put(page + i / FLASH_PAGE_SIZE,
                        Arrays.copyOf(Arrays.copyOfRange(data, i, Math.min(data.length, i + FLASH_PAGE_SIZE)), FLASH_PAGE_SIZE));
            }
            return new byte[] { ACK };
        }
        case READ_ACTIVE_LUT:
        case READ_LUT_FROM_FLASH: {
            final int[] lut = code == READ_ACTIVE_LUT ? activeLut : storedLut(command[1] & 0xff);
            final int block = command[code == READ_ACTIVE_LUT ? 1 : 2] & 0xff;
            final byte[] answer = new byte[2 * LUT_BLOCK_WORDS + 2];
            answer[0] = ACK;
            for (int i = 0; i < LUT_BLOCK_WORDS; i++) {
                final int index = block * LUT_BLOCK_WORDS + i;
                final int word = index < lut.length ? lut[index] : 0;
                answer[1 + 2 * i] = (byte) (word >> 8);
                answer[2 + 2 * i] = (byte) word;
            }
            answer[answer.length - 1] = checksum(answer, 1, 2 * LUT_BLOCK_WORDS);
            return answer;
        }
        case WRITE_ACTIVE_LUT:
        case WRITE_LUT_TO_FLASH: {
            if (command.length < 4 || checksum(command, 3, command.length - 4) != command[command.length - 1]) {
                return new byte[] { 0x03 };
            }
            final int[] lut = code == WRITE_ACTIVE_LUT ? activeLut : storedLut(command[1] & 0xff);
            final int block = command[code == WRITE_ACTIVE_LUT ? 1 : 2] & 0xff;
            for (int i = 0; 3 + 2 * i + 1 < command.length - 1; i++) {
                final int index = block * LUT_BLOCK_WORDS + i;
                if (index < lut.length) {
                    lut[index] = ((command[3 + 2 * i] & 0xff) << 8) | (command[4 + 2 * i] & 0xff);
                }
            }
            if (lut == activeLut) {
                applyLut();
            }
            return new byte[] { ACK };
        }
        case LOAD_LUT_FROM_FLASH:
            loadLut(command.length > 1 ? command[1] & 0xff : 0);
            return new byte[] { ACK };
        case ERASE_FLASH_SECTOR: {
            final int[] region = command.length > 1 ? FLASH_REGIONS.get(command[1] & 0xff) : null;
            if (region == null) {
                return new byte[] { INVALID_REGISTER_NUMBER };
            }
            final int first = (region[0] << 16) | (region[1] << 8);
            flash.keySet().removeIf(page -> page >= first && page < first + region[2] * 256);
            return new byte[] { ACK };
        }
        case READ_REGISTER_PARAMS: {
            final Register register = command.length > 1 ? registers.get(command[1] & 0xff) : null;
            final byte[] answer = new byte[11];
            answer[0] = ACK;
            if (register != null) {
                putBigEndian(answer, 1, register.min);
                putBigEndian(answer, 5, register.max);
                answer[9] = (byte) register.size;
                answer[10] = (byte) (register.writeable ? 0x00 : 0x20);
            }
            return answer;
        }
        default:
            return new byte[] { UNKNOWN_JOB };
        }
    }

    private int[] storedLut(int position) {
        return storedLuts.computeIfAbsent(position, p -> activeLut.clone());
    }

    /**
     * Makes the LUT stored at a position the active one; position 0xFF switches the LUT off.
     */
    private void loadLut(int position) {
        if (position == NO_LUT) {
            for (int i = 0; i < LUT_WORDS; i++) {
                activeLut[i] = (int) Math.round(i % LUT_ENTRIES / (LUT_ENTRIES - 1.0) * LUT_MAX);
            }
        } else {
            System.arraycopy(storedLut(position & 0x7f), 0, activeLut, 0, LUT_WORDS);
        }
        applyLut();
    }

    /**
     * The panel shows levels through the active LUT.
     */
    private void applyLut() {
        final double[] table = new double[LUT_ENTRIES];
        for (int i = 0; i < LUT_ENTRIES; i++) {
            // a grey level goes through the three tables alike
            table[i] = Math.min(1.0, (activeLut[i] + activeLut[LUT_ENTRIES + i] + activeLut[2 * LUT_ENTRIES + i]) / (3.0 * LUT_MAX));
        }
        panel.setLut(table);
    }

    private static int flashPage(byte[] command) {
        return ((command[1] & 0xff) << 16) | ((command[2] & 0xff) << 8) | (command[3] & 0xff);
    }

    /**
     * Two's complement of the byte sum, as the flash transfers carry it.
     */
    private static byte checksum(byte[] data, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i] & 0xff;
        }
        return (byte) (256 - (sum & 0xff));
    }

    private void written(int number) {
        final long value = fromBytes(registers.get(number).value);
        if (number == BACKLIGHT_BRIGHTNESS) {
            regulateBacklight();
        } else if (number == LUT_SELECTOR && value < LUT_COUNT) {
            // the selected LUT is loaded from its storage position
            loadLut((int) getRegister(LUT_POSITION_0 + (int) value));
        } else if (number == LUT_SELECTOR && value == NO_LUT) {
            loadLut(NO_LUT);
        } else if (number == FRONT_SENSOR_WINDOW_RGB) {
            panel.setOwnLevel(Math.min(1023, value) / 1023.0);
        }
    }

    /**
     * The backlight regulation: the brightness register sets the light the backlight sensor is to
     * see, and the PWM duty cycle goes where that light needs it, at most to its end.
     */
    private void regulateBacklight() {
        final double wanted = (double) getRegister(BACKLIGHT_BRIGHTNESS) / BACKLIGHT_MAX;
        final double duty = Math.min(1.0, wanted / BACKLIGHT_EFFICIENCY);
        final long dutyValue = Math.round(duty * BACKLIGHT_MAX);
        panel.setBacklight(duty * BACKLIGHT_EFFICIENCY);
        registers.get(BACKLIGHT_CONTROL_VALUE).value = toBytes(dutyValue, 2);
        registers.get(BACKLIGHT_PWM_DUTY_CYCLE).value = toBytes(BACKLIGHT_MAX - dutyValue, 2);
    }

    private void refresh(int number, Register register) {
        if (number == FRONT_SENSOR_VALUE || number == FRONT_SENSOR_VALUE_LOW) {
            // the front sensor counts 20 per cd/m² of what the panel shows
            register.value = toBytes(Math.min(0xffff, Math.round(panel.luminance() * 20)), register.size);
        } else if (number == BACKLIGHT_SENSOR_VALUE) {
            // the backlight sensor sees the backlight itself, before the LUT: 20 per cd/m² of white
            register.value = toBytes(Math.min(0xffff, Math.round(panel.whiteLuminance() * 20)), register.size);
        }
    }

    /**
     * A number as register bytes, high byte first.
     */
    static byte[] toBytes(long value, int size) {
        final byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[size - 1 - i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    static long fromBytes(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < Math.min(8, bytes.length); i++) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    private static void putBigEndian(byte[] target, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (value >> (8 * (3 - i)));
        }
    }

    /**
     * The monitor's USB HID interface: a two-byte feature report steers the job transfer, the
     * command goes out in 64-byte output reports, and the answer comes back in input reports:
     * the error code at once, the data when asked for.
     */
    private final class UsbPort extends UsbDevice {

        private static final int FEATURE_CMD_RETN_NUM_BYTES_IN_TRANSM_BUFFER = 0x01;

        private static final int FEATURE_START_JOB_TRANSMISSION = 0x02;

        private static final int FEATURE_START_EXECUTING = 0x04;

        private static final int FEATURE_CMD_START_RETN_DATA = 0x07;

        private static final int FEATURE_CMD_RETN_NUM_BYTES_IN_MEAS_JOB_BUFFER = 0x09;

        private static final int FEATURE_TRANSM_LAST_BLOCK = 0x10;

        private final ByteArrayOutputStream job = new ByteArrayOutputStream();

        private int jobLength;

        private byte[] transmitBuffer = new byte[0];

        private byte[] lastBlock = new byte[0];

        private byte[] featureAnswer = { ACK, 0 };

        @Override
        public int getVendorId() {
            return 0x0681;
        }

        @Override
        public int getProductId() {
            return 0x0044;
        }

        @Override
        public String getSerialNumber() {
            return usbSerialNumber();
        }

        @Override
        protected byte[] getReportDescriptor() {
            return new HidDescriptorBuilder().usagePage(0xff00).usage(0x01).applicationCollection()
                    .logical(0, 255)
                    .usage(0x01).bytes(64).input()
                    .usage(0x02).bytes(64).output()
                    .usage(0x03).bytes(2).feature()
                    .endCollection().build();
        }

        @Override
        protected boolean getFeatureReport(int reportId, byte[] data) {
            System.arraycopy(featureAnswer, 0, data, 0, Math.min(data.length, featureAnswer.length));
            return true;
        }

        @Override
        protected boolean setFeatureReport(int reportId, byte[] data) {
            final int feature = data[0] & 0xff;
            final int value = data.length > 1 ? data[1] & 0xff : 0;
            int answer = value;
            switch (feature) {
            case FEATURE_START_JOB_TRANSMISSION:
                this.job.reset();
                jobLength = value;
                clearInputReports();
                break;
            case FEATURE_START_EXECUTING: {
                // the length comes as its low byte: the job is as long as that allows within the
                // output reports received (e.g. 260 bytes: low byte 4, five reports of 64 bytes)
                int length = jobLength;
                while (length + 256 <= this.job.size()) {
                    length += 256;
                }
                final byte[] command = Arrays.copyOf(this.job.toByteArray(), length);
                final byte[] result = execute(command);
                sendInputReport(new byte[] { result[0] });
                transmitBuffer = Arrays.copyOfRange(result, 1, result.length);
                break;
            }
            case FEATURE_CMD_RETN_NUM_BYTES_IN_TRANSM_BUFFER:
            case FEATURE_CMD_RETN_NUM_BYTES_IN_MEAS_JOB_BUFFER:
                answer = Math.min(255, transmitBuffer.length);
                break;
            case FEATURE_CMD_START_RETN_DATA: {
                final int count = Math.min(value, transmitBuffer.length);
                lastBlock = Arrays.copyOf(transmitBuffer, count);
                transmitBuffer = Arrays.copyOfRange(transmitBuffer, count, transmitBuffer.length);
                sendInputReport(lastBlock);
                break;
            }
            case FEATURE_TRANSM_LAST_BLOCK:
                sendInputReport(lastBlock);
                break;
            default:
                break;
            }
            featureAnswer = new byte[] { ACK, (byte) answer };
            return true;
        }

        @Override
        protected void interruptOut(byte[] data) {
            job.write(data, 0, data.length);
        }
    }

    /**
     * The monitor on its DDC bus: the EDID at 0xA0 and the command channel at 0x40 (write
     * command 0x01, poll command 0x02 giving the bytes waiting, read command 0x00).
     */
    private final class DdcPort implements I2cDevice {

        private static final int EDID_ADDRESS = 0xa0;

        private static final int COMMAND_ADDRESS = 0x40;

        private byte[] pending = new byte[0];

        @Override
        public boolean transfer(int address, byte[] write, byte[] read) {
            synchronized (EgdMonitor.this) {
                if (address == EDID_ADDRESS) {
                    final byte[] edid = edid();
                    final int offset = write != null && write.length > 0 ? write[0] & 0xff : 0;
                    if (read != null) {
                        for (int i = 0; i < read.length; i++) {
                            read[i] = edid[(offset + i) % edid.length];
                        }
                    }
                    return true;
                }
                if (address != COMMAND_ADDRESS) {
                    return false;
                }
                final int command = write != null && write.length > 0 ? write[0] & 0xff : -1;
                if (command == 0x01) {
                    pending = execute(Arrays.copyOfRange(write, 1, write.length));
                } else if (command == 0x02 && read != null && read.length > 0) {
                    read[0] = (byte) Math.min(255, pending.length);
                } else if (command == 0x00 && read != null) {
                    final int count = Math.min(read.length, pending.length);
                    System.arraycopy(pending, 0, read, 0, count);
                    pending = Arrays.copyOfRange(pending, count, pending.length);
                }
                return true;
            }
        }
    }

    /**
     * The monitor's RS-232 port: each command comes framed as 0x47 0x11, length (two bytes),
     * CRC-8, command byte 0x01 and the command; the answer goes back unframed. The ping 0x03 0x20
     * 0x20 is answered 0x66 (monitor program running, not the boot loader).
     */
    private final class SerialPort extends SerialDevice {

        @Override
        protected int received(byte[] data) {
            int used = 0;
            while (true) {
                while (used < data.length && (data[used] & 0xff) != 0x47) {
                    if (data[used] == PING[0]) {
                        if (data.length - used < PING.length) {
                            return used;
                        }
                        if (Arrays.equals(Arrays.copyOfRange(data, used, used + PING.length), PING)) {
                            // the monitor program (not the boot loader) is running
                            respond(new byte[] { MONITOR_PING_ACK });
                            used += PING.length - 1;
                        }
                    }
                    used++;
                }
                if (data.length - used < 6) {
                    return used;
                }
                if (data[used + 1] != 0x11) {
                    used++;
                    continue;
                }
                final int length = ((data[used + 2] & 0xff) << 8) | (data[used + 3] & 0xff);
                if (data.length - used < length + 5) {
                    return used;
                }
                final byte[] command = Arrays.copyOfRange(data, used + 6, used + 5 + length);
                used += length + 5;
                respond(execute(command));
            }
        }
    }
}
