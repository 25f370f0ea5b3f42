/*
 * Provides the Linux display functions through native calls into a JNI library that is loaded when
 * the class initialises. Each request picks among the RandR, Xinerama and XF86VidMode extensions,
 * with AWT screen devices as the last fallback. Every native call made here targets X display 0.
 * The raw int or short arrays that come back are turned into rectangles, timings, gamma Word
 * tables or small immutable value holders. Extension support is queried again on every call rather
 * than cached. XScreenInfo snapshots screen saver, DPMS and xautolock state when it is built, so
 * capture must follow construction and release puts that snapshot back.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.lang.EnumUtilities;
import com.garrolor.dt.commons.lang.Valueable;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public final class PlatformFunctionsLinux extends PlatformFunctions {

	private static final int DEFAULT_LINUX_DISPLAY = 0;

	private static final int DISABLE_SCREEN_SAVER = 0;

	private static final int DISABLE_SCREEN_INTERVAL = 0;

	static {
		// Runs during class initialisation, so the native library is loaded before any jni* method
		// below can be invoked.
		JNILoader.loadLibrary(PlatformFunctionsLinux.class);
	}

	/**
	 * One shared instance, built from 256 and a 16-bit output depth, that doGetGctFormat hands out
	 * on every call.
	 */
	private final static GctFormat PLATFORM_GCT_FORMAT = new GctFormat(256, GctOutputDepth._16BIT);

	/**
	 * Screen saver blanking preference as its native int code. ScreenSaverInfo converts the code
	 * it reads with valueOf, and setScreenSaver sends getValue back.
	 */
	private enum BlankingMode implements Valueable {

		DEFAULT_BLANKING(2),
		DONT_PREFER_BLANKING(0),
		PREFER_BLANKING(1);

		private int value;

		BlankingMode(int value) {
			this.value = value;
		}

		/**
		 * Returns the instance of type BlankingMode matching a value.
		 *
		 * @param value the value
		 * @return instance of type BlankingMode matching the value
		 */
		public static BlankingMode valueOf(int value) {
			return EnumUtilities.valueOf(BlankingMode.class, value);
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	/**
	 * DPMS power levels as read into DpmsInfo. The mode is only read: release restores just the
	 * enabled flag and never this mode.
	 */
	private enum DPMSMode implements Valueable {

		DPMS_MODE_OFF(3),
		DPMS_MODE_ON(0),
		DPMS_MODE_STANDBY(1),
		DPMS_MODE_SUSPEND(2);

		private int value;

		DPMSMode(int value) {
			this.value = value;
		}

		/**
		 * Returns the instance of type DPMSMode matching a value.
		 *
		 * @param value the value
		 * @return instance of type DPMSMode matching the value
		 */
		public static DPMSMode valueOf(int value) {
			return EnumUtilities.valueOf(DPMSMode.class, value);
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	/**
	 * Screen saver exposures preference, converted from and sent back to the native layer the same
	 * way as BlankingMode.
	 */
	private enum ExposuresMode implements Valueable {

		ALLOW_EXPOSURES(1),
		DEFAULT_EXPOSURES(2),
		DONT_ALLOW_EXPOSURES(0);

		private int value;

		ExposuresMode(int value) {
			this.value = value;
		}

		/**
		 * Returns the instance of type ExposuresMode matching a value.
		 *
		 * @param value the value
		 * @return instance of type ExposuresMode matching the value
		 */
		public static ExposuresMode valueOf(int value) {
			return EnumUtilities.valueOf(ExposuresMode.class, value);
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	/**
	 * Message codes sent to the xautolock process by sendMessageToXAutolock. There is no valueOf,
	 * since codes are only sent and never read back.
	 */
	private enum XAutolockMessage implements Valueable {

		AUTOLOCK_MSG_DISABLE(1),
		AUTOLOCK_MSG_ENABLE(2),
		AUTOLOCK_MSG_EXIT(4),
		AUTOLOCK_MSG_LOCK_NOW(5),
		AUTOLOCK_MSG_NONE(0),
		AUTOLOCK_MSG_RESTART(7),
		AUTOLOCK_MSG_TOGGLE(3),
		AUTOLOCK_MSG_UNLOCK_NOW(6);

		private int value;

		XAutolockMessage(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	/**
	 * XF86VidMode mode line as delivered by the native layer.
	 */
	static class ModeLine {

		private final int dotClock; // native value multiplied by 1000
		private final int hdisplay; // horizontal display size
		private final int hsyncstart; // horizontal sync start
		private final int hsyncend; // horizontal sync end
		private final int htotal; // horizontal total size
		private final int vdisplay; // vertical display size
		private final int vsyncstart; // vertical sync start
		private final int vsyncend; // vertical sync end
		private final int vtotal; // vertical total size
		private final int flags;

		/**
		 * Expects at least ten ints in native order: dot clock, four horizontal values, four
		 * vertical values, then flags. The dot clock is scaled by 1000 here and divided back in
		 * toIntArray, so a native 108000 is stored as 108000000 and sent back as 108000. Native
		 * values above 2147483 do not fit in an int after scaling.
		 */
		ModeLine(int[] vidModeModeLine) {
			dotClock = vidModeModeLine[0] * 1000;
			hdisplay = vidModeModeLine[1];
			hsyncstart = vidModeModeLine[2];
			hsyncend = vidModeModeLine[3];
			htotal = vidModeModeLine[4];
			vdisplay = vidModeModeLine[5];
			vsyncstart = vidModeModeLine[6];
			vsyncend = vidModeModeLine[7];
			vtotal = vidModeModeLine[8];
			flags = vidModeModeLine[9];
		}

		/**
		 * Returns dot clock.
		 *
		 * @return the dot clock
		 */
		public int getDotClock() {
			return dotClock;
		}

		/**
		 * Returns horizontal display size.
		 *
		 * @return the horizontal display size
		 */
		public int getHdisplay() {
			return hdisplay;
		}

		/**
		 * Returns horizontal frequency.
		 *
		 * @return the horizontal frequency
		 */
		public double getHorizontalFrequency() {
			try {
				// Divides the dot clock by the total line length, giving the line rate. For
				// example, 108000000 / 1688 gives about 63981.04.
				return (double) dotClock / (double) htotal;
			} catch (ArithmeticException ex) {
				return 0.0;
			}
		}

		/**
		 * Returns horizontal sync end.
		 *
		 * @return the horizontal sync end
		 */
		public int getHsyncend() {
			return hsyncend;
		}

		/**
		 * Returns horizontal sync start.
		 *
		 * @return the horizontal sync start
		 */
		public int getHsyncstart() {
			return hsyncstart;
		}

		/**
		 * Returns horizontal total size.
		 *
		 * @return the horizontal total size.
		 */
		public int getHtotal() {
			return htotal;
		}

		/**
		 * Returns vertical display size.
		 *
		 * @return the vertical display size.
		 */
		public int getVdisplay() {
			return vdisplay;
		}

		/**
		 * Returns vertical frequency.
		 *
		 * @return the vertical frequency
		 */
		public double getVerticalFrequency() {
			try {
				// Divides the line rate by the total line count and adds 0.5, so that the int
				// casts done by callers round to nearest. For example, 63981.04 / 1066 is about
				// 60.02; adding 0.5 gives 60.52, which casts to 60.
				return getHorizontalFrequency() / (getVtotal()) + 0.5;
			} catch (ArithmeticException ex) {
				return 0.0;
			}
		}

		/**
		 * Return vertical sync end.
		 *
		 * @return the vertical sync end
		 */
		public int getVsyncend() {
			return vsyncend;
		}

		/**
		 * Return vertical sync start.
		 *
		 * @return the vertical sync start
		 */
		public int getVsyncstart() {
			return vsyncstart;
		}

		/**
		 * Returns vertical total size.
		 *
		 * @return the vertical total size
		 */
		public int getVtotal() {
			return vtotal;
		}

		/**
		 * Return whether the specified input timing is matching this mode line.
		 *
		 * @param timing the timing to check
		 * @return true if the specified input timing is matching this mode line, false otherwise
		 */
		public boolean isMatching(Timing timing) {
			if (timing == null) {
				return false;
			}
			// The resolution and the refresh rate, rounded as in doGetTiming, are compared. So
			// setXF86VidModeTiming takes the first mode line of that size and rate in native order.
			if (getHdisplay() == timing.getHorizontalResolution()
					&& getVdisplay() == timing.getVerticalResolution()
					&& (int) getVerticalFrequency() == timing.getVerticalFrequency()) {
				return true;
			}
			return false;
		}

		public int[] toIntArray() {
			// Rebuilds the ten-int native layout in the constructor's order and undoes the dot
			// clock scaling, so the array can be handed straight to jniXF86VidSetModeLine.
			return new int[]{
						getDotClock() / 1000, // dot clock
						getHdisplay(), // hdisplay
						getHsyncstart(), // hsyncstart
						getHsyncend(), // hsyncend
						htotal, // htotal
						getVdisplay(), // vdisplay
						getVsyncstart(), // vsyncstart
						getVsyncend(), // vsyncend
						vtotal, // vtotal
						flags // flags
					};
		}
	}

	/**
	 * Holds the native DPMS pair: index 0 is the mode code, and index 1 counts as enabled only
	 * when positive, so 0 or any negative value means disabled.
	 */
	private static class DpmsInfo {

		private final boolean dpmsEnabled;
		private final DPMSMode dpmsMode;

		public DpmsInfo(int[] dpms) {
			dpmsMode = DPMSMode.valueOf(dpms[0]);
			dpmsEnabled = (dpms[1] > 0);
		}

		public boolean getDpmsEnabled() {
			return dpmsEnabled;
		}

		public DPMSMode getDpmsMode() {
			return dpmsMode;
		}
	}

	private static class ScreenSaverInfo {

		private final BlankingMode blankingMode;
		private final ExposuresMode exposuresMode;
		private final int interval;
		private final int timeout;

		/**
		 * Expects the four values in the same order that jniSetScreenSaver takes them, which lets
		 * release pass them straight back.
		 */
		public ScreenSaverInfo(int[] infos) {
			timeout = infos[0];
			interval = infos[1];
			blankingMode = BlankingMode.valueOf(infos[2]);
			exposuresMode = ExposuresMode.valueOf(infos[3]);
		}

		public BlankingMode getBlankingMode() {
			return blankingMode;
		}

		public ExposuresMode getExposuresMode() {
			return exposuresMode;
		}

		public int getInterval() {
			return interval;
		}

		public int getTimeout() {
			return timeout;
		}
	}

	/**
	 * Keeps only the first int of the native xautolock reply, which is used as the process id that
	 * messages are sent to.
	 */
	private static class XAutolockInfo {

		private final int xAutolockPid;

		public XAutolockInfo(int[] autolock) {
			xAutolockPid = autolock[0];
		}

		public int getXAutolockPid() {
			return xAutolockPid;
		}
	}

	/**
	 * Non-static so that capture and release can call the enclosing instance's setScreenSaver,
	 * setDpms and sendMessageToXAutolock.
	 */
	private class XScreenInfo implements ScreenInfo {

		private static final long serialVersionUID = 1L;
		private final DpmsInfo dpms;
		private final ScreenSaverInfo screenSaver;
		private final XAutolockInfo xautolock;

		/**
		 * Takes the snapshot that release later restores. State that changes between construction
		 * and capture is therefore not what release puts back.
		 */
		public XScreenInfo() throws ResourceException {
			screenSaver = new ScreenSaverInfo(jniGetScreenSaver(0));
			dpms = new DpmsInfo(jniGetDpmsInfo(0));
			xautolock = new XAutolockInfo(jniGetXAutolock(0));
		}

		@Override
		public void capture() throws ResourceException {
			// Steps run in order: screen saver, then DPMS, then xautolock. A ResourceException in
			// one step leaves the later steps unapplied.
			setScreenSaver(DISABLE_SCREEN_SAVER, DISABLE_SCREEN_INTERVAL, BlankingMode.DONT_PREFER_BLANKING, ExposuresMode.DONT_ALLOW_EXPOSURES);
			setDpms(false);
			sendMessageToXAutolock(xautolock.getXAutolockPid(), XAutolockMessage.AUTOLOCK_MSG_DISABLE);
		}

		@Override
		public void release() throws ResourceException {
			// Restores the snapshot values. DPMS gets back only its enabled flag, and xautolock is
			// sent ENABLE whatever its earlier state was.
			setScreenSaver(screenSaver.getTimeout(), screenSaver.getInterval(), screenSaver.getBlankingMode(), screenSaver.getExposuresMode());
			setDpms(dpms.getDpmsEnabled());
			sendMessageToXAutolock(xautolock.getXAutolockPid(), XAutolockMessage.AUTOLOCK_MSG_ENABLE);
		}
	}

	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	PlatformFunctionsLinux() {
	}

	@Override
	protected final int doGetColorResolution(DisplayNumber displayNumber) throws ResourceException {
		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		// With Xinerama, the monitors form one X screen, so screen 0 answers for every display
		// number. Otherwise the display number is used as the X screen.
		int screen = isXineramaActive() ? 0 : displayNumber.getValue().intValue();
		return jniGetColorDepth(0, screen);
	}

	@Override
	protected String doGetDeviceString(DisplayNumber displayNumber) {
		// Builds an X display string for display 0 with the display number as the screen. For
		// example, display number 1 gives ":0.1".
		return new StringBuilder(":0.").append(displayNumber.getValue()).toString();
	}

	@Override
	protected final DisplayNumber doGetDisplayNumberForRectangle(Rectangle rectangle) throws NoMatchingDisplayFoundException {
		// Returns the first AWT device, in device order, whose default bounds wholly contain the
		// rectangle. A rectangle that only overlaps one device, or spans two, finds no match and
		// ends in the exception.
		final GraphicsDevice[] graphicsDevices =
				GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		for (int i = 0; i < graphicsDevices.length; i++) {
			if (graphicsDevices[i].getDefaultConfiguration().getBounds().contains(rectangle)) {
				return new DisplayNumber(Integer.valueOf(i));
			}
		}
		throw new NoMatchingDisplayFoundException("Found no display that contains rectangle " + rectangle);
	}

	@Override
	protected final DisplayNumber[] doGetDisplayNumbers() {
		// Numbers run from 0 to count - 1 in AWT device order, the same indexing used by
		// doGetDisplayNumberForRectangle and the AWT fallback in doGetRectangleForDisplayNumber.
		// No devices gives an empty array.
		final int screenCount =
				GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
		final DisplayNumber[] displayNumbers = new DisplayNumber[screenCount];
		for (int i = 0; i < displayNumbers.length; i++) {
			displayNumbers[i] = new DisplayNumber(Integer.valueOf(i));
		}
		return displayNumbers;
	}

	@Override
	protected final byte[] doGetEDIDData(int displayNumber) throws ResourceException {
		// 128 bytes is the size of a base EDID block, the start of the RandR output's EDID.
		byte[] data = new byte[128];
		// The native call returns how many bytes it wrote. Anything short of a full block yields
		// null instead of a partial array.
		return jniGetEDIDData(0, displayNumber, data) == data.length ? data : null;
	}

	@Override
	protected final boolean doIsMirrorSetting(int displayNumber) throws ResourceException {
		return false;
	}

	@Override
	protected final Word[][] doGetGammaRamp(DisplayNumber displayNumber) throws ResourceException, GammaRampException {
		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		if (!isXF86VidModeSupported()) {
			throw new ResourceException("Getting Gamma Ramp not supported");
		}

		// The table size comes from the native layer, so the three arrays match the size of the
		// ramp the screen holds.
		int tableCapacity = jniGetGammaTableCapacity(0, displayNumber.getValue().intValue());
		short[] red = new short[tableCapacity];
		short[] green = new short[tableCapacity];
		short[] blue = new short[tableCapacity];

		jniGetGammaTable(0, displayNumber.getValue().intValue(), tableCapacity, red, green, blue);

		// Row 0 is red, row 1 green and row 2 blue, which is the layout doSetGammaRamp expects
		// back.
		Word[][] allRamps = new Word[3][tableCapacity];

		for (int i = 0; i < tableCapacity; i++) {
			// Masking with 0xFFFF reads each short as unsigned, so a stored -1 becomes 65535
			// instead of a negative Word.
			allRamps[0][i] = new Word(Integer.valueOf(red[i] & 0xFFFF));
			allRamps[1][i] = new Word(Integer.valueOf(green[i] & 0xFFFF));
			allRamps[2][i] = new Word(Integer.valueOf(blue[i] & 0xFFFF));
		}

		return allRamps;
	}

	@Override
	protected final GctFormat doGetGctFormat() {
		return PLATFORM_GCT_FORMAT;
	}

	@Override
	protected final Rectangle doGetRectangleForDisplayNumber(DisplayNumber displayNumber) throws ResourceException, NoMatchingDisplayFoundException {
		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		// Sources are tried in order: RandR, then Xinerama, then XF86VidMode, then AWT bounds. In
		// the RandR case, the size comes from the screen config and the origin from the VidMode
		// viewport. Without VidMode, a zero-filled array is used instead, giving an origin of (0,
		// 0).
		if (isXRRSupported()) {
			int[] config = jniXRRGetScreenConfig(0, displayNumber.getValue().intValue());
			int[] xy = isXF86VidModeSupported() ? jniGetViewPort(0, displayNumber.getValue().intValue()) : new int[2];
			return new Rectangle(xy[0], xy[1], config[0], config[1]);
		}
		if (isXineramaActive()) {
			return xineramaGetRectangle(0, displayNumber.getValue().intValue());
		}
		if (isXF86VidModeSupported()) {
			final ModeLine modeLine = getXF86VidModeLine(0, displayNumber.getValue().intValue());
			final int[] coord = jniGetViewPort(0, displayNumber.getValue().intValue());
			return new Rectangle(coord[0], coord[1], modeLine.getHdisplay(), modeLine.getVdisplay());
		} else {
			// Indexes the AWT devices directly, so a display number at or above the device count
			// throws ArrayIndexOutOfBoundsException rather than NoMatchingDisplayFoundException.
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[displayNumber.getValue().intValue()].getDefaultConfiguration().getBounds();
		}
	}

	@Override
	protected final ScreenInfo doGetScreenSaver(DisplayNumber displayNumber) throws ResourceException {
		// Each call takes a fresh snapshot of the current state, so callers must keep the very
		// instance they captured in order to release it.
		return new XScreenInfo();
	}

	@Override
	protected final Timing doGetTiming(DisplayNumber displayNumber) throws ResourceException, NoMatchingDisplayFoundException {
		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		// The colour depth is fetched first, so its failures surface before either extension is
		// tried. RandR gives width, height and rate at indexes 0 to 2, while the VidMode path
		// derives the rate from the current mode line.
		final int colorDepth = getColorResolution(displayNumber);
		if (isXRRSupported()) {
			int[] values = jniXRRGetScreenConfig(0, displayNumber.getValue().intValue());
			return new Timing(
					Integer.valueOf(values[0]),
					Integer.valueOf(values[1]),
					Integer.valueOf(values[2]),
					Integer.valueOf(colorDepth));
		}
		if (isXF86VidModeSupported()) {
			final ModeLine modeLine = getXF86VidModeLine(0, displayNumber.getValue().intValue());
			return new Timing(
					Integer.valueOf(modeLine.getHdisplay()),
					Integer.valueOf(modeLine.getVdisplay()),
					Integer.valueOf((int) modeLine.getVerticalFrequency()),
					Integer.valueOf(colorDepth));
		}
		throw new ResourceException("Getting Timing not supported");
	}

	@Override
	protected final void doSetGammaRamp(DisplayNumber displayNumber, Word[][] data) throws ResourceException, GammaRampException {
		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		if (!isXF86VidModeSupported()) {
			throw new ResourceException("Setting Gamma Ramp not supported");
		}

		// The red row's length sets the table size, so the green and blue rows must be at least
		// that long. Each Word is narrowed to a short for the native call.
		int dataLength = data[0].length;
		short[] redRamp = new short[dataLength];
		short[] greenRamp = new short[dataLength];
		short[] blueRamp = new short[dataLength];

		for (int i = 0; i < dataLength; i++) {
			redRamp[i] = data[0][i].shortValue();
			greenRamp[i] = data[1][i].shortValue();
			blueRamp[i] = data[2][i].shortValue();
		}

		jniSetGammaTable(0, displayNumber.getValue().intValue(), dataLength, redRamp, greenRamp, blueRamp);
	}

	@Override
	protected final void doSetTiming(DisplayNumber displayNumber, Timing timing) throws NoMatchingDisplayFoundException, ResourceException, TimingSwitchFailedException {
		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		// RandR is handed the requested width, height and rate as they are. Without RandR,
		// setXF86VidModeTiming searches the VidMode mode lines for a match.
		if (isXRRSupported()) {
			jniXRRSetScreenConfig(0,
					displayNumber.getValue().intValue(),
					timing.getHorizontalResolution(),
					timing.getVerticalResolution(),
					timing.getVerticalFrequency());
			return;
		}
		if (isXF86VidModeSupported()) {
			setXF86VidModeTiming(displayNumber, timing);
			return;
		}
		throw new ResourceException("Switching Timing not supported");
	}

	@Override
	protected final void doSetTimingAndCoordiantes(DisplayNumber displayNumber, Timing timing, int x, int y) throws NoMatchingDisplayFoundException, TimingSwitchFailedException, ResourceException {
		// The viewport is moved only after the switch returns, so a failed switch leaves it
		// unchanged. The null check on the display number runs inside doSetTiming before its value
		// is used here.
		doSetTiming(displayNumber, timing);
		jniSetViewPort(0, displayNumber.getValue().intValue(), x, y);
	}

	private ModeLine[] getXF86VidModeAllLines(int screen) throws ResourceException {
		// The int[].class argument lets the native side build the int[][] of mode line rows. Each
		// row becomes one ModeLine, kept in native order.
		int[][] modeLineMatrix = jniXF86VidGetAllModeLines(0, screen, int[].class);
		ModeLine[] modeLines = new ModeLine[modeLineMatrix.length];
		for (int i = 0; i < modeLines.length; i++) {
			modeLines[i] = new ModeLine(modeLineMatrix[i]);
		}
		return modeLines;
	}

	/**
	 * Reads only the mode line currently in use on the screen, not the full list.
	 */
	private ModeLine getXF86VidModeLine(int display, int screen) throws ResourceException {
		return new ModeLine(jniXF86VidGetModeLine(display, screen));
	}

	private boolean isXF86VidModeSupported() {
		// A failed query is logged and treated as unsupported. Callers then fall through to the
		// next extension or throw their own not-supported exception.
		boolean support = false;
		try {
			return jniIsXF86VidModeSupported(0);
		} catch (ResourceException ex) {
			LogHelper.warn(this, ex, "Cannot determine if XF86VidMode is supported");
		}
		return support;
	}

	private boolean isXineramaActive() {
		// A failed query follows the same rule and counts as inactive. doGetColorResolution then
		// uses the given screen, and doGetRectangleForDisplayNumber skips the Xinerama branch.
		boolean active = false;
		try {
			return jniIsXineramaActive(0);
		} catch (ResourceException ex) {
			LogHelper.warn(this, ex, "Cannot determine if Xinerama extension is active");
		}
		return active;
	}

	private boolean isXRRSupported() {
		try {
			// Any non-null version array counts as support. A null reply or a failed query both
			// mean RandR is treated as absent.
			if (jniGetXRRVersion(0) != null) {
				return true;
			}
		} catch (ResourceException ex) {
			LogHelper.warn(this, ex, "Cannot determine if RandR extension is supported");
		}
		return false;
	}

	/**
	 * Every call from this class passes 0 as the display argument. The screen argument is the
	 * display number, except where Xinerama folds all displays into screen 0.
	 */
	private native int jniGetColorDepth(int display, int screen) throws ResourceException;

	private native int[] jniGetDpmsInfo(int display) throws ResourceException;

	/**
	 * Fills the given array and returns the number of bytes written, which doGetEDIDData compares
	 * with the array length.
	 */
	private native int jniGetEDIDData(int display, int screen, byte[] data) throws ResourceException;

	/**
	 * Fills the three caller-allocated arrays in place, with size entries requested for each.
	 */
	private native void jniGetGammaTable(int display, int screen, int size, short[] red, short[] green, short[] blue) throws ResourceException, GammaRampException;

	private native int jniGetGammaTableCapacity(int display, int screen) throws ResourceException;

	private native int[] jniGetScreenSaver(int display);

	private native int[] jniGetViewPort(int display, int screen) throws ResourceException;

	private native int[] jniGetXAutolock(int display) throws ResourceException;

	private native int[] jniGetXRRVersion(int display) throws ResourceException;

	private native boolean jniIsXF86VidModeSupported(int display) throws ResourceException;

	private native boolean jniIsXineramaActive(int display) throws ResourceException;

	private native void jniSendXAutolock(int display, int pid, int message) throws ResourceException;

	private native void jniSetDpmsEnable(int display, boolean enable) throws ResourceException;

	private native void jniSetGammaTable(int display, int screen, int size, short[] red, short[] green, short[] blue) throws ResourceException, GammaRampException;

	private native void jniSetScreenSaver(int display, int timeout, int interval, int blanking, int exposures) throws ResourceException;

	private native void jniSetViewPort(int display, int screen, int x, int y) throws ResourceException;

	private native int[][] jniXF86VidGetAllModeLines(int display, int screen, Class<int[]> c) throws ResourceException;

	private native int[] jniXF86VidGetModeLine(int display, int screen) throws ResourceException;

	private native void jniXF86VidSetModeLine(int display, int screen, int[] modeLine) throws ResourceException, TimingSwitchFailedException;

	private native int[][] jniXineramaGetScreenRectangles(int display, Class<int[]> c) throws ResourceException;

	private native int[] jniXRRGetScreenConfig(int display, int screen) throws ResourceException;

	private native void jniXRRSetScreenConfig(int display, int screen, int width, int height, int frequency) throws ResourceException;

	private void sendMessageToXAutolock(int xautolockPid, XAutolockMessage message) throws ResourceException {
		// Sends the enum's native code to the xautolock process id that was read when XScreenInfo
		// was built.
		jniSendXAutolock(0, xautolockPid, message.getValue());
	}

	private void setDpms(boolean enable) throws ResourceException {
		jniSetDpmsEnable(0, enable);
	}

	private void setScreenSaver(int timeout, int interval, BlankingMode blanking, ExposuresMode exposures) throws ResourceException {
		// Turns the enums into their native codes, so jniSetScreenSaver receives the same int
		// layout that ScreenSaverInfo reads.
		jniSetScreenSaver(0, timeout, interval, blanking.getValue(), exposures.getValue());
	}

	private final void setXF86VidModeTiming(final DisplayNumber displayNumber, final Timing timing) throws NoMatchingDisplayFoundException, TimingSwitchFailedException, ResourceException {
		// Applies the first mode line, in native order, that isMatching accepts. If none match, no
		// native switch is made and TimingSwitchFailedException is thrown.
		ModeLine[] xf86VidModeAllLines = getXF86VidModeAllLines(displayNumber.getValue().intValue());
		for (ModeLine modeline : xf86VidModeAllLines) {
			if (modeline.isMatching(timing)) {
				jniXF86VidSetModeLine(0, displayNumber.getValue().intValue(), modeline.toIntArray());
				return;
			}
		}
		throw new TimingSwitchFailedException();
	}

	private Rectangle xineramaGetRectangle(int display, int screen) throws ResourceException, NoMatchingDisplayFoundException {
		int[][] coords = jniXineramaGetScreenRectangles(0, int[].class);
		// Looks screens up by index in the Xinerama rectangle list, where an index past the end
		// throws NoMatchingDisplayFoundException. The rectangle is built from row indexes 1 to 4
		// as x, y, width and height.
		if (screen >= coords.length) {
			throw new NoMatchingDisplayFoundException();
		}
		int[] values = coords[screen];
		return new Rectangle(values[1], values[2], values[3], values[4]);
	}
}
