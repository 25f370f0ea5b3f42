package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PacketPayload;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

import java.nio.ByteBuffer;

/**
 * Communication protocol to use user operation commands on cobalt monitors.
 *
 */
public class UserOperationProtocol extends AbstractPixwareProtocol {

    /**
     * The wire layout is a 2-byte operation number followed by either one 4-byte int parameter or
     * the raw parameter bytes. So getSize() is 2 + 4 or 2 + the array length.
     */
    static final class UserOperationPayload implements PacketPayload {

        private final int answerPayloadLength;

        private final int operationNumber;

        private final Integer operationParameter;

        private final byte[] operationParameters;

        /**
         * Creates a new instance without operation parameters.
         *
         * @param operationNumber the raw number of the user operation
         */
        public UserOperationPayload(int operationNumber) {
            // With no parameters, only the 2-byte operation number is sent.
            this(operationNumber, new byte[0]);
        }

        /**
         * Creates a new instance.
         *
         * @param operationNumber     the raw number of the user operation
         * @param operationParameters the operation parameters as byte array (length must be a multiple of 4)
         */
         private UserOperationPayload(int operationNumber, byte[] operationParameters) {
            Verify.notNull("operationParameters", operationParameters);
            // The parameter bytes must come in whole 4-byte words. A 3-byte array is rejected with
            // IllegalArgumentException.
            Verify.equals("operationParameters.length % 4", operationParameters.length % 4, "0", 0, IllegalArgumentException.class);

            this.operationNumber = operationNumber;
            this.operationParameters = operationParameters;
            // An answer payload length of 0 means no answer data is expected for writes.
            this.answerPayloadLength = 0;
            operationParameter = null;
        }

        /**
         * Creates a new instance.
         *
         * @param operationNumber       the raw number of the user operation
         * @param operationParameter    the operation parameter.
         * @param answerPayloadLength   the length of the answer
         */
        private UserOperationPayload(short operationNumber, Integer operationParameter, int answerPayloadLength) {
            this.operationNumber = operationNumber;
            this.operationParameter = operationParameter;
            this.operationParameters = new byte[0];
            this.answerPayloadLength = answerPayloadLength;
        }

        @Override
        public final int getAnswerPayloadLength() {
            return answerPayloadLength;
        }

        @Override
        public final int getBaseSize() {
            return 2;
        }

        @Override
        public final int getDataSize() {
            // A single int parameter takes precedence over the byte array, which is then empty.
            if(null != operationParameter) {
                return 4;
            } else {
                return getOperationParameters().length;
            }
        }

        @Override
        public final int getSize() {
            return getDataSize() + getBaseSize();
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
            return false;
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
            // Only the low 16 bits of the operation number are sent, so 0x10014 goes out as
            // 0x0014.
            buffer.putShort((short) operationNumber);
            if(null != operationParameter) {
                buffer.putInt((int) operationParameter);
            } else {
                buffer.put(getOperationParameters());
            }
        }

        /**
         * @return the operationParameters
         */
        private byte[] getOperationParameters() {
            return operationParameters;
        }
    }

    /**
     * Creates a new instance.
     * @param monitor the pixware monitor to work on
     */
    public UserOperationProtocol(PixwareMonitor monitor) {
        super(monitor);
    }

    /**
     * Read the answer to an user command.
     * @param operationId The answer is allways send to the same address as the parameter (operation) number
     * @param operation the operation parameter to send
     * @param ansSize the expected length of the answer
     * @return the answer of the display
     * @throws ResourceException if the communication fails
     */
    public final byte[] read(long operationId, int operation, int ansSize) throws ResourceException {
        // The id is cut to a short and the operation goes out as a 4-byte int. For example,
        // read(0x15, reg, 1) asks operation 0x15 about reg and expects 1 answer byte.
        UserOperationPayload payload = new UserOperationPayload((short) operationId,operation,ansSize);
        return super.sendCommand(payload, null, true, false);
    }

    @Override
    public final byte[] read(Register<?> register, ProgressListener... progressListeners) throws ResourceException {
        // User operations are not read back; an empty buffer of the register size is returned
        return new byte[register.getSize()];
    }

    @Override
    public void write(Register<?> register, byte[] data) throws ResourceException {
        // Empty data sends the bare operation number, and in this branch the answer is not
        // checked.
        if (data.length == 0) {
            sendCommand(new UserOperationPayload(register.getNumber().intValue()),register.getReadTimeout());
            return;
        }
        // Non-empty data must match the register size exactly. It must also be a multiple of 4, or
        // the payload constructor rejects it.
        Verify.arrayLength("data", data, register.getSize(), IllegalArgumentException.class);
        byte[] answer = super.sendCommand(
                new UserOperationPayload(register.getNumber().intValue(), data), register.getReadTimeout());

        // Any returned bytes count as a failed write.
        if (0 != answer.length) {
            throw new ResourceException("Display returned " + StringHelper.toHexString(answer) + " when to writing to " + register + "!");
        }
    }
}
