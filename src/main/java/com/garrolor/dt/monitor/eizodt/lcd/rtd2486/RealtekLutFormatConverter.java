/*
 * Converts 10-bit LUT values between Word arrays and a packed format in which each pair of values
 * takes three bytes; packing repeats the last triple, and unpacking skips it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.math.Word;

public final class RealtekLutFormatConverter {
	public final Word[] fromRealtekFormat(byte[] realtekLut, int offset, int length){
		// Two words per triple, minus those of the trailing triple: 387 bytes give 129 * 2 - 2 =
		// 256 words.
		Word[] values = new Word[length / 3 * 2 - 2];
		int c = 0;
		for (int i = offset; i < offset + (length - 3); i += 3){
			int val0 = realtekLut[i] & 0xFF;
			int val1 = realtekLut[i+1] & 0xFF;
			int val2 = realtekLut[i+2] & 0xFF;
			// Byte 0 gives bits 9..4 and the high nibble of byte 1 gives bits 3..0; the second
			// value takes the low two bits of byte 1 and all of byte 2.
			values[c++] = new Word(val0 << 4 | (val1 >> 4) & 0xF);
			values[c++] = new Word((val1 & 0x03) << 8 | val2);			
		}
		return values;
	}
	
	public final byte[] toRealtekFormat(Word[] lut){
		assert lut.length == 256;

		// 256 values pack into 384 bytes, plus the 3-byte repeated triple, giving 387.
		byte[] values = new byte[lut.length * 3 / 2 + 3];
		int c = 0;
		for (int i = 0; i < lut.length; i += 2){
			int val1 = lut[i].intValue();
			int val2 = lut[i+1].intValue();
			values[c++] = (byte) ((val1 & 0x3F0) >> 4);
			values[c++] = (byte) ((val1 & 0x00F) << 4 | (val2 & 0x300) >> 8);
			values[c++] = (byte) (val2 & 0xFF);
			
			// the last pair is written twice to fill the trailing block
			if (i == lut.length - 2){
				values[c++] = (byte) ((val1 & 0x3F0) >> 4);
				values[c++] = (byte) ((val1 & 0x00F) << 4 | (val2 & 0x300) >> 8);
				values[c++] = (byte) (val2 & 0xFF);
			}
		}		
		return values;
	}
}
