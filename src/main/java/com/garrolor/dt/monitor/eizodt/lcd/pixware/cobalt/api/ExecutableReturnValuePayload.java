/*
 * Request payload for a user operation that carries only a 16-bit operation number and expects an
 * answer of a length the caller gives. The answer is returned as received, with the protocol
 * header still included and no bus address in it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PacketPayload;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;

import java.nio.ByteBuffer;

public class ExecutableReturnValuePayload implements PacketPayload {

    private final int operationNumber;
    private final int answerPayloadLength;

    public ExecutableReturnValuePayload(int operationNumber, int answerPayloadLength) {
        this.operationNumber = operationNumber;
        this.answerPayloadLength = answerPayloadLength;
    }

    @Override
    public final int getAnswerPayloadLength() {
        return this.answerPayloadLength;
    }

    @Override
    public final int getBaseSize() {
        return 0;
    }

    @Override
    public final int getDataSize() {
        return 0;
    }

    @Override
    public final int getSize() {
        return 2;
    }

    @Override
    public final PayloadType getType() {
        return CobaltPayloadType.USER_OP;
    }

    @Override
    public final boolean isBusAddressContainedInAnswerHeader() {
        return false;
    }

    @Override
    public final boolean isProtocolHeaderContainedInAnswer() {
        return true;
    }

    @Override
    public final byte[] readAnswer(byte[] answer) {
        return answer;
    }

    @Override
    public final byte[] toByteArray() {
        return null;
    }

    @Override
    public final void toByteArray(ByteBuffer buffer) {
        // The int is cut to 16 bits (0x12345 becomes 0x2345) and written in the buffer's byte
        // order, which matches the size of 2.
        buffer.putShort((short) operationNumber);
    }
}
