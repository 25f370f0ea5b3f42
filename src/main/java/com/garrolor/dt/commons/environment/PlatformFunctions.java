package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.swing.RepaintManager;

/**
 * PlatformFunction classes give access to system resources with automatic OS
 * selection.
 * 
 */
public abstract class PlatformFunctions {
	/**
	 * Interface to implement the call to the OS specific timing switch methods
	 * which was wrapped by <code>withoutRepaintManager</code>
	 * <p>
	 * see <code>withoutRepaintManager</code>
	 * 
	 */
	private interface TimingSwitchCallback {
		/**
		 * The anonymous implementations below declare NoMatchingDisplayFoundException and
		 * UnsupportedOSTypeException as well. That compiles only if those are unchecked or
		 * subclasses of TimingSwitchFailedException.
		 */
		public void run() throws TimingSwitchFailedException;
	}

	public interface ScreenInfo {
		/**
		 * Prevents the display from going black and DPMS from kicking in.
		 * 
		 */
		public void capture() throws ResourceException;

		/**
		 * Reverts the effect of <code>capture()</code>.
		 * 
		 */
		public void release() throws ResourceException;
	}

	/**
	 * Replaced whenever the Session0 flag no longer matches the kind of instance held; see
	 * getInstance.
	 */
	private static PlatformFunctions instance = null;
	private static boolean isSession0 = false;

	/**
	 * Makes the computer beep.
	 * 
	 * @param duration
	 *            in milliseconds
	 * @param frequency
	 *            in Hertz
	 */
	public static final void beep(final int frequency, final int duration) {
		// Arguments are passed as frequency first, then duration.
		getInstance().doBeep(frequency, duration);
	}

	/**
	 * Queries The bit depth supported by the hardware for a display.
	 * 
	 * @param displayNumber
	 *            the target display
	 * @return The listed bit depth of the display whose <code>
	 *         DisplayNumber</code>
	 *         matches the provided argument. <code>0</code> is
	 *         returned if this could not be determined.
	 * @throws NullPointerException
	 *             if provided argument is <code>null</code>.
	 */
	public static final int getColorResolution(
			final DisplayNumber displayNumber) {
		// A null or unlisted number fails before the platform is queried. A platform failure after
		// that point is reported as 0, not as an exception.
		Verify.notNull("displayNumber", displayNumber);
		if (!isDisplayNumberAvailable(displayNumber)) {
			throw new NoMatchingDisplayFoundException(
					"Display with number "
							+ displayNumber.getValue()
							+ " is not available!");
		}
		try {
			return getInstance().doGetColorResolution(displayNumber);
		} catch (final ResourceException e) {
			return 0;
		}
	}

	/**
	 * Returns the OS specific device string.
	 * 
	 * @return the device string for a specific screen identified by its
	 *         <code>DisplayNumber</code>
	 */
	public static String getDeviceString(final DisplayNumber displayNumber) {
		return getInstance().doGetDeviceString(displayNumber);
	}

	/**
	 * Looks for the <code>DisplayNumber</code> of the display which contains
	 * the provided rectangle.
	 * 
	 * @param rectangle
	 *            An arbitrary rectangle within which the result display is
	 *            expected.
	 * @return The <code>DisplayNumber</code> of the result display.
	 * @throws NoMatchingDisplayFoundException
	 *             if none of the available displays contain the provided
	 *             rectangle
	 * @throws NullPointerException
	 *             if <code>rectangle</code> is <code>null</code>
	 */
	public static final DisplayNumber getDisplayNumberForRectangle(
			final Rectangle rectangle) throws NoMatchingDisplayFoundException {
		// A NoMatchingDisplayFoundException thrown by the platform passes through unchanged. Only
		// ResourceException is converted, with the rectangle added to the message.
		try {
			return getInstance().doGetDisplayNumberForRectangle(rectangle);
		}
		catch (final ResourceException e) {
			// the given rectangle can't be mapped to a display
			throw new NoMatchingDisplayFoundException(
					"Found no display that contains rectangle " + rectangle);
		}
	}

	/**
	 * Retrieves the <code>DisplayNumber</code> of a display positioned at the
	 * given index.
	 * 
	 * @param screenIndex
	 *            Index of a display in a consecutive group of available
	 *            displays; must not be <code>null</code>
	 * @return <code>DisplayNumber</code> of matching display
	 * @throws NoMatchingDisplayFoundException
	 *             if no displays stand at the given index
	 * @throws NullPointerException
	 *             if <code>screenIndex</code> is <code>null</code>
	 */
	public static final DisplayNumber getDisplayNumberForScreenIndex(
			final ScreenIndex screenIndex) throws NoMatchingDisplayFoundException {

		// null here means the index is past the end of the current display list.
		final DisplayNumber displayNumber = doGetDisplayNumberForScreenIndex(screenIndex);
		if (displayNumber != null) {
			return displayNumber;
		}

		throw new NoMatchingDisplayFoundException("Can't find DisplayNumber for ScreenIndex "
				+
				screenIndex +
				".");
	}

	/**
	 * Queries the available displays and returns their <code>DisplayNumber</code>s.
	 * 
	 * @return the available display numbers, an empty array if no displays are
	 *         available
	 */
	public static final DisplayNumber[] getDisplayNumbers() {
		// In a headless environment the platform layer is never asked, and no displays are
		// reported.
		if (GraphicsEnvironment.isHeadless()) {
			return new DisplayNumber[0];
		}
		try {
			return getInstance().doGetDisplayNumbers();
		} catch (final ResourceException e) {
			return new DisplayNumber[0];
		}
	}

	/**
	 * Retrieves a display's EDID data in a plain bytefield. See
	 * {@link com.garrolor.dt.commons.edid.EDIData EDIData} for more information on
	 * what to do with this data.
	 * 
	 * @param displayNumber
	 *            The {@link DisplayNumber} of the target display.
	 * @return the queried EDID data, <code>null</code> if unavailable
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>
	 */
	public static final byte[] getEDIDData(final DisplayNumber displayNumber) {
		try {
			// A null argument fails at getValue before any platform call. A platform failure
			// returns null, as for a display without EDID.
			return getInstance().doGetEDIDData(displayNumber.getValue().intValue());
		} catch (final ResourceException e) {
			return null;
		}
	}

	/**
	 * Checks whether or not a display has been set to be a mirror display to
	 * its
	 * primary display.
	 * 
	 * @param displayNumber
	 *            The {@link DisplayNumber} of a display to check for a mirror
	 *            setting; must not be <code>null</code>.
	 * @return <code>true</code>, if the queried display is the mirror display
	 *         of a
	 *         real primary display - else <code>false</code>
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>
	 */
	public static final boolean isMirrorSetting(final DisplayNumber displayNumber) {
		try {
			// A platform failure returns false, which cannot be told apart from "not mirrored".
			return getInstance().doIsMirrorSetting(displayNumber.getValue().intValue());
		} catch (final ResourceException e) {
			return false;
		}
	}

	/**
	 * Gets the local GammaRamp table for the given display.
	 * 
	 * @param displayNumber
	 *            the {@link DisplayNumber} of the display to which the gamma
	 *            ramp belongs; must not be <code>null</code>.
	 * @return Returns the Gamma Ramp table.
	 * @throws GammaRampException
	 *             Thrown if gamma table reading fails.
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>.
	 */
	public static Word[][] getGammaRamp(final DisplayNumber displayNumber)
			throws GammaRampException {
		Verify.notNull("displayNumber", displayNumber);
		if (!isDisplayNumberAvailable(displayNumber)) {
			throw new NoMatchingDisplayFoundException(
					"Display with number "
							+ displayNumber.getValue()
							+ " is not available!");
		}
		try {
			// A GammaRampException from the platform passes through unchanged here. Only
			// ResourceException is wrapped.
			return getInstance().doGetGammaRamp(displayNumber);
		}
		catch (ResourceException e) {
			throw new GammaRampException("getGammaRamp", e);
		}
	}

	/**
	 * Maintains and provides information about the OS specific
	 * <code>GctFormat</code>.
	 * 
	 */
	public static final GctFormat getGctFormat() {
		return getInstance().doGetGctFormat();
	}

	/**
	 * Retrieves the native AWT rectangle for the display identified by the
	 * provided <code>DisplayNumber</code>.
	 * 
	 * @param displayNumber
	 *            the target display; must not be <code>null</code>
	 * @return the AWT rectangle for the queried display, not <code>null</code>
	 * @throws NoMatchingDisplayFoundException
	 *             if the provided display does not exist
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>
	 */
	public static final Rectangle getRectangleForDisplayNumber(
			final DisplayNumber displayNumber)
			throws NoMatchingDisplayFoundException {

		try {
			return getInstance().doGetRectangleForDisplayNumber(displayNumber);
		}
		catch (final ResourceException e) {
			// Only the message of the platform failure is carried over into the new exception.
			throw new NoMatchingDisplayFoundException(e.getMessage());
		}
	}

	/**
	 * Retrieves the <code>ScreenIndex</code> of a display identified by its
	 * <code>DisplayNumber</code>.
	 * 
	 * @param displayNumber
	 *            identifier of target display
	 * @return <code>ScreenIndex</code> of matching display
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>
	 * @throws NoMatchingDisplayFoundException
	 *             if a {@link DisplayNumber} is queried that does not stand in
	 *             range of current display numbers
	 */
	public static final ScreenIndex getScreenIndexForDisplayNumber(
			final DisplayNumber displayNumber)
			throws NoMatchingDisplayFoundException {

		// A ScreenIndex is the position in the current display list. For example, with numbers [1,
		// 2, 4], DisplayNumber 4 maps to ScreenIndex 2. When headless, the list is empty and this
		// always throws.
		final DisplayNumber[] displayNumbers = getDisplayNumbers();
		for (int i = 0; i < displayNumbers.length; i++) {
			if (displayNumbers[i].equals(displayNumber)) {
				return new ScreenIndex(Integer.valueOf(i));
			}
		}
		throw new NoMatchingDisplayFoundException("DisplayNumber "
				+
				displayNumber.getValue()
				+
				" does not exist.");
	}

	/**
	 * Returns a Screen info instance, which can be used to execute certain
	 * operation which can normally only be executed by the OS.
	 * 
	 * @param displayNumber
	 * @return new instance of {@link ScreenInfo}
	 */
	public static final ScreenInfo getScreenInfo(final DisplayNumber displayNumber) {
		try {
			// Returns null when the platform fails, so callers must check the result before
			// calling capture or release.
			return getInstance().doGetScreenSaver(displayNumber);
		}
		catch (final ResourceException e) {
			return null;
		}
	}

	/**
	 * Queries the current timing setting for a display.
	 * 
	 * @param displayNumber
	 *            The target display's <code>DisplayNumber</code>; must not be
	 *            <code>null</code>
	 * @return the queried display mode
	 * @throws NoMatchingDisplayFoundException
	 *             provided display number stands out of range of current
	 *             display numbers
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>
	 */
	public static final Timing getTiming(final DisplayNumber displayNumber)
			throws NoMatchingDisplayFoundException {

		try {
			return getInstance().doGetTiming(displayNumber);
		}
		catch (final ResourceException e) {
			throw new NoMatchingDisplayFoundException(e.getMessage());
		}
	}

	/**
	 * Checks the provided <code>DisplayNumber</code>'s availability in the
	 * current display environment.
	 * 
	 * @param displayNumber
	 *            identifier of target display
	 * @return <code>true</code> if a display with the given display number
	 *         exists
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>
	 * 
	 */
	public static final boolean isDisplayNumberAvailable(final DisplayNumber displayNumber) {
		// The display list is queried afresh on every call. A null argument throws only when at
		// least one display is listed; with none listed, false is returned.
		for (final DisplayNumber availableNumber : getDisplayNumbers()) {
			if (displayNumber.equals(availableNumber)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if a given screen index matches an available display.
	 * 
	 * @param screenIndex
	 *            the index to check
	 * @return <code>true</code> if available
	 */
	public static final boolean isScreenIndexAvailable(final ScreenIndex screenIndex) {
		// The null check comes first because doGetDisplayNumberForScreenIndex dereferences its
		// argument.
		return screenIndex != null && doGetDisplayNumberForScreenIndex(screenIndex) != null;
	}

	/**
	 * Sets the GammaRamp table for the given display.
	 * 
	 * @param displayNumber
	 *            the {@link DisplayNumber} of the display to set the gamma ramp
	 *            for; must not be <code>null</code>.
	 * @param gammaRamp
	 *            the gamma ramp that shall be set
	 * @throws GammaRampException
	 *             Thrown if gamma table writing fails.
	 * @throws NoMatchingDisplayFoundException
	 *             if <code>displayNumber</code> is not existing
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>.
	 */
	public static void setGammaRamp(final DisplayNumber displayNumber, final Word[][] gammaRamp)
			throws GammaRampException, NoMatchingDisplayFoundException {
		Verify.notNull("displayNumber", displayNumber);
		if (!isDisplayNumberAvailable(displayNumber)) {
			throw new NoMatchingDisplayFoundException(
					"Display with number "
							+ displayNumber.getValue()
							+ " is not available!");
		}

		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());

		try {
			// set the new gamma table.
			getInstance().doSetGammaRamp(displayNumber, gammaRamp);
		}
		catch (ResourceException e) {
			throw new GammaRampException("setGammaRamp", e);
		}
		catch (GammaRampException e) {
			// The platform's GammaRampException is wrapped again. Its message holds the whole
			// table, rendered by Arrays.deepToString.
			throw new GammaRampException(Arrays.deepToString(gammaRamp), e);
		}
	}

	/**
	 * Attempts to set the timing for the provided <code>DisplayNumber</code>.
	 * Intended to be called from outside the package.
	 * 
	 * @param displayNumber
	 *            identifier of target display; must not be <code>null</code>
	 * @param timing
	 *            target Target screen settings
	 * @throws NoMatchingDisplayFoundException
	 *             when the designated screen does not exist in the GCT
	 * @throws TimingSwitchFailedException
	 *             setting timing failed due to error raised by operating system
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> is <code>null</code>
	 */
	public static final void setTiming(final DisplayNumber displayNumber,
			final Timing timing) throws NoMatchingDisplayFoundException,
			TimingSwitchFailedException {
		Verify.notNull("displayNumber", displayNumber);

		// The OS call runs while no Swing RepaintManager is installed. withoutRepaintManager puts
		// the previous one back afterwards.
		withoutRepaintManager(new TimingSwitchCallback() {

			@Override
			public void run() throws NoMatchingDisplayFoundException,
					UnsupportedOSTypeException, TimingSwitchFailedException {

				try {
					// here, the repaint manager is set to null
					getInstance().doSetTiming(displayNumber, timing);
				}
				catch (ResourceException e) {
					throw new TimingSwitchFailedException(e);
				}

			}

		});

	}

	/**
	 * Attempts to set the timing for the provided
	 * <code>DisplayNumber</code>, and, in addition, to position this selected
	 * display
	 * to the coordinates x and y.
	 * Intended to be called from outside the package.
	 * 
	 * @param displayNumber
	 *            identifier of target display; must not be <code>null</code>
	 * @param timing
	 *            target Target screen settings; must not be <code>null</code>
	 * @throws NoMatchingDisplayFoundException
	 *             when the designated screen does not exist in the GCT
	 * @throws TimingSwitchFailedException
	 *             setting timing failed due to error raised by operating system
	 * @throws NullPointerException
	 *             if <code>displayNumber</code> or <code>timing</code> is
	 *             <code>null</code>
	 */
	public static final void setTimingAndCoordiantes(final DisplayNumber displayNumber,
			final Timing timing, final int x, final int y)
			throws NoMatchingDisplayFoundException,
			TimingSwitchFailedException {
		Verify.notNull("displayNumber", displayNumber);
		Verify.notNull("timing", timing);

		withoutRepaintManager(new TimingSwitchCallback() {

			@Override
			public void run() throws TimingSwitchFailedException {
				try {
					// here, the repaint manager is set to null
					getInstance().doSetTimingAndCoordiantes(displayNumber, timing, x, y);
				}
				catch (ResourceException e) {
					throw new TimingSwitchFailedException(e);
				}
			}
		});
	}
	/**
	 * Sets the repaint Manager to null for the duration of the passed callback
	 * and back to its original value afterwards.
	 * 
	 * @param callback
	 * @throws TimingSwitchFailedException
	 */
	protected static void withoutRepaintManager(final TimingSwitchCallback callback)
			throws TimingSwitchFailedException {
		// The current manager is captured before it is cleared, so that exactly this one can be
		// restored.
		final RepaintManager oldRepaintManager = RepaintManager.currentManager(null);
		RepaintManager.setCurrentManager(null);

		try {
			callback.run();
		}
		finally {
			// Restored in finally, so a failed timing switch still leaves Swing with its original
			// manager.
			RepaintManager.setCurrentManager(oldRepaintManager);
		}
	}
	private static final DisplayNumber doGetDisplayNumberForScreenIndex(final ScreenIndex screenIndex) {
		final DisplayNumber[] displayNumbers = getDisplayNumbers();
		// The index must be below the display count. For example, with 2 displays, indices 0 and 1
		// map to numbers and 2 yields null.
		if (displayNumbers.length > screenIndex.getValue().intValue()) {
			return displayNumbers[screenIndex.getValue().intValue()];
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the singleton instance of this class
	 * 
	 * @return singleton instance
	 * @throws UnsupportedOSTypeException
	 *             if current OS is not supported (means, could not be detected)
	 */
	private static PlatformFunctions getInstance() throws UnsupportedOSTypeException {
		// The flag is checked on every call. Turning it on replaces any platform instance with a
		// Session0 instance. Turning it off replaces the Session0 instance with a new platform
		// instance. A platform instance is otherwise created only once.
		if (isSession0) {
			if (!(instance instanceof PlatformFunctionsSession0)) {
				instance = new PlatformFunctionsSession0();
			}
		}
		else {
			if (instance == null || instance instanceof PlatformFunctionsSession0) {
				final OSType type = OSType.detect();
				switch (type) {
				case WINDOWS:
					instance = new PlatformFunctionsWindows();
					break;
				case LINUX:
					instance = new PlatformFunctionsLinux();
					break;
				case MACOSX:
					instance = new PlatformFunctionsMacOsX();
					break;
				default:
					throw new UnsupportedOSTypeException(type);
				}
			}
		}
		return instance;
	}
	/**
	 * @param boolean set
	 */
	public static void setSession0(final boolean set) {
		// Takes effect on the next public call, because getInstance re-reads the flag each time.
		isSession0 = set;
	}

	/**
	 * @return boolean
	 */
	public static boolean getSession0Status() {
		return isSession0;
	}

	/**
	 * @param String
	 *            log
	 */
	public static void outputLog(final String log) {
		// The variable's value is used as a prefix with no separator added, so it must end in one
		// for the file to land inside that directory.
		final File file = new File(System.getenv("RADICS_HOME") + "test.log");
		FileWriter fileWriter;

		try {
			// Opened in append mode, so earlier entries are kept.
			fileWriter = new FileWriter(file, true);

			final GregorianCalendar calendar = new GregorianCalendar();
			final String dateString = calendar.getTime().toString();

			/*
			 * 時間と文字列を結合してファイルに出力
			 */
			final String output_string = dateString + " " + log + "\r\n";

			// Each entry ends in CRLF on every OS.
			fileWriter.write(output_string);

			fileWriter.close();
		}
		catch (final IOException e) {

		}
	}

	/**
	 * Implementations report platform failures as ResourceException. The public static wrappers
	 * turn these into 0, null, false or a domain exception.
	 */
	protected abstract int doGetColorResolution(DisplayNumber displayNumber) throws ResourceException;

	protected abstract String doGetDeviceString(DisplayNumber displayNumber);

	protected abstract DisplayNumber doGetDisplayNumberForRectangle(Rectangle rectangle) throws ResourceException,
			NoMatchingDisplayFoundException;

	protected abstract DisplayNumber[] doGetDisplayNumbers() throws ResourceException;

	protected abstract byte[] doGetEDIDData(int displayNumberValue) throws ResourceException;

	protected abstract boolean doIsMirrorSetting(int displayNumberValue) throws ResourceException;

	protected abstract Word[][] doGetGammaRamp(DisplayNumber displayNumber) throws GammaRampException,
			ResourceException;

	protected abstract GctFormat doGetGctFormat();

	protected abstract Rectangle doGetRectangleForDisplayNumber(DisplayNumber displayNumber)
			throws ResourceException,
			NoMatchingDisplayFoundException;

	/**
	 * Returns a Screen info instance, which can be used to execute certain
	 * operation which can normally only be executed by the OS.
	 * 
	 * @return new instance of {@link ScreenInfo}
	 */
	protected abstract ScreenInfo doGetScreenSaver(DisplayNumber displayNumber) throws ResourceException;

	protected abstract Timing doGetTiming(DisplayNumber displayNumber) throws ResourceException,
			NoMatchingDisplayFoundException;

	protected abstract void doSetGammaRamp(DisplayNumber displayNumber, Word[][] gammaRamp)
			throws GammaRampException,
			ResourceException;

	/**
	 * The default ignores frequency and plays the system beep. The duration beyond 200 ms is spent
	 * sleeping. For example, 500 gives a 300 ms wait, and 200 or less gives none.
	 */
	protected void doBeep(final int frequency, final int duration) {
		Toolkit.getDefaultToolkit().beep();
		if (duration > 200) {
			ThreadHelper.uninterruptableSleep(duration - 200);
		}
	}

	protected abstract void doSetTiming(DisplayNumber displayNumber, Timing timing)
			throws NoMatchingDisplayFoundException, TimingSwitchFailedException, ResourceException;

	protected abstract void doSetTimingAndCoordiantes(DisplayNumber displayNumber, Timing timing,
			int x, int y)
			throws NoMatchingDisplayFoundException, TimingSwitchFailedException, ResourceException;

}
