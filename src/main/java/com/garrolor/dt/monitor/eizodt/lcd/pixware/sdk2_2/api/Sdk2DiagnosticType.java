package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.DiagnosticType;

/**
 * represents all diagnostic commands and their byte-values.
 * 
 */
public enum Sdk2DiagnosticType implements DiagnosticType {

    /**
     * common action enum values. </br>
     * </br>
     * GPIO_READ_WORD. </br>
     * GPIO_WRITE_WORD. </br>
     * IO_READ_BYTE. </br>
     * IO_READ_WORD. </br>
     * IO_WRITE_BYTE. </br>
     * IO_WRITE_WORD. </br>
     * MEMORY_READ_BYTE. </br>
     * MEMORY_READ_WORD. </br>
     * MEMORY_WRITE_BYTE. </br>
     * MEMORY_WRITE_WORD. </br>
     * OEM_READ_BYTE_ADDRESS. </br>
     * OEM_READ_BYTE_BLOCK. </br>
     * OEM_READ_WORD_ADDRESS. </br>
     * OEM_READ_WORD_BLOCK. </br>
     * OEM_RETURN. </br>
     * OEM_SEND_MESSAGE. </br>
     * OEM_WRITE_BYTE_ADDRESS. </br>
     * OEM_WRITE_BYTE_BLOCK. </br>
     * OEM_WRITE_WORD_ADDRESS. </br>
     * OEM_WRITE_WORD_BLOCK. </br>
     * </br>
     * ----------OPTION---------- </br>
     * </br>
     * OP_AVAIL. </br>
     * OP_DEC. </br>
     * OP_EXCUTE. </br>
     * OP_GET. </br>
     * OP_INC. </br>
     * OP_RANGE. </br>
     * OP_SET. </br>
     * </br>
     * ----------OPTION END Ports----------</br>
     * </br>
     * common action enum values. </br>
     * </br>
     * PIXEL_READ_RGB. </br>
     * PWCMD_STRING. </br>
     * SV_CLR. </br>
     * SV_GET. </br>
     * SV_SET. </br>
     * SV_TGL. </br>
     * UV_CLR. </br>
     * UV_GET. </br>
     * UV_SET. </br>
     * UV_TGL. </br>
     * VE_SEND. </br>
     */
    GPIO_READ_WORD(
            (byte) 0x32, 2), GPIO_WRITE_WORD(
            (byte) 0x33, 2), IO_READ_BYTE(
            (byte) 0x09, 1), IO_READ_WORD(
            (byte) 0x0A, 2), IO_WRITE_BYTE(
            (byte) 0x07, 1), IO_WRITE_WORD(
            (byte) 0x08, 2), MEMORY_READ_BYTE(
            (byte) 0x03, 1), MEMORY_READ_WORD(
            (byte) 0x04, 2), MEMORY_WRITE_BYTE(
            (byte) 0x01, 1), MEMORY_WRITE_WORD(
            (byte) 0x02, 2), OEM_READ_BYTE_ADDRESS(
            (byte) 0x0E, 1), OEM_READ_BYTE_BLOCK(
            (byte) 0x0D, 1), OEM_READ_WORD_ADDRESS(
            (byte) 0x12, 1), OEM_READ_WORD_BLOCK(
            (byte) 0x11, 1), OEM_RETURN(
            (byte) 0x15, 1), OEM_SEND_MESSAGE(
            (byte) 0x0B, 1), OEM_WRITE_BYTE_ADDRESS(
            (byte) 0x10, 1), OEM_WRITE_BYTE_BLOCK(
            (byte) 0x0F, 1), OEM_WRITE_WORD_ADDRESS(
            (byte) 0x14, 2), OEM_WRITE_WORD_BLOCK(
            (byte) 0x13, 2), OP_AVAIL(
            (byte) 0x16, 1), OP_DEC(
            (byte) 0x1A, 1), OP_EXCUTE(
            (byte) 0x1C, 1), OP_GET(
            (byte) 0x18, 1), OP_INC(
            (byte) 0x19, 1), OP_RANGE(
            (byte) 0x1B, 1), OP_SET(
            (byte) 0x17, 1), PIXEL_READ_RGB(
            (byte) 0x36, 1), PWCMD_STRING(
            (byte) 0x34, 1), SV_CLR(
            (byte) 0x1F, 1), SV_GET(
            (byte) 0x1E, 1), SV_SET(
            (byte) 0x1D, 1), SV_TGL(
            (byte) 0x20, 1), UV_CLR(
            (byte) 0x23, 1), UV_GET(
            (byte) 0x22, 1), UV_SET(
            (byte) 0x21, 1), UV_TGL(
            (byte) 0x24, 1), VE_SEND(
            (byte) 0x35, 1);

    /**
     * Command code for this diagnostic. All codes are below 0x80, so none turns negative as a
     * signed byte.
     */
    private final byte byteValue;
    /**
     * Width of one value in bytes, either 1 or 2. It is set for each constant rather than derived
     * from the name; OEM_READ_WORD_ADDRESS and OEM_READ_WORD_BLOCK use 1.
     */
    private final int bytesPerValue;

    /**
     * Both values are fixed per constant and never change after construction.
     */
    Sdk2DiagnosticType(final byte byteValue, final int bytesPerValue) {
        this.byteValue = byteValue;
        this.bytesPerValue = bytesPerValue;
    }

    @Override
    public int getBytesPerValue() {
        return this.bytesPerValue;
    }

    @Override
    public byte getByteValue() {
        return this.byteValue;
    }
}
