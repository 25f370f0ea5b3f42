package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.logging.LogHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility class for id generation.
 */
public final class IdGenerator {

    /**
     * Private constructor.
     */
    private IdGenerator() {
        super();
    }

    /**
     * return a long id using the following idea:
     * <ul>
     * <li>use the lower 40 bits of the milliseconds since 1970 as the upper 40 bits of the long </li>.
     * <li>then use the last 8 bits of the ip address for uniquences in case that within some
     * milliseconds more than one id is generated.</li>
     * <li>Use the last 8 bits as counter, so that up to 255 ids can be generated per millisecond.
     * Then wait on millisecond</li>
     * </ul>
     * 
     * @return a new long Id
     */
    public static Long longId() {
        return longIdGenerator.generateId();
    }

    private static class LongIdGenerator {
        private final long ip;

        private int number;
        private long lastMilliseconds;

        public LongIdGenerator(final long theIp) {
            ip = theIp;
        }

        /**
         * Layout: time in bits 24-63, the ip byte in bits 8-15 and the counter in bits 0-7. Bits
         * 16-23 stay zero. For example, millisecond 1, ip byte 5 and counter 2 give 0x1000502.
         */
        public final synchronized long generateId() {
            // This must run before the clock is read, so a full counter waits for the next
            // millisecond. The method lock keeps other threads out during the wait.
            ensureUniqueID();
            long milliseconds = System.currentTimeMillis();
            long id = 0;
            // Only the low 40 bits of the time are kept, so the time part repeats after 2^40 ms,
            // about 34.8 years.
            id |= (milliseconds & 0xffffffffffL) << 24; // 40 bit time in bits 24-63
            id |= (ip & 0xffL) << 8; // 8 bit ip in bits 8-15
            id |= getNumber(milliseconds) & 0xffL; // 8 bit counter in bits 0-7
            // Stored after getNumber, which compares against the previous millisecond.
            lastMilliseconds = milliseconds;
            return id;
        }

        protected void ensureUniqueID() {
            boolean interrupted = false;
            // The counter runs from 0 to 255, giving 256 ids per millisecond. The wait ends once
            // the clock moves on.
            while (System.currentTimeMillis() == lastMilliseconds && number >= 0xff) {
                LogHelper.info(this,
                        "Already %s Id's generated for millisecond %s - Have to wait one millisecond", new Integer(0xff),
                        new Long(lastMilliseconds));
                try {
                    Thread.sleep(1);
                }
                catch (InterruptedException e) {
                    // The interrupt is remembered and restored after the loop, so the wait still
                    // completes and callers can still see the interrupt.
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        private int getNumber(final long milliseconds) {
            if (milliseconds > lastMilliseconds) {
                // A new millisecond restarts the counter at 0.
                number = 0;
            }
            else {
                assert lastMilliseconds == milliseconds : "this.lastMilliseconds=" + lastMilliseconds + " milliseconds="
                        + milliseconds;
                assert number < 0xff;
                number++;
            }
            return number;
        }
    }

    /**
     * Built once at class load, so the host address is read only at that time.
     */
    private static LongIdGenerator longIdGenerator = new LongIdGenerator(generateIpIdent());

    /**
     * Takes the ip address as an identification of the host and builds a long number by
     * concatenating each of the octets (8 bits) of the ip address.
     * 
     * @return the ip address as long.
     */
    protected static long generateIpIdent() {
        long ipIdent = 0;
        try {
            byte[] address = InetAddress.getLocalHost().getAddress();
            for (int i = address.length - 1; i >= 0; i--) {
                ipIdent |= (address[i] & 0xffL) << ((address.length - 1 - i) * 8);
            }
        }
        catch (UnknownHostException e) {
            // On failure the ident stays 0, and id generation still works.
            LogHelper.warn(IdGenerator.class, e,
                    "error the IP adresse of the host could not be determinated ");
        }
        return ipIdent;
    }

}
