package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;

/**
 * Payload type codes of the Cobalt packet protocol. getByteValue is the single byte sent, so each
 * constant needs its own code.
 */
public enum CobaltPayloadType implements PayloadType {

    BAD_PACKET((byte) 0x00),
    DIAG_READ((byte) 0x0A),
    DIAG_RESULT((byte) 0x0C),
    DIAG_WRITE((byte) 0x0B),
    EVENT((byte) 0x02),
    HDCP_KEY((byte) 0x12),
    PARAMETER((byte) 0x1A),
    PRINTF((byte) 0x16),
    SYSTEM((byte) 0x01),
    USER_OP((byte) 0x19),
    /**
     * This is not a valid Type, the only purpose for this Value in the Enum is
     * to prevent false Types.
     */
    INVALID((byte) 0x1b);

    private final byte byteValue;

    private CobaltPayloadType(byte byteValue) {
        this.byteValue = byteValue;
    }

    @Override
    public final byte getByteValue() {
        return byteValue;
    }
}
