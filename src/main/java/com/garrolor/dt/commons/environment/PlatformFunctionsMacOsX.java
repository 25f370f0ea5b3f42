/*
 * Implements the display, gamma and screen-saver operations of PlatformFunctions on Mac OS X by
 * packing Java values into primitive arrays and passing them to native methods. Display ids come
 * from the native display list and are wrapped in DisplayNumber. Mode data travels as a double
 * array whose slots hold color depth, horizontal and vertical resolution and vertical frequency,
 * optionally followed by x and y. Gamma tables cross the boundary as normalized floats and are
 * scaled to and from 16-bit Words. doGetScreenSaver snapshots the current UI mode, screen saver
 * and power settings into a SystemUIMode, whose capture applies fixed settings and whose release
 * writes the snapshot back.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.lang.EnumUtilities;
import com.garrolor.dt.commons.lang.Valueable;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.Rectangle;
import java.util.EnumSet;

/**
 * Provides platform specific functionality for Mac OS X.
 * 
 */
public class PlatformFunctionsMacOsX extends PlatformFunctions {

	/**
	 * Presentation modes exchanged with the native UI-mode calls as plain ints; valueOf maps an
	 * int read back from native code to its constant through EnumUtilities.
	 */
	private enum PresentationMode implements Valueable {
		
		UI_MODE_NORMAL(0),
		UI_MODE_CONTENT_SUPPRESSED(1),
		UI_MODE_CONTENT_HIDDEN(2),
		UI_MODE_ALL_SUPPRESSED(3),
		UI_MODE_ALL_HIDDEN(4);
		
		private final int value;
		
		PresentationMode(int value) {
			this.value = value;
		}
		
		public static PresentationMode valueOf(int value) {
			return EnumUtilities.valueOf(PresentationMode.class, value);
		}
		
		@Override
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Options are combined into one int by EnumUtilities.toMask when written and split back into a
	 * set by EnumUtilities.toSet when read, so native code sees a single mask value rather than
	 * these constants one by one.
	 */
	private enum PresentationOption implements Valueable {
		
		UI_OPTION_AUTO_SHOW_MENUBAR(0),
		UI_OPTION_DIABLE_APPLE_MENU(1),
		UI_OPTION_DISABLE_PROCESS_SWITCH(2),
		UI_OPTION_DISABLE_SESSION_TERMINATE(3),
		UI_OPTION_DISABLE_HIDE(4),
		UI_OPTION_DISABLE_FORCE_QUIT(5);
		
		private final int value;
		
		PresentationOption(int value) {
			this.value = value;
		}
		
		@Override
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Persistence level passed to jniSetMode; both mode setters in this class pass APPLICATION.
	 */
	private enum Persistence implements Valueable {
		
		APPLICATION(0),
		SESSION(0x00000001),
		PERMANENTLY(0x00000002);
		
		private final int value;
		
		Persistence(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}
	
	static {
		// Loads the native library when the class initializes, so the jni methods below are bound
		// before any instance can call them.
		JNILoader.loadLibrary(PlatformFunctionsMacOsX.class);
	}
	
	private static final int DISABLE_SCREENSAVER = 0;
	private static final int DISABLE_DPMS = 0;
	private static final GctFormat PLATFORM_GCT_FORMAT = new GctFormat(256, GctOutputDepth._16BIT);
	
	/**
	 * Holds the UI mode, options, screen saver timeout and two power timeouts read when it was
	 * constructed; capture overwrites them with fixed values and release writes the held values
	 * back, undoing capture.
	 */
	private class SystemUIMode implements ScreenInfo {
		
		private final PresentationMode systemUiMode;
		private final EnumSet<PresentationOption> systemUiOptions;
		private final int screenSaverTimeout;
		private final int dpmsDisplayTimeout;
		private final int dpmsSystemTimeout;
		
		/**
		 * Array slots as filled by the native getters: systemUI holds the mode at index 0 and the
		 * option mask at 1, screenSaver its timeout at 0, and dpms the display timeout at 0 and
		 * the system timeout at 1.
		 */
		public SystemUIMode(int[] systemUI, int[] screenSaver, int[] dpms) {
			systemUiMode = PresentationMode.valueOf(systemUI[0]);
			systemUiOptions = EnumUtilities.toSet(PresentationOption.class, systemUI[1]);
			screenSaverTimeout = screenSaver[0];
			dpmsDisplayTimeout = dpms[0];
			dpmsSystemTimeout = dpms[1];
		}
		
		@Override
		public void capture() throws ResourceException {
			// Hides everything while letting the menu bar show automatically, and passes the
			// DISABLE constants for the screen saver and both power timeouts.
			storeValues(PresentationMode.UI_MODE_ALL_HIDDEN, 
					EnumSet.of(PresentationOption.UI_OPTION_AUTO_SHOW_MENUBAR), 
					DISABLE_SCREENSAVER, DISABLE_DPMS, DISABLE_DPMS);
		}
		
		@Override
		public void release() throws ResourceException {
			storeValues(systemUiMode, systemUiOptions, screenSaverTimeout, 
					dpmsDisplayTimeout, dpmsSystemTimeout);
		}
		
		/**
		 * Applies the UI mode, then the screen saver, then the power timeouts; if an earlier
		 * native call throws, the later settings are left as they were.
		 */
		private void storeValues(PresentationMode presentationMode, 
				EnumSet<PresentationOption> presentationOptions, int screensaver, 
				int displaySleep, int systemSleep) 
				throws ResourceException {
			
			jniSetSystemUIMode(presentationMode.getValue(), 
					EnumUtilities.toMask(presentationOptions));
			jniSetScreenSaver(screensaver);
			jniSetDpms(displaySleep, systemSleep);
		}
	}

	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	PlatformFunctionsMacOsX() {
		
	}

	@Override
	protected final int doGetColorResolution(DisplayNumber displayNumber) throws ResourceException {

		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		
		// Only one slot is requested; per the slot layout written by doSetTiming this is the color
		// depth, truncated from double to int.
		double[] params = new double[1];
		jniGetCurrentMode(displayNumber.getValue().intValue(), params, params.length);
		return (int)params[0];
	}
	
	@Override
	protected String doGetDeviceString(DisplayNumber displayNumber) {
		
		LogHelper.warn
			(this, "PlatformFunctions#doGetDeviceString is not implemented yet!");
		
		return null;
		
	}

	@Override
	protected final DisplayNumber doGetDisplayNumberForRectangle(Rectangle rectangle) throws ResourceException, NoMatchingDisplayFoundException {

		int displayCount = jniGetDisplayCount();
		// The buffer is sized to the current display count so the native call has room for every
		// display it reports; only the first reported id is returned.
		int[] displayIds = new int[displayCount];
		
		// The rectangle is passed as x, y, width and height floats in that order.
		float[] coordinates = new float[] {
			rectangle.x,
			rectangle.y,
			rectangle.width,
			rectangle.height
		};
		
		int count = jniGetDisplaysWithRect(displayIds, displayIds.length, coordinates);
		if (count > 0) {
			return new DisplayNumber(displayIds[0]);
		} else {
			throw new NoMatchingDisplayFoundException("Found no display that contains rectangle " + rectangle);
		}
	}

	@Override
	protected final DisplayNumber[] doGetDisplayNumbers() throws ResourceException {
		
		int displayCount = jniGetDisplayCount();
		int[] displayIds = new int[displayCount];
		// The native call may report fewer ids than the buffer holds, so the result is sized by
		// the returned count rather than displayCount; for example, a 3-slot buffer with 2
		// reported ids yields a 2-element array.
		int countOfIds = jniGetDisplayIds(displayIds, displayIds.length);
		DisplayNumber[] displayNumbers = new DisplayNumber[countOfIds];
		
		for (int i = 0; i < countOfIds; i++) {
			displayNumbers[i] = new DisplayNumber(displayIds[i]);
		}
		
		return displayNumbers;
	}

	@Override
	protected final byte[] doGetEDIDData(int displayNumber) throws ResourceException {
		
		// A fixed 128-byte buffer is filled in place by the native call and returned as is.
		byte[] data = new byte[128];
		jniGetEDIDData(displayNumber, data);
		return data;
	}
	
	@Override
	protected final boolean doIsMirrorSetting(int displayNumber) throws ResourceException {
		return jniIsMirrorSetting(displayNumber);
	}
	
	@Override
	protected final Word[][] doGetGammaRamp(DisplayNumber displayNumber) throws GammaRampException {

		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		
		// The native table size sets the length of all three channel arrays, so the returned
		// Word[3][n] has n equal to it.
		int tableCapacity = jniGetGammaTableCapacity(displayNumber.getValue().intValue());
		
		float[] red = new float[tableCapacity];
		float[] green = new float[tableCapacity];
		float[] blue = new float[tableCapacity];
		jniGetGammaTable(displayNumber.getValue().intValue(), tableCapacity, red, green, blue);
		
		// native values are normalized to 0..1, scale them to the 16 bit range
		Word[][] gammaTable = new Word[3][tableCapacity];
		for (int i = 0; i < tableCapacity; ++i) {
			// For example, a native value of 0.5 is passed to Word as 32767.5, and 1.0 as 65535.
			gammaTable[0][i] = new Word(red[i] * 65535.0F);
			gammaTable[1][i] = new Word(green[i] * 65535.0F);
			gammaTable[2][i] = new Word(blue[i] * 65535.0F);
		}
		
		return gammaTable;
	}	
	
	@Override
	protected final GctFormat doGetGctFormat() {
		return PLATFORM_GCT_FORMAT;
	}
	
	@Override
	protected final Rectangle doGetRectangleForDisplayNumber(DisplayNumber displayNumber) throws NoMatchingDisplayFoundException {
		
		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		
		// Native code fills the slots in the order x, y, width, height; each float is truncated
		// toward zero by the int cast.
		float[] coordinates = new float[4];
		jniGetDisplayBounds(displayNumber.getValue().intValue(), 
				coordinates);
		
		return new Rectangle(
				(int)coordinates[0], 
				(int)coordinates[1], 
				(int)coordinates[2], 
				(int)coordinates[3]);
	}
	
	@Override
	protected final ScreenInfo doGetScreenSaver(DisplayNumber displayNumber) {
		
		int[] uiMode;
		int[] dpms;
		int[] screenSaverTimeOut;
		
		// The three settings are read at call time; the displayNumber argument is not used here.
		uiMode = jniGetSystemUIMode();
		screenSaverTimeOut = jniGetScreenSaver();
		dpms = jniGetDpms();
		
		return new SystemUIMode(uiMode, screenSaverTimeOut, dpms);
	}
	
	@Override
	protected final Timing doGetTiming(DisplayNumber displayNumber) throws NoMatchingDisplayFoundException {

		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		
		// Four slots are requested: 0 color depth, 1 horizontal resolution, 2 vertical resolution
		// and 3 vertical frequency, the same layout doSetTiming writes.
		double[] params = new double[4];
		try {
			jniGetCurrentMode(displayNumber.getValue().intValue(), params, params.length);
			// Arguments are passed in slot order 1, 2, 3, 0, which moves the color depth to the
			// end.
			return new Timing(
					(int)params[1],
					(int)params[2],
					(int)params[3],
					(int)params[0]
					);
		} catch (ResourceException exception) {
			// A failed mode query yields null instead of propagating the ResourceException.
			return null;
		}
	}
	
	@Override
	protected final void doSetGammaRamp(DisplayNumber displayNumber, Word[][] data) throws ResourceException, GammaRampException {

		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		
		// The length comes from the red channel; green and blue must be at least as long, or the
		// loop throws ArrayIndexOutOfBoundsException.
		int length = data[0].length;
		float[] red = new float[length];
		float[] green = new float[length];
		float[] blue = new float[length];
		for (int i = 0; i < length; ++i) {
			// Inverse of the scaling in doGetGammaRamp: 65535 maps to 1.0 and 32768 to about
			// 0.50001.
			red[i] = data[0][i].floatValue() / 65535.0F;
			green[i] = data[1][i].floatValue() / 65535.0F;
			blue[i] = data[2][i].floatValue() / 65535.0F;
		}
		
		jniSetGammaTable(displayNumber.getValue().intValue(), length, red, green, blue);
	}
	
	@Override
	protected final void doSetTiming(DisplayNumber displayNumber, Timing timing) throws NoMatchingDisplayFoundException, TimingSwitchFailedException {

		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		
		double[] params = new double[4];
		params[0] = timing.getColorDepth();
		params[1] = timing.getHorizontalResolution();
		params[2] = timing.getVerticalResolution();
		params[3] = timing.getVerticalFrequency();
		
		// A false return from the native mode switch becomes TimingSwitchFailedException; the
		// length argument of 4 tells native code that only the timing slots are present.
		if (!jniSetMode(displayNumber.getValue().intValue(), Persistence.APPLICATION.getValue(), params, params.length)) {
			throw new TimingSwitchFailedException("Could not switch display " + displayNumber.getValue() + " to timing " + timing);
		}
	}

	@Override
	protected final void doSetTimingAndCoordiantes(DisplayNumber displayNumber,
			Timing timing, int x, int y)
			throws NoMatchingDisplayFoundException,
			TimingSwitchFailedException {

		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		
		// Uses the same first four slots as doSetTiming, plus x and y in slots 4 and 5; the length
		// of 6 lets the native side read the position.
		double[] params = new double[6];
		params[0] = timing.getColorDepth();
		params[1] = timing.getHorizontalResolution();
		params[2] = timing.getVerticalResolution();
		params[3] = timing.getVerticalFrequency();
		params[4] = x;
		params[5] = y;
		
		if (!jniSetMode(displayNumber.getValue().intValue(), 
				Persistence.APPLICATION.getValue(), params, params.length)) {
			throw new TimingSwitchFailedException("Could not switch display " + displayNumber.getValue() + " to timing " + timing);
		}
	}

	private native boolean jniSetMode(int displayId, int persistence, double[] mode, int length);

	private native void jniGetCurrentMode(int displayId, double[] result, int length) throws ResourceException;

	private native int jniGetDisplayIds(int[] array, int length) throws ResourceException;

	private native int jniGetDisplayCount() throws ResourceException;

	private native int jniGetDisplaysWithRect(int[] displayNumbers, int length, float[] coordinates) throws ResourceException;

	private native void jniGetDisplayBounds(int displayNumber, float[] coordinates);
	
	private native boolean jniIsMirrorSetting(int displayNumber) throws ResourceException;

	private native int jniGetEDIDData(int displayNumber, byte[] bytes) throws ResourceException;
	
	private native int jniGetGammaTableCapacity(int displayNumber);
	
	private native int jniGetGammaTable(
			int displayNumber, int tableCapacity, 
			float[] red, float[] green, float[] blue
			)
	throws GammaRampException;
	
	private native void jniSetGammaTable(int displayNumber, int tableSize, float[] red, float[] green, float[] blue)
	throws GammaRampException;
	
	/**
	 * Returns the mode at index 0 and the option mask at index 1, as SystemUIMode reads them.
	 */
	private native int[] jniGetSystemUIMode();
	
	private native int[] jniGetScreenSaver();
	
	private native int[] jniGetDpms();
	
	private native void jniSetSystemUIMode(int presentationMode, int presentationOptions) 
	throws ResourceException;
	
	private native void jniSetScreenSaver(int timeout) 
	throws ResourceException;
	
	private native void jniSetDpms(int displaySleep, int systemSleep) 
	throws ResourceException;
	
}
