package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/** Holds two front sensor reference functions.
 */
public class FrontSensorReferenceFunctionPair implements Serializable {
	/**
	 * Both slots hold the same FrontSensorReferenceFunction.INVALID_VALUE instance.
	 */
	public static final FrontSensorReferenceFunctionPair INVALID_VALUE = new FrontSensorReferenceFunctionPair(FrontSensorReferenceFunction.INVALID_VALUE, FrontSensorReferenceFunction.INVALID_VALUE);

	private static final long serialVersionUID = 1L;

	private final FrontSensorReferenceFunction firstFrontSensorReferenceFunction;

	private final FrontSensorReferenceFunction secondFrontSensorReferenceFunction;

	/** Creates a new front sensor pair.
	 * 	@param firstFrontSensorReferenceFunction_ The first front sensor reference function.
	 * 	@param secondFrontSensorReferenceFunction_ The second front sensor reference function.  
	 */
	public FrontSensorReferenceFunctionPair(final FrontSensorReferenceFunction firstFrontSensorReferenceFunction_,
										 	final FrontSensorReferenceFunction secondFrontSensorReferenceFunction_) {
		super();
		firstFrontSensorReferenceFunction = firstFrontSensorReferenceFunction_;
		secondFrontSensorReferenceFunction = secondFrontSensorReferenceFunction_;
	}
	
	/** Creates a FrontSensorReferenceFunctionPair from byte array.
	 *  
	 * 	@param byteArray_ Must be a byte array created by {@link #toByteArray()}.
	 * 	@return Returns a new FrontSensorReferenceFunctionPair.
	 * 	@throws ExtractException A ExtractException is thrown, if the extraction fails.  
	 */
	public static FrontSensorReferenceFunctionPair fromByteArray(final byte[] byteArray_) throws ExtractException {
		final CArchiveReader reader = new CArchiveReader(byteArray_);

		// skip the archive version
		reader.readLong();

		// Offsets are absolute byte positions in byteArray_. The first function spans from the
		// first offset up to the second offset. The second function runs from the second offset to
		// the end of the array.
		final int offsetOfFirstField = reader.readInteger();

		final int offsetOfSecondField = reader.readInteger();

		// Offsets outside the array make Arrays.copyOfRange throw an unchecked exception instead
		// of ExtractException.
		final FrontSensorReferenceFunction firstFrontSensorReferenceFunction = FrontSensorReferenceFunction.fromByteArray(Arrays.copyOfRange(byteArray_, offsetOfFirstField, offsetOfSecondField));

		final FrontSensorReferenceFunction secondFrontSensorReferenceFunction = FrontSensorReferenceFunction.fromByteArray(Arrays.copyOfRange(byteArray_, offsetOfSecondField, byteArray_.length));

		return new FrontSensorReferenceFunctionPair(firstFrontSensorReferenceFunction, secondFrontSensorReferenceFunction);
	}
	
	/** Returns the date taken from the first front sensor reference function.
	 * 	@return Returns the date of the first front sensor reference function.
	 */
	public final Date getDate() {
		return getFirstFrontSensorReferenceFunction().getDate();
	}

	/** Returns the first front sensor reference function of this pair.
	 * 	@return Returns the first front sensor reference function of this pair.
	 */
	public final FrontSensorReferenceFunction getFirstFrontSensorReferenceFunction() {
		return firstFrontSensorReferenceFunction;
	}

	/** Returns the luminance correction state. The returned state is taken from the first front sensor reference function.
	 * 	@return Returns the luminance correction state. 
	 */
	public final LuminanceCorrectionState getLuminanceCorrectionState() {
		return getFirstFrontSensorReferenceFunction().getLuminanceCorrectionState();
	}
	
	/** Returns the second front sensor reference function of this pair.
	 * 	@return Returns the second front sensor reference function of this pair.
	 */
	public final FrontSensorReferenceFunction getSecondFrontSensorReferenceFunction() {
		return secondFrontSensorReferenceFunction;
	}

	/** Creates a byte array representation of this pair.
	 * 	@return Returns a new byte array representation.
	 */
	public final byte[] toByteArray() {
		final CArchiveWriter writer = new CArchiveWriter();

		// fromByteArray skips this value without checking it.
		writer.writeLong(serialVersionUID);

		final byte[] firstFrontSensorReferenceFunctionAsByteArray = getFirstFrontSensorReferenceFunction().toByteArray();

		// Both functions are serialized before any offset is written, because the second offset
		// depends on the first array's length.
		final byte[] secondFrontSensorReferenceFunctionAsByteArray = getSecondFrontSensorReferenceFunction().toByteArray();

		// 12 counts a header of one long and two ints (8 + 4 + 4 bytes). For example, a 200-byte
		// first function gives offsets 12 and 212.
		int offset = 12;

		writer.writeInteger(offset);

		offset += firstFrontSensorReferenceFunctionAsByteArray.length;

		writer.writeInteger(offset);

		writer.writeByte(firstFrontSensorReferenceFunctionAsByteArray);

		writer.writeByte(secondFrontSensorReferenceFunctionAsByteArray);

		return writer.toByteArray();
	}
}
