package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.lang.ByteArrayWrapper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisInternalTestpatternParameters;
import com.garrolor.dt.patgen.api.ImageBasedPatternGenerator;
import com.garrolor.dt.patgen.api.ImageConsumer;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders every configured test pattern into a byte buffer, builds a header from their parameters
 * and flashes the combined data in one call.
 */
public abstract class AbstractInternalTestpatternUpgrader implements LaDisInternalTestpatternUpgrader {

	/**
	 * 
	 * Contains all the parameters needed to create an image.
	 *
	 */
	protected class ImageGenerationParameters {
		/**
		 * isFullSize is passed to createPatternRawData as the split flag. When it is true, each
		 * row's left and right halves are stored in separate parts of the pattern data.
		 */
		private final boolean fullSize;
		private final int height;
		private final String identifierString;
		private final TestpatternInfo testpatternInfo;
		private final int width;
		
		public ImageGenerationParameters (final TestpatternIdent testpatternIdent, final String identifierString, final int width, final int height, final boolean fullSize) {
			// Wraps the ident in a DefaultTestpatternInfo so both constructors store a
			// TestpatternInfo.
			this(new DefaultTestpatternInfo(testpatternIdent), identifierString, width, height, fullSize);
		}
		
		public ImageGenerationParameters (final TestpatternInfo testpatternInfo, final String identifierString, final int width, final int height, final boolean fullSize) {
			this.testpatternInfo = testpatternInfo;
			this.height = height;
			this.width = width;
			this.identifierString = identifierString;
			this.fullSize = fullSize;
		}

		/**
		 * @return the height
		 */
		public final int getHeight() {
			return this.height;
		}

		/**
		 * @return the identifierString
		 */
		public final String getIdentifierString() {
			return this.identifierString;
		}

		/**
		 * @return the testpatternInfo
		 */
		public final TestpatternInfo getTestpatternInfo() {
			return this.testpatternInfo;
		}

		/**
		 * @return the width
		 */
		public final int getWidth() {
			return this.width;
		}

		/**
		 * @return the fullSize
		 */
		public final boolean isFullSize() {
			return this.fullSize;
		}
	}
	
	
	/**
	 * Consumer that discards every drawn image and reports itself as invisible. The pixels reach
	 * the flash data only through the byte array that backs the BufferedImage.
	 */
	private static class LazyImageConsumer implements ImageConsumer {

		public LazyImageConsumer() {
		}

		@Override
		public void drawImage(final BufferedImage bufferedImage) throws IOException {
			// do nothing
		}

		@Override
		public ColorType getColorType() {
			return ColorType.GRAYSCALE;
		}

		@Override
		public PatternGeneratorType getPatternGeneratorType() {
			return PatternGeneratorType.RAW;
		}

		@Override
		public boolean isVisible() {
			return false;
		}

		@Override
		public void setVisible(final boolean visible) {
			// do nothing!
		}
		
	}

	private final LaDis monitor;

	/**
	 * Filled on first use by getParameterList, not in the constructor.
	 */
	private List<ImageGenerationParameters> parameterList;

	public AbstractInternalTestpatternUpgrader(final LaDis monitor) {
		this.monitor = monitor;
	}

	/**
	 * Generates the internal test pattern data. The data consists of the pattern header
	 * itself and all pattern images. It can contain 'empty spaces' if different sized 
	 * images are used in order to keep the base addresses aligned. 
	 * @throws TimingSwitchFailedException thrown if changing the timing on the monitor fails 
	 * @throws ResourceException thrown if communication failed 
	 */
	@Override
	public final void generateData() throws ResourceException, TimingSwitchFailedException {
		// prepare the buffer whith 'empty' chunks
		//     this makes it easier to handle different sized images
		final ByteArrayWrapper byteArrayWrapper = new ByteArrayWrapper(0, getFlashDataBlockSize());
		// each image gets some parameters
		final Map <String, LaDisInternalTestpatternParameters> internalParametersMap = new LinkedHashMap<String, LaDisInternalTestpatternParameters>();

		// the initial base address
		int baseAddress = this.initAddress();
		// for each defined image type & room
		for (final ImageGenerationParameters imageGenerationParameters : this.getParameterList()) {

			// generate pattern
			final byte[] patternRawData = createPatternRawData(imageGenerationParameters.getTestpatternInfo(), imageGenerationParameters.getWidth(), imageGenerationParameters.getHeight(), imageGenerationParameters.isFullSize());

			// generate parameters
			final LaDisInternalTestpatternParameters internalParameters = createInternalParameters(imageGenerationParameters, patternRawData.length, baseAddress);
			// LinkedHashMap keeps the parameter-list order for getHeaderData. A repeated
			// identifier string replaces the earlier parameters but keeps the earlier position,
			// and the earlier image bytes stay in the buffer.
			internalParametersMap.put(imageGenerationParameters.getIdentifierString(), internalParameters);

			// append the image to the flash data header
			byteArrayWrapper.set(getArrayIndexFromStartAddress(baseAddress), patternRawData);

			// update the base address according to the image flash memory length
			baseAddress = this.updateAddress(baseAddress, patternRawData.length);
		}

		// prepare the header
		final byte[] headerData = this.getHeaderData(internalParametersMap);

		// insert the header
		byteArrayWrapper.set(0, headerData);

		// flash the data
		final byte[] flashData = byteArrayWrapper.getArray(this.getPatternAlignment());
		// The header is written at index 0 only after all images, so it overwrites any image bytes
		// that overlap it. initAddress must leave room for it.
		this.flashData(flashData);
	}

	/**
	 * patternRawDataLength is the block-aligned length from createPatternRawData. baseAddress is
	 * the address before updateAddress advances it.
	 */
	protected abstract LaDisInternalTestpatternParameters createInternalParameters(ImageGenerationParameters imageGenerationParameters, int patternRawDataLength, int baseAddress) throws ResourceException;

	/**
	 * Creates a list of all image generation parameters.  
	 * @return list of all {@link ImageGenerationParameters}
	 */
	protected abstract List<ImageGenerationParameters> createParameterList();

	/**
	 * Strip the black borders and extract the actual image data.
	 * @param allData the data to strip
	 * @param width the width of the image
	 * @param height the height of the image
	 * @return the image data only
	 */
	protected abstract byte[] extractPictureData(byte[] allData, int width, int height);

	/**
	 * Write the image to the flash. The alignment of the data size can be 
	 * determined with {@link #getFlashDataBlockSize}.
	 * @param flashData the flash data to write
	 * @throws TimingSwitchFailedException thrown if changing the timing on the monitor fails 
	 * @throws ResourceException thrown if communication failed 
	 */
	protected abstract void flashData(byte[] flashData) throws ResourceException, TimingSwitchFailedException;

	/**
	 * One flash chunk value represents more or less 1 address in flash memory. 
	 * They are not entirely the same because each value can be represented by
	 * different number of bytes but the chunk size in flash memory is only
	 * the result of multiplication with the bytes per value.
	 * @return the flash data block size in bytes
	 */
	protected abstract int getFlashDataBlockSize();

	/**
	 * Depending on the start address, the monitor might allow only
	 * specific addresses which are actually array indices, 
	 * @param baseAddress start address of the image like it is known by the monitor
	 * @return array index of the image
	 */
	protected abstract int getArrayIndexFromStartAddress(int baseAddress);

	/**
	 * The flash data begins with a header built from the parameters of all images.
	 * @param internalParametersMap a {@link Map} with all {@link LaDisInternalTestpatternParameters}
	 * @return the header data
	 */
	protected abstract byte[] getHeaderData (Map <String, LaDisInternalTestpatternParameters> internalParametersMap);
	
	/**
	 * @return the monitor
	 */
	protected final LaDis getMonitor() {
		return this.monitor;
	}

	/**
	 * Alignment of the complete flash data.
	 * @return the required pattern alignment in bytes 
	 */
	protected abstract int getPatternAlignment();

	/**
	 * Width of the screen the patterns are flashed for.
	 * @return the width
	 */
	protected abstract int getScreenWidth();
	
	/**
	 * Height of the screen the patterns are flashed for.
	 * @return the height
	 */
	protected abstract int getScreenHeight();

	/**
	 * Initial address for the images.
	 * @return the initial address of the image
	 */
	protected abstract int initAddress();

	/**
	 * Update the address of the image according to the image size
	 * and the current actual address.
	 * @param actualAddress the address where the image ends
	 * @param imageDataLength the length of the image data
	 * @return the address where the next image can begin
	 */
	protected abstract int updateAddress(int actualAddress, int imageDataLength);

	/**
	 * Creates an image backed by the wrapped byte array. If the image has to be split,
	 * the left half of each line is stored in the first part of the array and the
	 * right half in the second part.
	 * @param byteArrayWrapper the wrapped byte array that backs the Raster
	 * @param width the width of the image (area)
	 * @param height the height of the image (area)
	 * @param imageHasToBeSplit whether the image has to be split or not
	 * @return the created image
	 */
	private BufferedImage createBufferedImage(final ByteArrayWrapper byteArrayWrapper, final int width, final int height, final boolean imageHasToBeSplit) {
		// One byte per pixel. Only the green mask is non-zero, so drawn colours keep their green
		// component and lose red and blue.
		final ColorModel colorModel = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 8, 0, 0xFF, 0, 0, false, DataBuffer.TYPE_BYTE);
		// The buffer holds one byte per pixel.
		final int numValues = width * height;
		
		final int alignment = this.getFlashDataBlockSize();
		// Number of flash blocks needed for half the image, rounded up. Example: 1000 x 10 pixels
		// with a block size of 256 gives ceil(5000 / 256) = 20.
		final int evenPatternLength = (int) Math.ceil(numValues / 2d / alignment);
		final int alignedEvenPatternLength = alignment * evenPatternLength; 
		// columns left of halfWidth go to the first part, the others to the second part
		final int halfWidth = (width / 2); 

		// Every pixel read and write goes through mapPosition into byteArrayWrapper, and the bank
		// argument is ignored. The drawn image is therefore laid out directly in flash order.
		final DataBuffer dataBuffer = new DataBuffer(DataBuffer.TYPE_BYTE , numValues) {

			@Override
			public int getElem(final int bank, final int i) {
				return byteArrayWrapper.get(this.mapPosition(i));
			}

			@Override
			public void setElem(final int bank, final int i, final int val) {
				byteArrayWrapper.set(this.mapPosition(i), (byte) (val & 0xFF));
			}

			private int mapPosition(final int oldPosition) {
				int newPosition;
				// address mapping is needed
				if (imageHasToBeSplit) {
					// Example for width 4 (halfWidth 2): index 5 is row 1, column 1 and lands at 1
					// * 2 + 1 = 3. Index 6 is row 1, column 2 and lands at
					// alignedEvenPatternLength + 2.
					final int column = oldPosition % width;
					final int row = oldPosition / width;
					if (column < halfWidth) {
						newPosition = row * halfWidth + column;
					} else {
						newPosition = alignedEvenPatternLength + row * halfWidth + (column - halfWidth);
					}
				}
				// 1-to-1 mapping
				else {
					newPosition = oldPosition;
				}
				return newPosition;
			}
		};

		final SampleModel sampleModel = colorModel.createCompatibleSampleModel(width, height);
		// The empty body is needed because WritableRaster's constructors are protected.
		final WritableRaster raster = new WritableRaster(sampleModel, dataBuffer, new Rectangle(width, height), new Point(0, 0), null) {};
		return new BufferedImage(colorModel, raster, false, null);
	}
	
	/**
	 * Creates an aligned byte array with the raw image data.
	 * @param testpatternInfo the image generation parameters
	 * @return byte array of the raw image data
	 * @throws ResourceException thrown if PatternGenerator does not work
	 */
	private byte[] createPatternRawData(final TestpatternInfo testpatternInfo, final int width, final int height, final boolean imageHasToBeSplit) throws ResourceException {
		final ByteArrayWrapper byteArrayWrapper = new ByteArrayWrapper(width * height, 0);
		final BufferedImage image = this.createBufferedImage(byteArrayWrapper, width, height, imageHasToBeSplit);

		// generate the image
		final PatternGenerator patternGenerator = new ImageBasedPatternGenerator(image, ColorDepth._8BIT, new LazyImageConsumer());
		// Drawing happens while the generator is HIDDEN, and the generator is switched back to
		// VISIBLE once the pattern is written into the array.
		patternGenerator.setPatternGeneratorState(PatternGeneratorState.HIDDEN);
		patternGenerator.draw(TestpatternFactory.createTestpattern(testpatternInfo));
		patternGenerator.setPatternGeneratorState(PatternGeneratorState.VISIBLE);
		// get the data aligned to the flash data block size
		final byte[] result = byteArrayWrapper.getArray(this.getFlashDataBlockSize());
		return result;
	}

	/**
	 * Getter for the ParameterList. Lazy init. 
	 * @return the parameter list for each image
	 */
	private List<ImageGenerationParameters> getParameterList() {
		// Not synchronized. If createParameterList returns null, it is called again on every
		// access.
		if (this.parameterList == null) {
			this.parameterList = this.createParameterList();
		}
		return this.parameterList;
	}
}
