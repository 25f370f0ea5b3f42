/*
 * Computes checksums over bytes with static methods only: a 16-bit table-driven CRC, an 8-bit
 * table-driven CRC, an additive 8-bit checksum, a masked byte sum and a 32-bit CRC whose table is
 * rebuilt on every call. Each 16-bit entry point for arrays, array pairs and buffer windows wraps
 * its input in one of the two private InputStream classes and passes it to calcCRC16(InputStream),
 * so all of them apply the same per-byte step. doCalcCRC16 repeats that step on a Word, so a
 * running CRC can be extended piece by piece. The three lookup tables are filled once by static
 * initializers and are only read after that; no other state is shared.
 */
package com.garrolor.dt.commons.math;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Class to calculate CRC-8 and CRC-16.
 */
public final class CRC {
    /**
     * Lookup table for the 8-bit CRC methods: indexed by (register XOR input byte) & 0xFF, it
     * gives the next register value directly. These three field declarations must stay above the
     * static blocks, because the blocks write into the arrays and Java rejects that use of a
     * static field before its declaration.
     */
    private static final byte[] CRC8_TABLE = new byte[256];
    /**
     * Works together with CRC_LOW_ARRAY in the 16-bit step: for index = (input ^ crc[0]) & 0xff,
     * the new crc[0] is crc[1] XOR this entry, and the new crc[1] is the CRC_LOW_ARRAY entry at
     * the same index.
     */
    private static final byte[] CRC_HIGH_ARRAY = new byte[256];
    /**
     * Supplies the whole new second register byte in the 16-bit step, with no XOR against the
     * previous register.
     */
    private static final byte[] CRC_LOW_ARRAY = new byte[256];

    static {
        // Only the entries assigned below are non-zero. Every index left out, including 0x00,
        // keeps the zero that new byte[256] put there, and the 16-bit step XORs in that zero for
        // such indices. The (byte) casts are needed for values of 0x80 and above because Java
        // bytes are signed, so 0xc1 is stored as -63.
        CRC_HIGH_ARRAY[0x01] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x02] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x03] = 0x40;
        CRC_HIGH_ARRAY[0x04] = 0x01;
        CRC_HIGH_ARRAY[0x05] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x06] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x07] = 0x41;
        CRC_HIGH_ARRAY[0x08] = 0x01;
        CRC_HIGH_ARRAY[0x09] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x0a] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x0b] = 0x41;
        CRC_HIGH_ARRAY[0x0d] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x0e] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x0f] = 0x40;
        CRC_HIGH_ARRAY[0x10] = 0x01;
        CRC_HIGH_ARRAY[0x11] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x12] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x13] = 0x41;
        CRC_HIGH_ARRAY[0x15] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x16] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x17] = 0x40;
        CRC_HIGH_ARRAY[0x19] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x1a] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x1b] = 0x40;
        CRC_HIGH_ARRAY[0x1c] = 0x01;
        CRC_HIGH_ARRAY[0x1d] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x1e] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x1f] = 0x41;
        CRC_HIGH_ARRAY[0x20] = 0x01;
        CRC_HIGH_ARRAY[0x21] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x22] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x23] = 0x41;
        CRC_HIGH_ARRAY[0x25] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x26] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x27] = 0x40;
        CRC_HIGH_ARRAY[0x29] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x2a] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x2b] = 0x40;
        CRC_HIGH_ARRAY[0x2c] = 0x01;
        CRC_HIGH_ARRAY[0x2d] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x2e] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x2f] = 0x41;
        CRC_HIGH_ARRAY[0x31] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x32] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x33] = 0x40;
        CRC_HIGH_ARRAY[0x34] = 0x01;
        CRC_HIGH_ARRAY[0x35] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x36] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x37] = 0x41;
        CRC_HIGH_ARRAY[0x38] = 0x01;
        CRC_HIGH_ARRAY[0x39] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x3a] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x3b] = 0x41;
        CRC_HIGH_ARRAY[0x3d] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x3e] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x3f] = 0x40;
        CRC_HIGH_ARRAY[0x40] = 0x01;
        CRC_HIGH_ARRAY[0x41] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x42] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x43] = 0x41;
        CRC_HIGH_ARRAY[0x45] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x46] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x47] = 0x40;
        CRC_HIGH_ARRAY[0x49] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x4a] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x4b] = 0x40;
        CRC_HIGH_ARRAY[0x4c] = 0x01;
        CRC_HIGH_ARRAY[0x4d] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x4e] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x4f] = 0x41;
        CRC_HIGH_ARRAY[0x51] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x52] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x53] = 0x40;
        CRC_HIGH_ARRAY[0x54] = 0x01;
        CRC_HIGH_ARRAY[0x55] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x56] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x57] = 0x41;
        CRC_HIGH_ARRAY[0x58] = 0x01;
        CRC_HIGH_ARRAY[0x59] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x5a] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x5b] = 0x41;
        CRC_HIGH_ARRAY[0x5d] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x5e] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x5f] = 0x40;
        CRC_HIGH_ARRAY[0x61] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x62] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x63] = 0x40;
        CRC_HIGH_ARRAY[0x64] = 0x01;
        CRC_HIGH_ARRAY[0x65] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x66] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x67] = 0x41;
        CRC_HIGH_ARRAY[0x68] = 0x01;
        CRC_HIGH_ARRAY[0x69] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x6a] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x6b] = 0x41;
        CRC_HIGH_ARRAY[0x6d] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x6e] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x6f] = 0x40;
        CRC_HIGH_ARRAY[0x70] = 0x01;
        CRC_HIGH_ARRAY[0x71] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x72] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x73] = 0x41;
        CRC_HIGH_ARRAY[0x75] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x76] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x77] = 0x40;
        CRC_HIGH_ARRAY[0x79] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x7a] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x7b] = 0x40;
        CRC_HIGH_ARRAY[0x7c] = 0x01;
        CRC_HIGH_ARRAY[0x7d] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x7e] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x7f] = 0x41;
        CRC_HIGH_ARRAY[0x80] = 0x01;
        CRC_HIGH_ARRAY[0x81] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x82] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x83] = 0x41;
        CRC_HIGH_ARRAY[0x85] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x86] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x87] = 0x40;
        CRC_HIGH_ARRAY[0x89] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x8a] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x8b] = 0x40;
        CRC_HIGH_ARRAY[0x8c] = 0x01;
        CRC_HIGH_ARRAY[0x8d] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x8e] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x8f] = 0x41;
        CRC_HIGH_ARRAY[0x91] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x92] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x93] = 0x40;
        CRC_HIGH_ARRAY[0x94] = 0x01;
        CRC_HIGH_ARRAY[0x95] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x96] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x97] = 0x41;
        CRC_HIGH_ARRAY[0x98] = 0x01;
        CRC_HIGH_ARRAY[0x99] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0x9a] = (byte) 0x80;
        CRC_HIGH_ARRAY[0x9b] = 0x41;
        CRC_HIGH_ARRAY[0x9d] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0x9e] = (byte) 0x81;
        CRC_HIGH_ARRAY[0x9f] = 0x40;
        CRC_HIGH_ARRAY[0xa1] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xa2] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xa3] = 0x40;
        CRC_HIGH_ARRAY[0xa4] = 0x01;
        CRC_HIGH_ARRAY[0xa5] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xa6] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xa7] = 0x41;
        CRC_HIGH_ARRAY[0xa8] = 0x01;
        CRC_HIGH_ARRAY[0xa9] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xaa] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xab] = 0x41;
        CRC_HIGH_ARRAY[0xad] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xae] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xaf] = 0x40;
        CRC_HIGH_ARRAY[0xb0] = 0x01;
        CRC_HIGH_ARRAY[0xb1] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xb2] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xb3] = 0x41;
        CRC_HIGH_ARRAY[0xb5] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xb6] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xb7] = 0x40;
        CRC_HIGH_ARRAY[0xb9] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xba] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xbb] = 0x40;
        CRC_HIGH_ARRAY[0xbc] = 0x01;
        CRC_HIGH_ARRAY[0xbd] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xbe] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xbf] = 0x41;
        CRC_HIGH_ARRAY[0xc1] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xc2] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xc3] = 0x40;
        CRC_HIGH_ARRAY[0xc4] = 0x01;
        CRC_HIGH_ARRAY[0xc5] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xc6] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xc7] = 0x41;
        CRC_HIGH_ARRAY[0xc8] = 0x01;
        CRC_HIGH_ARRAY[0xc9] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xca] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xcb] = 0x41;
        CRC_HIGH_ARRAY[0xcd] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xce] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xcf] = 0x40;
        CRC_HIGH_ARRAY[0xd0] = 0x01;
        CRC_HIGH_ARRAY[0xd1] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xd2] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xd3] = 0x41;
        CRC_HIGH_ARRAY[0xd5] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xd6] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xd7] = 0x40;
        CRC_HIGH_ARRAY[0xd9] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xda] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xdb] = 0x40;
        CRC_HIGH_ARRAY[0xdc] = 0x01;
        CRC_HIGH_ARRAY[0xdd] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xde] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xdf] = 0x41;
        CRC_HIGH_ARRAY[0xe0] = 0x01;
        CRC_HIGH_ARRAY[0xe1] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xe2] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xe3] = 0x41;
        CRC_HIGH_ARRAY[0xe5] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xe6] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xe7] = 0x40;
        CRC_HIGH_ARRAY[0xe9] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xea] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xeb] = 0x40;
        CRC_HIGH_ARRAY[0xec] = 0x01;
        CRC_HIGH_ARRAY[0xed] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xee] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xef] = 0x41;
        CRC_HIGH_ARRAY[0xf1] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xf2] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xf3] = 0x40;
        CRC_HIGH_ARRAY[0xf4] = 0x01;
        CRC_HIGH_ARRAY[0xf5] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xf6] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xf7] = 0x41;
        CRC_HIGH_ARRAY[0xf8] = 0x01;
        CRC_HIGH_ARRAY[0xf9] = (byte) 0xc0;
        CRC_HIGH_ARRAY[0xfa] = (byte) 0x80;
        CRC_HIGH_ARRAY[0xfb] = 0x41;
        CRC_HIGH_ARRAY[0xfd] = (byte) 0xc1;
        CRC_HIGH_ARRAY[0xfe] = (byte) 0x81;
        CRC_HIGH_ARRAY[0xff] = 0x40;
    }

    static {
        // Filled the same way as the table above: index 0x00 is never assigned and stays zero, and
        // values from 0x80 up need a (byte) cast to fit the signed type.
        CRC_LOW_ARRAY[0x01] = (byte) 0xc0;
        CRC_LOW_ARRAY[0x02] = (byte) 0xc1;
        CRC_LOW_ARRAY[0x03] = 0x01;
        CRC_LOW_ARRAY[0x04] = (byte) 0xc3;
        CRC_LOW_ARRAY[0x05] = 0x03;
        CRC_LOW_ARRAY[0x06] = 0x02;
        CRC_LOW_ARRAY[0x07] = (byte) 0xc2;
        CRC_LOW_ARRAY[0x08] = (byte) 0xc6;
        CRC_LOW_ARRAY[0x09] = 0x06;
        CRC_LOW_ARRAY[0x0a] = 0x07;
        CRC_LOW_ARRAY[0x0b] = (byte) 0xc7;
        CRC_LOW_ARRAY[0x0c] = 0x05;
        CRC_LOW_ARRAY[0x0d] = (byte) 0xc5;
        CRC_LOW_ARRAY[0x0e] = (byte) 0xc4;
        CRC_LOW_ARRAY[0x0f] = 0x04;
        CRC_LOW_ARRAY[0x10] = (byte) 0xcc;
        CRC_LOW_ARRAY[0x11] = 0x0c;
        CRC_LOW_ARRAY[0x12] = 0x0d;
        CRC_LOW_ARRAY[0x13] = (byte) 0xcd;
        CRC_LOW_ARRAY[0x14] = 0x0f;
        CRC_LOW_ARRAY[0x15] = (byte) 0xcf;
        CRC_LOW_ARRAY[0x16] = (byte) 0xce;
        CRC_LOW_ARRAY[0x17] = 0x0e;
        CRC_LOW_ARRAY[0x18] = 0x0a;
        CRC_LOW_ARRAY[0x19] = (byte) 0xca;
        CRC_LOW_ARRAY[0x1a] = (byte) 0xcb;
        CRC_LOW_ARRAY[0x1b] = 0x0b;
        CRC_LOW_ARRAY[0x1c] = (byte) 0xc9;
        CRC_LOW_ARRAY[0x1d] = 0x09;
        CRC_LOW_ARRAY[0x1e] = 0x08;
        CRC_LOW_ARRAY[0x1f] = (byte) 0xc8;
        CRC_LOW_ARRAY[0x20] = (byte) 0xd8;
        CRC_LOW_ARRAY[0x21] = 0x18;
        CRC_LOW_ARRAY[0x22] = 0x19;
        CRC_LOW_ARRAY[0x23] = (byte) 0xd9;
        CRC_LOW_ARRAY[0x24] = 0x1b;
        CRC_LOW_ARRAY[0x25] = (byte) 0xdb;
        CRC_LOW_ARRAY[0x26] = (byte) 0xda;
        CRC_LOW_ARRAY[0x27] = 0x1a;
        CRC_LOW_ARRAY[0x28] = 0x1e;
        CRC_LOW_ARRAY[0x29] = (byte) 0xde;
        CRC_LOW_ARRAY[0x2a] = (byte) 0xdf;
        CRC_LOW_ARRAY[0x2b] = 0x1f;
        CRC_LOW_ARRAY[0x2c] = (byte) 0xdd;
        CRC_LOW_ARRAY[0x2d] = 0x1d;
        CRC_LOW_ARRAY[0x2e] = 0x1c;
        CRC_LOW_ARRAY[0x2f] = (byte) 0xdc;
        CRC_LOW_ARRAY[0x30] = 0x14;
        CRC_LOW_ARRAY[0x31] = (byte) 0xd4;
        CRC_LOW_ARRAY[0x32] = (byte) 0xd5;
        CRC_LOW_ARRAY[0x33] = 0x15;
        CRC_LOW_ARRAY[0x34] = (byte) 0xd7;
        CRC_LOW_ARRAY[0x35] = 0x17;
        CRC_LOW_ARRAY[0x36] = 0x16;
        CRC_LOW_ARRAY[0x37] = (byte) 0xd6;
        CRC_LOW_ARRAY[0x38] = (byte) 0xd2;
        CRC_LOW_ARRAY[0x39] = 0x12;
        CRC_LOW_ARRAY[0x3a] = 0x13;
        CRC_LOW_ARRAY[0x3b] = (byte) 0xd3;
        CRC_LOW_ARRAY[0x3c] = 0x11;
        CRC_LOW_ARRAY[0x3d] = (byte) 0xd1;
        CRC_LOW_ARRAY[0x3e] = (byte) 0xd0;
        CRC_LOW_ARRAY[0x3f] = 0x10;
        CRC_LOW_ARRAY[0x40] = (byte) 0xf0;
        CRC_LOW_ARRAY[0x41] = 0x30;
        CRC_LOW_ARRAY[0x42] = 0x31;
        CRC_LOW_ARRAY[0x43] = (byte) 0xf1;
        CRC_LOW_ARRAY[0x44] = 0x33;
        CRC_LOW_ARRAY[0x45] = (byte) 0xf3;
        CRC_LOW_ARRAY[0x46] = (byte) 0xf2;
        CRC_LOW_ARRAY[0x47] = 0x32;
        CRC_LOW_ARRAY[0x48] = 0x36;
        CRC_LOW_ARRAY[0x49] = (byte) 0xf6;
        CRC_LOW_ARRAY[0x4a] = (byte) 0xf7;
        CRC_LOW_ARRAY[0x4b] = 0x37;
        CRC_LOW_ARRAY[0x4c] = (byte) 0xf5;
        CRC_LOW_ARRAY[0x4d] = 0x35;
        CRC_LOW_ARRAY[0x4e] = 0x34;
        CRC_LOW_ARRAY[0x4f] = (byte) 0xf4;
        CRC_LOW_ARRAY[0x50] = 0x3c;
        CRC_LOW_ARRAY[0x51] = (byte) 0xfc;
        CRC_LOW_ARRAY[0x52] = (byte) 0xfd;
        CRC_LOW_ARRAY[0x53] = 0x3d;
        CRC_LOW_ARRAY[0x54] = (byte) 0xff;
        CRC_LOW_ARRAY[0x55] = 0x3f;
        CRC_LOW_ARRAY[0x56] = 0x3e;
        CRC_LOW_ARRAY[0x57] = (byte) 0xfe;
        CRC_LOW_ARRAY[0x58] = (byte) 0xfa;
        CRC_LOW_ARRAY[0x59] = 0x3a;
        CRC_LOW_ARRAY[0x5a] = 0x3b;
        CRC_LOW_ARRAY[0x5b] = (byte) 0xfb;
        CRC_LOW_ARRAY[0x5c] = 0x39;
        CRC_LOW_ARRAY[0x5d] = (byte) 0xf9;
        CRC_LOW_ARRAY[0x5e] = (byte) 0xf8;
        CRC_LOW_ARRAY[0x5f] = 0x38;
        CRC_LOW_ARRAY[0x60] = 0x28;
        CRC_LOW_ARRAY[0x61] = (byte) 0xe8;
        CRC_LOW_ARRAY[0x62] = (byte) 0xe9;
        CRC_LOW_ARRAY[0x63] = 0x29;
        CRC_LOW_ARRAY[0x64] = (byte) 0xeb;
        CRC_LOW_ARRAY[0x65] = 0x2b;
        CRC_LOW_ARRAY[0x66] = 0x2a;
        CRC_LOW_ARRAY[0x67] = (byte) 0xea;
        CRC_LOW_ARRAY[0x68] = (byte) 0xee;
        CRC_LOW_ARRAY[0x69] = 0x2e;
        CRC_LOW_ARRAY[0x6a] = 0x2f;
        CRC_LOW_ARRAY[0x6b] = (byte) 0xef;
        CRC_LOW_ARRAY[0x6c] = 0x2d;
        CRC_LOW_ARRAY[0x6d] = (byte) 0xed;
        CRC_LOW_ARRAY[0x6e] = (byte) 0xec;
        CRC_LOW_ARRAY[0x6f] = 0x2c;
        CRC_LOW_ARRAY[0x70] = (byte) 0xe4;
        CRC_LOW_ARRAY[0x71] = 0x24;
        CRC_LOW_ARRAY[0x72] = 0x25;
        CRC_LOW_ARRAY[0x73] = (byte) 0xe5;
        CRC_LOW_ARRAY[0x74] = 0x27;
        CRC_LOW_ARRAY[0x75] = (byte) 0xe7;
        CRC_LOW_ARRAY[0x76] = (byte) 0xe6;
        CRC_LOW_ARRAY[0x77] = 0x26;
        CRC_LOW_ARRAY[0x78] = 0x22;
        CRC_LOW_ARRAY[0x79] = (byte) 0xe2;
        CRC_LOW_ARRAY[0x7a] = (byte) 0xe3;
        CRC_LOW_ARRAY[0x7b] = 0x23;
        CRC_LOW_ARRAY[0x7c] = (byte) 0xe1;
        CRC_LOW_ARRAY[0x7d] = 0x21;
        CRC_LOW_ARRAY[0x7e] = 0x20;
        CRC_LOW_ARRAY[0x7f] = (byte) 0xe0;
        CRC_LOW_ARRAY[0x80] = (byte) 0xa0;
        CRC_LOW_ARRAY[0x81] = 0x60;
        CRC_LOW_ARRAY[0x82] = 0x61;
        CRC_LOW_ARRAY[0x83] = (byte) 0xa1;
        CRC_LOW_ARRAY[0x84] = 0x63;
        CRC_LOW_ARRAY[0x85] = (byte) 0xa3;
        CRC_LOW_ARRAY[0x86] = (byte) 0xa2;
        CRC_LOW_ARRAY[0x87] = 0x62;
        CRC_LOW_ARRAY[0x88] = 0x66;
        CRC_LOW_ARRAY[0x89] = (byte) 0xa6;
        CRC_LOW_ARRAY[0x8a] = (byte) 0xa7;
        CRC_LOW_ARRAY[0x8b] = 0x67;
        CRC_LOW_ARRAY[0x8c] = (byte) 0xa5;
        CRC_LOW_ARRAY[0x8d] = 0x65;
        CRC_LOW_ARRAY[0x8e] = 0x64;
        CRC_LOW_ARRAY[0x8f] = (byte) 0xa4;
        CRC_LOW_ARRAY[0x90] = 0x6c;
        CRC_LOW_ARRAY[0x91] = (byte) 0xac;
        CRC_LOW_ARRAY[0x92] = (byte) 0xad;
        CRC_LOW_ARRAY[0x93] = 0x6d;
        CRC_LOW_ARRAY[0x94] = (byte) 0xaf;
        CRC_LOW_ARRAY[0x95] = 0x6f;
        CRC_LOW_ARRAY[0x96] = 0x6e;
        CRC_LOW_ARRAY[0x97] = (byte) 0xae;
        CRC_LOW_ARRAY[0x98] = (byte) 0xaa;
        CRC_LOW_ARRAY[0x99] = 0x6a;
        CRC_LOW_ARRAY[0x9a] = 0x6b;
        CRC_LOW_ARRAY[0x9b] = (byte) 0xab;
        CRC_LOW_ARRAY[0x9c] = 0x69;
        CRC_LOW_ARRAY[0x9d] = (byte) 0xa9;
        CRC_LOW_ARRAY[0x9e] = (byte) 0xa8;
        CRC_LOW_ARRAY[0x9f] = 0x68;
        CRC_LOW_ARRAY[0xa0] = 0x78;
        CRC_LOW_ARRAY[0xa1] = (byte) 0xb8;
        CRC_LOW_ARRAY[0xa2] = (byte) 0xb9;
        CRC_LOW_ARRAY[0xa3] = 0x79;
        CRC_LOW_ARRAY[0xa4] = (byte) 0xbb;
        CRC_LOW_ARRAY[0xa5] = 0x7b;
        CRC_LOW_ARRAY[0xa6] = 0x7a;
        CRC_LOW_ARRAY[0xa7] = (byte) 0xba;
        CRC_LOW_ARRAY[0xa8] = (byte) 0xbe;
        CRC_LOW_ARRAY[0xa9] = 0x7e;
        CRC_LOW_ARRAY[0xaa] = 0x7f;
        CRC_LOW_ARRAY[0xab] = (byte) 0xbf;
        CRC_LOW_ARRAY[0xac] = 0x7d;
        CRC_LOW_ARRAY[0xad] = (byte) 0xbd;
        CRC_LOW_ARRAY[0xae] = (byte) 0xbc;
        CRC_LOW_ARRAY[0xaf] = 0x7c;
        CRC_LOW_ARRAY[0xb0] = (byte) 0xb4;
        CRC_LOW_ARRAY[0xb1] = 0x74;
        CRC_LOW_ARRAY[0xb2] = 0x75;
        CRC_LOW_ARRAY[0xb3] = (byte) 0xb5;
        CRC_LOW_ARRAY[0xb4] = 0x77;
        CRC_LOW_ARRAY[0xb5] = (byte) 0xb7;
        CRC_LOW_ARRAY[0xb6] = (byte) 0xb6;
        CRC_LOW_ARRAY[0xb7] = 0x76;
        CRC_LOW_ARRAY[0xb8] = 0x72;
        CRC_LOW_ARRAY[0xb9] = (byte) 0xb2;
        CRC_LOW_ARRAY[0xba] = (byte) 0xb3;
        CRC_LOW_ARRAY[0xbb] = 0x73;
        CRC_LOW_ARRAY[0xbc] = (byte) 0xb1;
        CRC_LOW_ARRAY[0xbd] = 0x71;
        CRC_LOW_ARRAY[0xbe] = 0x70;
        CRC_LOW_ARRAY[0xbf] = (byte) 0xb0;
        CRC_LOW_ARRAY[0xc0] = 0x50;
        CRC_LOW_ARRAY[0xc1] = (byte) 0x90;
        CRC_LOW_ARRAY[0xc2] = (byte) 0x91;
        CRC_LOW_ARRAY[0xc3] = 0x51;
        CRC_LOW_ARRAY[0xc4] = (byte) 0x93;
        CRC_LOW_ARRAY[0xc5] = 0x53;
        CRC_LOW_ARRAY[0xc6] = 0x52;
        CRC_LOW_ARRAY[0xc7] = (byte) 0x92;
        CRC_LOW_ARRAY[0xc8] = (byte) 0x96;
        CRC_LOW_ARRAY[0xc9] = 0x56;
        CRC_LOW_ARRAY[0xca] = 0x57;
        CRC_LOW_ARRAY[0xcb] = (byte) 0x97;
        CRC_LOW_ARRAY[0xcc] = 0x55;
        CRC_LOW_ARRAY[0xcd] = (byte) 0x95;
        CRC_LOW_ARRAY[0xce] = (byte) 0x94;
        CRC_LOW_ARRAY[0xcf] = 0x54;
        CRC_LOW_ARRAY[0xd0] = (byte) 0x9c;
        CRC_LOW_ARRAY[0xd1] = 0x5c;
        CRC_LOW_ARRAY[0xd2] = 0x5d;
        CRC_LOW_ARRAY[0xd3] = (byte) 0x9d;
        CRC_LOW_ARRAY[0xd4] = 0x5f;
        CRC_LOW_ARRAY[0xd5] = (byte) 0x9f;
        CRC_LOW_ARRAY[0xd6] = (byte) 0x9e;
        CRC_LOW_ARRAY[0xd7] = 0x5e;
        CRC_LOW_ARRAY[0xd8] = 0x5a;
        CRC_LOW_ARRAY[0xd9] = (byte) 0x9a;
        CRC_LOW_ARRAY[0xda] = (byte) 0x9b;
        CRC_LOW_ARRAY[0xdb] = 0x5b;
        CRC_LOW_ARRAY[0xdc] = (byte) 0x99;
        CRC_LOW_ARRAY[0xdd] = 0x59;
        CRC_LOW_ARRAY[0xde] = 0x58;
        CRC_LOW_ARRAY[0xdf] = (byte) 0x98;
        CRC_LOW_ARRAY[0xe0] = (byte) 0x88;
        CRC_LOW_ARRAY[0xe1] = 0x48;
        CRC_LOW_ARRAY[0xe2] = 0x49;
        CRC_LOW_ARRAY[0xe3] = (byte) 0x89;
        CRC_LOW_ARRAY[0xe4] = 0x4b;
        CRC_LOW_ARRAY[0xe5] = (byte) 0x8b;
        CRC_LOW_ARRAY[0xe6] = (byte) 0x8a;
        CRC_LOW_ARRAY[0xe7] = 0x4a;
        CRC_LOW_ARRAY[0xe8] = 0x4e;
        CRC_LOW_ARRAY[0xe9] = (byte) 0x8e;
        CRC_LOW_ARRAY[0xea] = (byte) 0x8f;
        CRC_LOW_ARRAY[0xeb] = 0x4f;
        CRC_LOW_ARRAY[0xec] = (byte) 0x8d;
        CRC_LOW_ARRAY[0xed] = 0x4d;
        CRC_LOW_ARRAY[0xee] = 0x4c;
        CRC_LOW_ARRAY[0xef] = (byte) 0x8c;
        CRC_LOW_ARRAY[0xf0] = 0x44;
        CRC_LOW_ARRAY[0xf1] = (byte) 0x84;
        CRC_LOW_ARRAY[0xf2] = (byte) 0x85;
        CRC_LOW_ARRAY[0xf3] = 0x45;
        CRC_LOW_ARRAY[0xf4] = (byte) 0x87;
        CRC_LOW_ARRAY[0xf5] = 0x47;
        CRC_LOW_ARRAY[0xf6] = 0x46;
        CRC_LOW_ARRAY[0xf7] = (byte) 0x86;
        CRC_LOW_ARRAY[0xf8] = (byte) 0x82;
        CRC_LOW_ARRAY[0xf9] = 0x42;
        CRC_LOW_ARRAY[0xfa] = 0x43;
        CRC_LOW_ARRAY[0xfb] = (byte) 0x83;
        CRC_LOW_ARRAY[0xfc] = 0x41;
        CRC_LOW_ARRAY[0xfd] = (byte) 0x81;
        CRC_LOW_ARRAY[0xfe] = (byte) 0x80;
        CRC_LOW_ARRAY[0xff] = 0x40;
    }

    static {
        /* polynomial 0x07 : x8 + x2 + x + 1 */
        CRC8_TABLE[0x01] = 0x07;
        CRC8_TABLE[0x02] = 0x0e;
        CRC8_TABLE[0x03] = 0x09;
        CRC8_TABLE[0x04] = 0x1c;
        CRC8_TABLE[0x05] = 0x1b;
        CRC8_TABLE[0x06] = 0x12;
        CRC8_TABLE[0x07] = 0x15;
        CRC8_TABLE[0x08] = 0x38;
        CRC8_TABLE[0x09] = 0x3F;
        CRC8_TABLE[0x0A] = 0x36;
        CRC8_TABLE[0x0B] = 0x31;
        CRC8_TABLE[0x0C] = 0x24;
        CRC8_TABLE[0x0D] = 0x23;
        CRC8_TABLE[0x0E] = 0x2A;
        CRC8_TABLE[0x0F] = 0x2D;
        CRC8_TABLE[0x10] = 0x70;
        CRC8_TABLE[0x11] = 0x77;
        CRC8_TABLE[0x12] = 0x7E;
        CRC8_TABLE[0x13] = 0x79;
        CRC8_TABLE[0x14] = 0x6C;
        CRC8_TABLE[0x15] = 0x6B;
        CRC8_TABLE[0x16] = 0x62;
        CRC8_TABLE[0x17] = 0x65;
        CRC8_TABLE[0x18] = 0x48;
        CRC8_TABLE[0x19] = 0x4F;
        CRC8_TABLE[0x1A] = 0x46;
        CRC8_TABLE[0x1B] = 0x41;
        CRC8_TABLE[0x1C] = 0x54;
        CRC8_TABLE[0x1D] = 0x53;
        CRC8_TABLE[0x1E] = 0x5A;
        CRC8_TABLE[0x1F] = 0x5D;
        CRC8_TABLE[0x20] = (byte) 0xE0;
        CRC8_TABLE[0x21] = (byte) 0xE7;
        CRC8_TABLE[0x22] = (byte) 0xEE;
        CRC8_TABLE[0x23] = (byte) 0xE9;
        CRC8_TABLE[0x24] = (byte) 0xFC;
        CRC8_TABLE[0x25] = (byte) 0xFB;
        CRC8_TABLE[0x26] = (byte) 0xF2;
        CRC8_TABLE[0x27] = (byte) 0xF5;
        CRC8_TABLE[0x28] = (byte) 0xD8;
        CRC8_TABLE[0x29] = (byte) 0xDF;
        CRC8_TABLE[0x2A] = (byte) 0xD6;
        CRC8_TABLE[0x2B] = (byte) 0xD1;
        CRC8_TABLE[0x2C] = (byte) 0xC4;
        CRC8_TABLE[0x2D] = (byte) 0xC3;
        CRC8_TABLE[0x2E] = (byte) 0xCA;
        CRC8_TABLE[0x2F] = (byte) 0xCD;
        CRC8_TABLE[0x30] = (byte) 0x90;
        CRC8_TABLE[0x31] = (byte) 0x97;
        CRC8_TABLE[0x32] = (byte) 0x9E;
        CRC8_TABLE[0x33] = (byte) 0x99;
        CRC8_TABLE[0x34] = (byte) 0x8C;
        CRC8_TABLE[0x35] = (byte) 0x8B;
        CRC8_TABLE[0x36] = (byte) 0x82;
        CRC8_TABLE[0x37] = (byte) 0x85;
        CRC8_TABLE[0x38] = (byte) 0xA8;
        CRC8_TABLE[0x39] = (byte) 0xAF;
        CRC8_TABLE[0x3A] = (byte) 0xA6;
        CRC8_TABLE[0x3B] = (byte) 0xA1;
        CRC8_TABLE[0x3C] = (byte) 0xB4;
        CRC8_TABLE[0x3D] = (byte) 0xB3;
        CRC8_TABLE[0x3E] = (byte) 0xBA;
        CRC8_TABLE[0x3F] = (byte) 0xBD;
        CRC8_TABLE[0x40] = (byte) 0xC7;
        CRC8_TABLE[0x41] = (byte) 0xC0;
        CRC8_TABLE[0x42] = (byte) 0xC9;
        CRC8_TABLE[0x43] = (byte) 0xCE;
        CRC8_TABLE[0x44] = (byte) 0xDB;
        CRC8_TABLE[0x45] = (byte) 0xDC;
        CRC8_TABLE[0x46] = (byte) 0xD5;
        CRC8_TABLE[0x47] = (byte) 0xD2;
        CRC8_TABLE[0x48] = (byte) 0xFF;
        CRC8_TABLE[0x49] = (byte) 0xF8;
        CRC8_TABLE[0x4A] = (byte) 0xF1;
        CRC8_TABLE[0x4B] = (byte) 0xF6;
        CRC8_TABLE[0x4C] = (byte) 0xE3;
        CRC8_TABLE[0x4D] = (byte) 0xE4;
        CRC8_TABLE[0x4E] = (byte) 0xED;
        CRC8_TABLE[0x4F] = (byte) 0xEA;
        CRC8_TABLE[0x50] = (byte) 0xB7;
        CRC8_TABLE[0x51] = (byte) 0xB0;
        CRC8_TABLE[0x52] = (byte) 0xB9;
        CRC8_TABLE[0x53] = (byte) 0xBE;
        CRC8_TABLE[0x54] = (byte) 0xAB;
        CRC8_TABLE[0x55] = (byte) 0xAC;
        CRC8_TABLE[0x56] = (byte) 0xA5;
        CRC8_TABLE[0x57] = (byte) 0xA2;
        CRC8_TABLE[0x58] = (byte) 0x8F;
        CRC8_TABLE[0x59] = (byte) 0x88;
        CRC8_TABLE[0x5A] = (byte) 0x81;
        CRC8_TABLE[0x5B] = (byte) 0x86;
        CRC8_TABLE[0x5C] = (byte) 0x93;
        CRC8_TABLE[0x5D] = (byte) 0x94;
        CRC8_TABLE[0x5E] = (byte) 0x9D;
        CRC8_TABLE[0x5F] = (byte) 0x9A;
        CRC8_TABLE[0x60] = 0x27;
        CRC8_TABLE[0x61] = 0x20;
        CRC8_TABLE[0x62] = 0x29;
        CRC8_TABLE[0x63] = 0x2E;
        CRC8_TABLE[0x64] = 0x3B;
        CRC8_TABLE[0x65] = 0x3C;
        CRC8_TABLE[0x66] = 0x35;
        CRC8_TABLE[0x67] = 0x32;
        CRC8_TABLE[0x68] = 0x1F;
        CRC8_TABLE[0x69] = 0x18;
        CRC8_TABLE[0x6A] = 0x11;
        CRC8_TABLE[0x6B] = 0x16;
        CRC8_TABLE[0x6C] = 0x03;
        CRC8_TABLE[0x6D] = 0x04;
        CRC8_TABLE[0x6E] = 0x0D;
        CRC8_TABLE[0x6F] = 0x0A;
        CRC8_TABLE[0x70] = 0x57;
        CRC8_TABLE[0x71] = 0x50;
        CRC8_TABLE[0x72] = 0x59;
        CRC8_TABLE[0x73] = 0x5E;
        CRC8_TABLE[0x74] = 0x4B;
        CRC8_TABLE[0x75] = 0x4C;
        CRC8_TABLE[0x76] = 0x45;
        CRC8_TABLE[0x77] = 0x42;
        CRC8_TABLE[0x78] = 0x6F;
        CRC8_TABLE[0x79] = 0x68;
        CRC8_TABLE[0x7A] = 0x61;
        CRC8_TABLE[0x7B] = 0x66;
        CRC8_TABLE[0x7C] = 0x73;
        CRC8_TABLE[0x7D] = 0x74;
        CRC8_TABLE[0x7E] = 0x7D;
        CRC8_TABLE[0x7F] = 0x7A;
        CRC8_TABLE[0x80] = (byte) 0x89;
        CRC8_TABLE[0x81] = (byte) 0x8E;
        CRC8_TABLE[0x82] = (byte) 0x87;
        CRC8_TABLE[0x83] = (byte) 0x80;
        CRC8_TABLE[0x84] = (byte) 0x95;
        CRC8_TABLE[0x85] = (byte) 0x92;
        CRC8_TABLE[0x86] = (byte) 0x9B;
        CRC8_TABLE[0x87] = (byte) 0x9C;
        CRC8_TABLE[0x88] = (byte) 0xB1;
        CRC8_TABLE[0x89] = (byte) 0xB6;
        CRC8_TABLE[0x8A] = (byte) 0xBF;
        CRC8_TABLE[0x8B] = (byte) 0xB8;
        CRC8_TABLE[0x8C] = (byte) 0xAD;
        CRC8_TABLE[0x8D] = (byte) 0xAA;
        CRC8_TABLE[0x8E] = (byte) 0xA3;
        CRC8_TABLE[0x8F] = (byte) 0xA4;
        CRC8_TABLE[0x90] = (byte) 0xF9;
        CRC8_TABLE[0x91] = (byte) 0xFE;
        CRC8_TABLE[0x92] = (byte) 0xF7;
        CRC8_TABLE[0x93] = (byte) 0xF0;
        CRC8_TABLE[0x94] = (byte) 0xE5;
        CRC8_TABLE[0x95] = (byte) 0xE2;
        CRC8_TABLE[0x96] = (byte) 0xEB;
        CRC8_TABLE[0x97] = (byte) 0xEC;
        CRC8_TABLE[0x98] = (byte) 0xC1;
        CRC8_TABLE[0x99] = (byte) 0xC6;
        CRC8_TABLE[0x9A] = (byte) 0xCF;
        CRC8_TABLE[0x9B] = (byte) 0xC8;
        CRC8_TABLE[0x9C] = (byte) 0xDD;
        CRC8_TABLE[0x9D] = (byte) 0xDA;
        CRC8_TABLE[0x9E] = (byte) 0xD3;
        CRC8_TABLE[0x9F] = (byte) 0xD4;
        CRC8_TABLE[0xA0] = 0x69;
        CRC8_TABLE[0xA1] = 0x6E;
        CRC8_TABLE[0xA2] = 0x67;
        CRC8_TABLE[0xA3] = 0x60;
        CRC8_TABLE[0xA4] = 0x75;
        CRC8_TABLE[0xA5] = 0x72;
        CRC8_TABLE[0xA6] = 0x7B;
        CRC8_TABLE[0xA7] = 0x7C;
        CRC8_TABLE[0xA8] = 0x51;
        CRC8_TABLE[0xA9] = 0x56;
        CRC8_TABLE[0xAA] = 0x5F;
        CRC8_TABLE[0xAB] = 0x58;
        CRC8_TABLE[0xAC] = 0x4D;
        CRC8_TABLE[0xAD] = 0x4A;
        CRC8_TABLE[0xAE] = 0x43;
        CRC8_TABLE[0xAF] = 0x44;
        CRC8_TABLE[0xB0] = 0x19;
        CRC8_TABLE[0xB1] = 0x1E;
        CRC8_TABLE[0xB2] = 0x17;
        CRC8_TABLE[0xB3] = 0x10;
        CRC8_TABLE[0xB4] = 0x05;
        CRC8_TABLE[0xB5] = 0x02;
        CRC8_TABLE[0xB6] = 0x0B;
        CRC8_TABLE[0xB7] = 0x0C;
        CRC8_TABLE[0xB8] = 0x21;
        CRC8_TABLE[0xB9] = 0x26;
        CRC8_TABLE[0xBA] = 0x2F;
        CRC8_TABLE[0xBB] = 0x28;
        CRC8_TABLE[0xBC] = 0x3D;
        CRC8_TABLE[0xBD] = 0x3A;
        CRC8_TABLE[0xBE] = 0x33;
        CRC8_TABLE[0xBF] = 0x34;
        CRC8_TABLE[0xC0] = 0x4E;
        CRC8_TABLE[0xC1] = 0x49;
        CRC8_TABLE[0xC2] = 0x40;
        CRC8_TABLE[0xC3] = 0x47;
        CRC8_TABLE[0xC4] = 0x52;
        CRC8_TABLE[0xC5] = 0x55;
        CRC8_TABLE[0xC6] = 0x5C;
        CRC8_TABLE[0xC7] = 0x5B;
        CRC8_TABLE[0xC8] = 0x76;
        CRC8_TABLE[0xC9] = 0x71;
        CRC8_TABLE[0xCA] = 0x78;
        CRC8_TABLE[0xCB] = 0x7F;
        CRC8_TABLE[0xCC] = 0x6A;
        CRC8_TABLE[0xCD] = 0x6D;
        CRC8_TABLE[0xCE] = 0x64;
        CRC8_TABLE[0xCF] = 0x63;
        CRC8_TABLE[0xD0] = 0x3E;
        CRC8_TABLE[0xD1] = 0x39;
        CRC8_TABLE[0xD2] = 0x30;
        CRC8_TABLE[0xD3] = 0x37;
        CRC8_TABLE[0xD4] = 0x22;
        CRC8_TABLE[0xD5] = 0x25;
        CRC8_TABLE[0xD6] = 0x2C;
        CRC8_TABLE[0xD7] = 0x2B;
        CRC8_TABLE[0xD8] = 0x06;
        CRC8_TABLE[0xD9] = 0x01;
        CRC8_TABLE[0xDA] = 0x08;
        CRC8_TABLE[0xDB] = 0x0F;
        CRC8_TABLE[0xDC] = 0x1A;
        CRC8_TABLE[0xDD] = 0x1D;
        CRC8_TABLE[0xDE] = 0x14;
        CRC8_TABLE[0xDF] = 0x13;
        CRC8_TABLE[0xE0] = (byte) 0xAE;
        CRC8_TABLE[0xE1] = (byte) 0xA9;
        CRC8_TABLE[0xE2] = (byte) 0xA0;
        CRC8_TABLE[0xE3] = (byte) 0xA7;
        CRC8_TABLE[0xE4] = (byte) 0xB2;
        CRC8_TABLE[0xE5] = (byte) 0xB5;
        CRC8_TABLE[0xE6] = (byte) 0xBC;
        CRC8_TABLE[0xE7] = (byte) 0xBB;
        CRC8_TABLE[0xE8] = (byte) 0x96;
        CRC8_TABLE[0xE9] = (byte) 0x91;
        CRC8_TABLE[0xEA] = (byte) 0x98;
        CRC8_TABLE[0xEB] = (byte) 0x9F;
        CRC8_TABLE[0xEC] = (byte) 0x8A;
        CRC8_TABLE[0xED] = (byte) 0x8D;
        CRC8_TABLE[0xEE] = (byte) 0x84;
        CRC8_TABLE[0xEF] = (byte) 0x83;
        CRC8_TABLE[0xF0] = (byte) 0xDE;
        CRC8_TABLE[0xF1] = (byte) 0xD9;
        CRC8_TABLE[0xF2] = (byte) 0xD0;
        CRC8_TABLE[0xF3] = (byte) 0xD7;
        CRC8_TABLE[0xF4] = (byte) 0xC2;
        CRC8_TABLE[0xF5] = (byte) 0xC5;
        CRC8_TABLE[0xF6] = (byte) 0xCC;
        CRC8_TABLE[0xF7] = (byte) 0xCB;
        CRC8_TABLE[0xF8] = (byte) 0xE6;
        CRC8_TABLE[0xF9] = (byte) 0xE1;
        CRC8_TABLE[0xFA] = (byte) 0xE8;
        CRC8_TABLE[0xFB] = (byte) 0xEF;
        CRC8_TABLE[0xFC] = (byte) 0xFA;
        CRC8_TABLE[0xFD] = (byte) 0xFD;
        CRC8_TABLE[0xFE] = (byte) 0xF4;
        CRC8_TABLE[0xFF] = (byte) 0xF3;
    }

    /**
     * InputStream reading the remaining bytes of a byte buffer.
     */
    private static class BufferInputStream extends InputStream {
        /**
         * The wrapped buffer is read in place. Each read advances its position, so after a full
         * pass the position equals the limit, and a caller that uses the buffer again has to
         * restore it, as calcCRC16(ByteBuffer, int, int) does.
         */
        private final ByteBuffer buffer;

        public BufferInputStream(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        /**
         * Returns the next byte as 0..255, or -1 once the position reaches the limit. The & 255
         * matters most for (byte) 0xFF: unmasked it is -1, which the caller would take as end of
         * stream.
         */
        public int read() {
            return !buffer.hasRemaining() ? -1 : buffer.get() & 255;
        }
    }

    /**
     * InputStream to have access to more than one byte array.
     */
    private static class ByteArraysInputStream extends InputStream {
        /**
         * Holds the caller's array references as given and reads them in order, each from its
         * first byte to its last.
         */
        private final byte[][] byteArrays;
        /**
         * Index of the array being read. Together with dataIdx it only moves forward, so an
         * instance can be read through once.
         */
        private int arrayIdx;
        private int dataIdx;

        /**
         * calcCRC16(byte...) passes a single byte[] here, which Java wraps as a one-element
         * byte[][]. calcCRC16(byte[], byte...) passes two, so data and pad are read back to back
         * without being copied into one array.
         */
        public ByteArraysInputStream(byte[]... data) {
            byteArrays = data;
        }

        /**
         * Loops instead of checking once so that any run of empty arrays is skipped within a
         * single call; for arrays {}, {}, {0x05} the first read returns 5. It returns -1 only
         * after arrayIdx has passed the last array, and keeps returning -1 on later calls.
         */
        public int read() {
            while (arrayIdx < byteArrays.length) {
                byte[] data = byteArrays[arrayIdx];

                if (dataIdx < data.length) {
                    // Masked like BufferInputStream.read so that byte 0xFF comes back as 255 and
                    // not as the end-of-stream value -1.
                    return data[dataIdx++] & 255;
                } else {
                    // Moving to the next array restarts at its first byte. Both counters must
                    // change together, or the next array would be read from the old offset.
                    dataIdx = 0;
                    arrayIdx++;
                }
            }

            return -1;
        }
    }

    /**
     * Private and empty: the class is used only through its static methods.
     */
    private CRC() {
    }

    /**
     * Feeds the value bytes into the register held by crc through doCalcCRC16 and returns the
     * result as a new Word. With no bytes, it returns a Word built from the unchanged register
     * bytes.
     */
    public static Word addValueToCRC16(Word crc, byte... value) {
        return doCalcCRC16(crc, value);
    }

    /**
     * 16-bit CRC of data with the register starting at 0xFFFF. An empty array never enters the
     * loop, so it returns (short) 0xFFFF, which is -1.
     */
    public static short calcCRC16(byte... data) {
        return calcCRC16WithoutIOException(new ByteArraysInputStream(data));
    }

    /**
     * Equal to calcCRC16 over data followed by pad, because the stream yields every byte of data
     * first and then every byte of pad.
     */
    public static short calcCRC16(byte[] data, byte... pad) {
        return calcCRC16WithoutIOException(new ByteArraysInputStream(data, pad));
    }

    public static short calcCRC16(ByteBuffer data) {
        // The window is 0 to capacity, so the current position and limit have no effect on which
        // bytes are covered. Both are put back afterwards.
        return calcCRC16(data, 0, data.capacity());
    }

    /**
     * Covers bytes offset to offset + length - 1 by narrowing the buffer for the length of the
     * call. The buffer's position and limit are changed during the call and restored before it
     * returns, including when an exception is thrown.
     */
    public static short calcCRC16(ByteBuffer data, int offset, int length) {
        // Both values are saved before any change, because the stream consumes the window by
        // moving the position up to the new limit.
        int oldPosition = data.position();
        int oldLimit = data.limit();

        try {
            // The position is set while the old limit still applies, so offset must be between 0
            // and the current limit. offset + length must not exceed the capacity. Otherwise
            // Buffer throws IllegalArgumentException and the finally block restores the saved
            // values.
            data.position(offset);
            data.limit(offset + length);

            // The result is taken inside try, so the finally block runs after the CRC is known,
            // and the caller gets the buffer back with its original position and limit.
            return calcCRC16WithoutIOException(new BufferInputStream(data));
        } finally {
            // The limit goes back first, so an old position beyond the window is accepted.
            data.limit(oldLimit);
            // Restored last. This call cannot fail because oldPosition was never above oldLimit.
            data.position(oldPosition);
        }
    }

    /**
     * Reads until read() returns -1 and leaves the stream open. An IOException from read()
     * propagates unchanged. Both register bytes start at 0xFF, so an empty stream returns (short)
     * 0xFFFF, which is -1.
     */
    public static short calcCRC16(InputStream inputStream) throws IOException {
        // Initialize CRC. We store it in two bytes.
        byte[] crc = {(byte) 0xff, (byte) 0xff};

        int data;
        // Stops only on -1. Any other value from read() is taken as a byte, because the index is
        // masked to 0..255 below.
        while ((data = inputStream.read()) != -1) {
            // crc[0] is a byte and is sign-extended when widened to int, so the XOR can be
            // negative. For data 0x12 and crc[0] = (byte) 0xFF (int -1), 0x12 ^ -1 is -19; the &
            // 0xff makes it 0xED = 237, a valid table index.
            int index = (data ^ crc[0]) & 0xff;

            // Must run before the next line, which overwrites crc[1]: the new first byte is built
            // from the old second byte.
            crc[0] = (byte) ((crc[1] ^ CRC_HIGH_ARRAY[index]) & 0xff);
            // The old crc[0] has already been folded into index, so the new second byte comes from
            // the table alone.
            crc[1] = (byte) (CRC_LOW_ARRAY[index] & 0xff);
        }

        // crc[1] must be masked: unmasked, (byte) 0x80 widens to 0xFFFFFF80 and its sign bits
        // would wipe out the high byte. With crc = {0x12, (byte) 0x80}, the masked form gives
        // 0x1200 | 0x80 = 0x1280. Any sign bits from crc[0] << 8 lie above bit 15 and are dropped
        // by the short cast.
        int crcAsInt = (crc[0] << 8) | (crc[1] & 0xff);
        return (short) crcAsInt;
    }

    /**
     * Runs calcCRC32 over data.array(), the whole backing array, whatever the position, limit or
     * array offset. array() throws UnsupportedOperationException for a buffer without an
     * accessible array and ReadOnlyBufferException for a read-only one.
     */
    public static long calcCRC32(ByteBuffer data) {
        return calcCRC32(data.array());
    }

    /**
     * Computes an additive checksum, not a table lookup: it adds every byte of data and pad modulo
     * 256 and returns the two's complement of that sum. The result added to all the input bytes is
     * therefore 0 modulo 256.
     */
    public static byte calcCRC8(byte[] data, byte... pad) {
        byte sum = 0;

        for (byte element : data) {
            // byte += wraps silently, which gives the modulo-256 sum: 0x80 + 0x80 leaves sum at 0.
            sum += element;
        }
        for (byte element : pad) {
            sum += element;
        }

        // XOR with 0xFF followed by + 1 negates the low 8 bits. For data {0x01, 0x02} the sum is
        // 3, 3 ^ 0xFF is 0xFC, and + 1 gives 0xFD (-3), so 1 + 2 + (-3) = 0. An empty input gives
        // 0 ^ 0xFF + 1 = 0x100, which casts to 0.
        sum = (byte) ((sum ^ 0xFF) + 1);

        return sum;
    }

    /**
     * Runs the same dataByte through the table size times, starting from a register of 0 with no
     * final XOR. A size of 0 or less skips the loop and returns 0.
     */
    public static byte calcCRC8(byte dataByte, int size) {
        byte crc = 0;

        /* XOR-in the next input byte */
        for (int i = 0; i < size; i++) {
            // For size 1 the result is CRC8_TABLE[dataByte & 0xFF], so 0x01 gives 0x07. For size 2
            // the second pass looks up 0x07 ^ 0x01 = 0x06 and gives 0x12.
            crc = (byte) (CRC8_TABLE[(crc ^ dataByte) & 0xFF] & 0xFF);
        }

        return crc;
    }

    /**
     * Covers the half-open range from to to - 1, starting from a register of 0 with no final XOR.
     * If from >= to, the loop is skipped and 0 is returned. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte calcCRC8(byte[] dataBytes, int from, int to) {
        byte crc = 0;

        /* XOR-in the next input byte */
        for (int i = from; i < to; i++) {
            // The & 0xFF turns the sign-extended XOR into an index from 0 to 255. For bytes {0x01,
            // 0x02} the register becomes CRC8_TABLE[0x01] = 0x07, then CRC8_TABLE[0x07 ^ 0x02 =
            // 0x05] = 0x1B.
            crc = (byte) (CRC8_TABLE[(crc ^ dataBytes[i]) & 0xFF] & 0xFF);
        }

        return crc;
    }

    /**
     * Adds the unsigned value of each byte and applies mask once to the total. For {(byte) 0xFF,
     * 0x02} the total is 257, and a mask of 0xFF returns 1. An empty array returns 0.
     */
    public static int sumUpBytes(byte[] dataBytes, int mask) {
        int sum = 0;

        for (byte element : dataBytes) {
            // Without & 0xFF, (byte) 0xFF would add -1 instead of 255.
            sum += element & 0xFF;
        }

        // The int total wraps only after more than 8,421,504 bytes of 0xFF, so for shorter arrays
        // mask is applied to the exact sum.
        return sum & mask;
    }

    /**
     * Adapter for the in-memory streams: neither nested class's read() declares IOException, so
     * this catch exists only because calcCRC16(InputStream) declares it.
     */
    private static short calcCRC16WithoutIOException(InputStream inputStream) {
        try {
            return calcCRC16(inputStream);
        } catch (IOException e) {
            // With assertions enabled this throws AssertionError; without them the method returns
            // 0.
            assert false;
            return 0;
        }
    }

    /**
     * Rebuilds the 256-entry table on every call and then processes the bytes. The register starts
     * as 32 one-bits and is XORed with the same value at the end, so an empty input returns 0. The
     * result always fits in the low 32 bits and is never negative.
     */
    public static long calcCRC32(byte... dataBytes) {
        long[] crc_table_32 = new long[256];

        long p_32 = 0xEDB88320L;
        // Each entry is i passed through eight right-shift steps, with p_32 XORed in whenever the
        // bit shifted out is 1. Entry 0 never has a set bit, so it stays 0.
        for (int i = 0; i < 256; ++i) {
            long crc = i;

            for (int j = 0; j < 8; ++j) {
                // Tests the bit that the shift below is about to drop.
                if ((crc & 0x01L) != 0) {
                    crc = p_32 ^ (crc >> 1);
                } else {
                    crc = crc >> 1;
                }
            }

            crc_table_32[i] = crc;        // save the crc
        }

        // The long keeps all 32 register bits non-negative, so the later >> 8 shifts in zeros just
        // as >>> would.
        long crc = 0xFFFFFFFFL;
        for (byte element : dataBytes) {
            // & binds tighter than ^, so element & 0xFFL is the unsigned byte, which is XORed with
            // the register; the outer & 0xFFL keeps the low 8 bits as the table index. The
            // register is shifted right by 8 and XORed with the table entry.
            crc = (crc_table_32[(int) (((crc ^ element & 0xFFL)) & 0xFFL)] ^ (crc >> 8));

        }
        // Inverts all 32 bits. After an empty input this cancels the starting value and gives 0.
        crc ^= 0xFFFFFFFFL;

        return crc;
    }

    /**
     * Adds a new byte array to the CRC.
     *
     * @param oldCrc CRC to start from
     * @param data   data to add to the CRC
     * @return updated CRC
     */
    private static Word doCalcCRC16(Word oldCrc, byte... data) {
        // The register bytes are taken from positions 0 and 1 of oldCrc.toByteArray(). The loop
        // writes into that same array, which is then wrapped in the new Word.
        byte[] crc = oldCrc.toByteArray();

        for (byte element : data) {
            // element is a signed byte, so the XOR is masked to an index from 0 to 255, exactly as
            // in calcCRC16(InputStream).
            int index = (element ^ crc[0]) & 0xff;

            // Same order rule as in calcCRC16(InputStream): crc[1] must be read here before the
            // next line replaces it. Both routines use this identical step.
            crc[0] = (byte) ((crc[1] ^ CRC_HIGH_ARRAY[index]) & 0xff);
            crc[1] = (byte) (CRC_LOW_ARRAY[index] & 0xff);
        }

        // Empty data skips the loop, so the new Word carries the unchanged register bytes.
        return new Word(crc);
    }

}
