package com.garrolor.stubs.device;

import java.io.ByteArrayOutputStream;

/**
 * Writes the short items of a HID report descriptor for the simulated USB devices.
 */
public final class HidDescriptorBuilder {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private HidDescriptorBuilder item(int prefix, long value, int size) {
        final int code = size == 4 ? 3 : size;
        bytes.write(prefix | code);
        for (int i = 0; i < size; i++) {
            bytes.write((int) (value >> (8 * i)) & 0xff);
        }
        return this;
    }

    private static int sizeOf(long value) {
        if (value >= 0 && value <= 0xff) {
            return 1;
        }
        if (value >= 0 && value <= 0xffff) {
            return 2;
        }
        return 4;
    }

    public HidDescriptorBuilder usagePage(int page) {
        return item(0x04, page, sizeOf(page));
    }

    public HidDescriptorBuilder usage(int usage) {
        return item(0x08, usage, sizeOf(usage));
    }

    public HidDescriptorBuilder reportId(int id) {
        return item(0x84, id, 1);
    }

    public HidDescriptorBuilder logical(long minimum, long maximum) {
        item(0x14, minimum, sizeOf(minimum));
        return item(0x24, maximum, maximum > 0x7fff || maximum < 0 ? 4 : sizeOf(maximum) == 1 && maximum > 0x7f ? 2 : sizeOf(maximum));
    }

    /**
     * One report field of count bytes.
     */
    public HidDescriptorBuilder bytes(int count) {
        item(0x74, 8, 1);
        return item(0x94, count, sizeOf(count));
    }

    public HidDescriptorBuilder input() {
        return item(0x80, 0x02, 1);
    }

    public HidDescriptorBuilder output() {
        return item(0x90, 0x02, 1);
    }

    public HidDescriptorBuilder feature() {
        return item(0xB0, 0x02, 1);
    }

    public HidDescriptorBuilder applicationCollection() {
        return item(0xA0, 0x01, 1);
    }

    public HidDescriptorBuilder endCollection() {
        bytes.write(0xC0);
        return this;
    }

    public byte[] build() {
        return bytes.toByteArray();
    }
}
