/*
 * Walks every DDC setting the factory reports. For each one it rewrites the bus address, command
 * bytes and poll flag, leases a DDC channel, prints the EDID and clears the queue. It then writes
 * one 12-byte frame and five rounds of two 13-byte frames, spaced two seconds apart, each to
 * command address 0x21. A ResourceException on one setting is printed and the loop moves on; the
 * finally block releases the lease either way, and System.exit(0) ends the JVM.
 */
package com.garrolor.dt.comm.ddc.sample;

import com.garrolor.dt.comm.ddc.api.CommandBytes;
import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.factory.DDCSettingFactory;
import com.garrolor.dt.comm.manager.CommManager;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.resourceman.ResourceException;

public class DdcSampleApp {

    public static void main(final String[] args) throws ResourceException,
                                                        IllegalStateException,
                                                        InterruptedException {

        final CommManager commManager = CommManagerFactory.getCommManager();
        for (final DDCSetting ddcSetting : DDCSettingFactory.instance().getAllDDCSettings()) {

            System.out.println("Found DDCSetting: " + ddcSetting);

            // The setting object is changed in place before leaseComm receives it, so the lease is
            // made with the rewritten bus address, command bytes and poll flag.
            adaptDdcSettingForPixware(ddcSetting);

            // Leased without clearing: the queue is cleared inside the try below, so a monitor that
            // does not answer at the converter address gives the ResourceException message there.
            final DDC ddc = (DDC) commManager.leaseComm(ddcSetting, false);
            try {

                // The EDID is read before ddc.clear(), so a failing read here also lands in the
                // ResourceException handler below.
                final EDIData edidData = new EDIData(ddc.readEdid(DDC.DEFAULT_EDID_ADDRESS));
                System.out.println("EDID Data for Port " + ddc.getPortName() + " : " + edidData);

                // queue clear
                ddc.clear();


                System.out.println("enable serial interface");
                // Indices 4 and 10 are never assigned and keep Java's default array value of zero.
                final byte[] enableSerialCommand = new byte[12];
                enableSerialCommand[0] = (byte) 0xBE; // SRC/DST
                enableSerialCommand[1] = (byte) 0xEF; // PSEL
                enableSerialCommand[2] = (byte) 0x73; // Command (115)
                enableSerialCommand[3] =  (byte) 5; // Payload length


                enableSerialCommand[5] = (byte)  0x7A; // assumed sync sequence
                enableSerialCommand[6] = (byte) 0xC;
                enableSerialCommand[7] = (byte) 1;
                enableSerialCommand[8] = (byte) 0x44;
                enableSerialCommand[9] = (byte) 0x08;
                enableSerialCommand[11] = (byte) 0x01; // enable



                // 0x21 is the same value passed as the third byte of CommandBytes in
                // adaptDdcSettingForPixware.
                ddc.write((byte) 0x21, enableSerialCommand);


                // Five rounds of two writes, with a 2000 ms sleep after each write, keep every
                // setting busy for at least 20 seconds.
                for (int i = 0; i < 5; i++)  {

                    System.out.println("set backlight brightness to 100");
                    // A fresh frame is built in each round; indices 4, 10 and 12 are never
                    // assigned and stay zero.
                    final byte[] setPwmDataCommand = new byte[13];
                    setPwmDataCommand[0] = (byte) 0xBE; // SRC/DST
                    setPwmDataCommand[1] = (byte) 0xEF; // PSEL
                    setPwmDataCommand[2] = (byte) 0x73; // Command (115)
                    setPwmDataCommand[3] =  (byte) 6; // Payload length


                    setPwmDataCommand[5] = (byte)   0x2D; // assumed sync sequence
                    setPwmDataCommand[6] = (byte)  0x7A;
                    setPwmDataCommand[7] = 1; // PWM number
                    setPwmDataCommand[8] = (byte)  0xFE; // length

                    setPwmDataCommand[9] =  (byte)  5;  // frequency in kHz
                    setPwmDataCommand[11] =  (byte)  100;

                    ddc.write((byte) 0x21, setPwmDataCommand);

                    Thread.sleep(2000);

                    System.out.println("set backlight brightness to 200");

                    // Only bytes 6 and 11 change, so the second write resends the rest of the
                    // first frame unchanged; 200 does not fit a signed byte and is stored as -56,
                    // bit pattern 0xC8.
                    setPwmDataCommand[6] = (byte)  0x07;
                    setPwmDataCommand[11] =  (byte)  200;

                    ddc.write((byte) 0x21, setPwmDataCommand);

                    Thread.sleep(2000);


                }


            } catch (final ResourceException dve) {
                // Only ResourceException is caught; an InterruptedException from Thread.sleep
                // leaves main after the finally block has released the lease.
                System.err.println("ResourceException occured. May be we're talking to a wrong monitor: " + dve.getMessage());
            } finally {
                commManager.releaseComm(ddc);
            }
        }

        System.exit(0);
    }

    /**
     * Mutates the caller's setting object and returns nothing, so the changes stay on that object
     * after this returns.
     */
    protected static void adaptDdcSettingForPixware(final DDCSetting ddcSetting) {
        ddcSetting.setBusAddress((byte) 0x30);
        ddcSetting.setCommandBytes(new CommandBytes((byte) 0x22,
                                                    (byte) 0x20,
                                                    (byte) 0x21));
        ddcSetting.setPollCommandSupported(true);
    }
}
