/*
 * Static helpers that convert between byte arrays and numbers, plus timing printouts for
 * debugging. convertToFloat, convertToLong and convertToWord decode bytes, and the fillByteArray
 * overloads encode floats and longs back into bytes. isBigEndian sets the byte order for the long
 * paths; since it returns true, the most significant byte comes first. startMeasure and endMeasure
 * pair up through the shared startTimeMap.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.commons.math.Word;

import java.util.Date;
import java.util.HashMap;

class Util {
	
	static float convertToFloat(byte[] bytes){
		return convertToFloat(bytes,0);
	}

	/**
	 * Reads four bytes from startIndex with the most significant byte first, without consulting
	 * isBigEndian.
	 */
	static float convertToFloat(byte[] bytes, int startIndex){
		int bitRepresentation = 0;
		for (int i = 0; i < 4; i++) {
			// The &0xFF keeps a byte such as 0x80 from sign-extending and subtracting 128.
			bitRepresentation = (bitRepresentation << 8) + (bytes[startIndex + i]&0xFF);
		}
		float f = Float.intBitsToFloat(bitRepresentation);	
		return f;
	}
	
	
	static long convertToLong(byte[] array) {
		return convertToLong(array, 0);
	}

	static long convertToLong(byte[] array, int startIndex) {
		return convertToLong(array, startIndex, 4);
	}
	
	/**
	 * Decodes count unsigned bytes. For example, {01, 02} with count 2 shifts by 8 and then 0,
	 * giving 258. With count 8, a set top bit makes the result negative.
	 */
	static long convertToLong(byte[] array, int startIndex, int count) {
		long r = 0L;
	    for(int i=0; i<count; i++){
	        int byteSh;
	        if(isBigEndian()){
	            byteSh = 8*(count - 1 - i);
	        }
	        else{
	            byteSh = 8*i;
	        }
	        // The cast comes before the shift so that shifts of 32 or more are taken in long
	        // arithmetic.
	        r += (long) (array[startIndex + i]&0xFF) << byteSh;
	    }
	    return r;
	}
	
	
	static Word convertToWord(byte[] bytes){
		return convertToWord(bytes, 0);
	}
	
	static Word convertToWord(byte[] bytes, int startIndex){
		long value = convertToLong(bytes, startIndex, 2);
		// Two unsigned bytes give a value from 0 to 65535.
		return new Word(Integer.valueOf((int) value));
	}

	static boolean isBigEndian(){
		return true; 
	}

	/** 
	 * Debug method. Use in combination with {@link #endMeasure(long)} to calculate time used for a code block.
	 * @param caller The callers name
	 * @return A long containing the ID. Use for {@link #endMeasure(long)}.
	 */
	static long startMeasure(String caller) {
		for (int i = 0; i < startTimeMap.size(); i++) {
			System.out.print("  ");
		}
		System.out.println("Start with " + caller);

		// The identifier is the start time in milliseconds. On a collision it is bumped by one,
		// which shortens the reported time by the same amount.
		long identifier = new Date().getTime();
		while (startTimeMap.containsKey(identifier)) {
			identifier = identifier + 1;
		}
		startTimeMap.put(identifier, caller);

		return identifier;
	}

	/**
	 * Debug method. Use in combination with {@link #startMeasure(String)} to calculate time used for a code block.
	 * @param identifier The ID returned by {@link #startMeasure(String)}
	 */
	static void endMeasure(long identifier) {
		// An identifier that is unknown prints null as the caller.
		String caller = startTimeMap.get(identifier);
		startTimeMap.remove(identifier);

		 long endTime = new Date().getTime();

		 long timeUsed = endTime - identifier;

		 for (int i = 0; i < startTimeMap.size(); i++) {
			 System.out.print("  ");
		 }
		 System.out.println(timeUsed + " ms for " + caller + ".");

	}
	
	/**
	 * Keys are the identifiers of measurements still open. Its size sets the indentation of each
	 * printed line.
	 */
	static private HashMap<Object, String> startTimeMap = new HashMap<Object, String>();

	static void fillByteArray(float value, byte[] byteArray) {
		fillByteArray(value, byteArray, 0);
	}

	static void fillByteArray(float value, byte[] byteArray, int startIndex) {
		// The int bits are sign-extended into a long, but only the low four bytes are written.
		long bitRepresentation = Float.floatToIntBits(value);
		fillByteArray(bitRepresentation, byteArray, startIndex, 4);
	}

	static void fillByteArray(long value, byte[] byteArray) {
		fillByteArray(value, byteArray, 0);
	}
	
	static void fillByteArray(long value, byte[] byteArray, int startIndex) {
		fillByteArray(value, byteArray, startIndex, 4);
	}
	
	/**
	 * Writes the low count bytes of value, dropping higher bits. For example, 258 with count 2
	 * gives 01 02.
	 */
	static void fillByteArray(long value, byte[] byteArray, int startIndex, int count) {
	    for(int i=0; i<count; i++){
	        int byteSh;
	        if(isBigEndian()){
	            byteSh = 8*(count - 1 - i);
	        }
	        else{
	            byteSh = 8*i;
	        }
	        byteArray[startIndex + i] = (byte) ((value >> byteSh) & 0xFF);
	    }
	}



}
