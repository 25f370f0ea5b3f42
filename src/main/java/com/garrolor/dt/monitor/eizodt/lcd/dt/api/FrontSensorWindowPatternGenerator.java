package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.AbstractPatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorSetting;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.testpattern.SquareTestpattern;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *
 * A {@link PatternGenerator PatternGenerator} for the front sensor window
 * displayed on a monitor.
 *
 */
public class FrontSensorWindowPatternGenerator extends AbstractPatternGenerator {

	/**
	 * The mask is placed relative to the screen bounds origin. With bounds at (1920, 0), its
	 * top-left corner lands at (4510, 2260).
	 */
	private static final int MASK_POSITION_Y = 2260;

	private static final int MASK_POSITION_X = 2590;

	private static final int MASK_HEIGHT = 300;

	private static final int MASK_WIDTH = 600;

	private final FrontSensor frontSensor;

	private final Rectangle screenBounds;

	/**
	 * Created lazily by getMaskPanel, and only when screenBounds is not null.
	 */
	private JFrame maskPanel;

	/**
	 *
	 * Creates a {@link FrontSensorWindowPatternGenerator FrontSensorWindowPatternGenerator}.
	 *
	 * @param frontSensor
	 *            the monitors front sensor.
	 * @param screenBounds
	 *            bounds of the screen the mask panel is placed on.
	 */
	public FrontSensorWindowPatternGenerator(final FrontSensor frontSensor, final Rectangle screenBounds) {
		this.frontSensor = frontSensor;
		this.screenBounds = screenBounds;
	}

	/**
	 *
	 * {@inheritDoc} <p> Disposing only releases the top most state of the mask panel.</p>
	 */
	@Override
	public final void dispose() {
		// Only clears always-on-top. The mask frame is neither hidden nor disposed here.
		this.doSetTopMost(false);
	}

	/**
	 *
	 * {@inheritDoc} <p> The <code>FrontSensorWindowPatternGenerator</code> uses
	 * {@link com.garrolor.dt.commons.monitor.ColorType#GRAYSCALE grayscale} colors.</p>
	 */
	@Override
	public final ColorType getColorType() {
		return ColorType.GRAYSCALE;
	}

	@Override
	public final PatternGeneratorSetting getPatternGeneratorSetting() {
		LogHelper.warn(this, "PatternGenerator#getPatternGeneratorSetting is not implemented yet!");
		return null;
	}

	/**
	 *
	 * {@inheritDoc} <p> The {@link PatternGeneratorType PatternGeneratorType} of
	 * <code>FrontSensorWindowPatternGenerator</code>s is 'FrontSensorWindow'.</p>
	 */
	@Override
	public final PatternGeneratorType getPatternGeneratorType() {
		return PatternGeneratorType.FRONT_SENSOR_WINDOW;
	}

	/**
	 *
	 * {@inheritDoc} <p> The <code>FrontSensorWindowPatternGenerator</code> always offers
	 * <code>1.0</code>.</p>
	 */
	@Override
	public double getPerformanceFactor() {
		return 1.0;
	}

	/**
	 *
	 * {@inheritDoc} <p> The only supported {@link Testpattern testpattern}s are
	 * <code>SquareTestpattern</code>s at the center position.</p>
	 */
	@Override
	public final boolean isTestpatternSupported(final Testpattern testpattern) {
		final SquareTestpattern squareTestpattern = this.toSquareTestpattern(testpattern);
		if (squareTestpattern == null) {
			return false;
		}
		// Square patterns at any other position are rejected, as are patterns that are not
		// squares.
		if (squareTestpattern.getPosition() == MeasurementSquarePosition.CENTER) {
			return true;
		}

		return false;
	}

	@Override
	public final void setColorDepth(final ColorDepth colorDepth) {
		// pattern generator does ignore this feature
	}

	@Override
	public final void setMeasurementDevicePlacementActive(final boolean measurementDevicePlacementActive) {
	}

	@Override
	public final void setPatternGeneratorSetting(final PatternGeneratorSetting patternGeneratorSetting) {
	}

	/**
	 * Draws only {@code SquareTestpattern}s with {@code measurementSquarePosition = CENTER} by
	 * setting the front sensor window color to the foreground color.
	 */
	@Override
	protected final Testpattern doDraw(final Testpattern testpattern) throws ResourceException {
		// An unsupported pattern leaves the window color unchanged, and the previous pattern is
		// reported as current.
		if (!this.isTestpatternSupported(testpattern)) {
			LogHelper.warn(this, "Can't draw " + testpattern);
			return this.getCurrentTestpattern();
		}
		final SquareTestpattern squareTestpattern = this.toSquareTestpattern(testpattern);
		// Guaranteed by the check above; assert only runs when assertions are enabled.
		assert (squareTestpattern != null);
		final ColorValue foregroundColorValue = squareTestpattern.getFg();
		// Only the foreground percentage is used, and the background is ignored. The color goes to
		// the sensor window through the front sensor, not to the screen. A 50% foreground becomes
		// 50% gray.
		this.getFrontSensor().setWindowColorValue(ColorValueMonochrome.createFromPercental(foregroundColorValue.getPercentalValue().doubleValue()));
		return testpattern;
	}

	@Override
	protected final void doSetCursorVisible(final boolean cursorVisible) {
	}

	/**
	 *
	 * {@inheritDoc} <p> Sets the always-on-top state of the mask panel.</p>
	 */
	@Override
	protected final void doSetTopMost(final boolean topMost) {
		// Without screen bounds no mask exists, so top-most and visibility calls do nothing.
		if (this.getMaskPanel() == null) {
			return;
		}
		this.getMaskPanel().setAlwaysOnTop(topMost);
		// Only raising the mask pauses for 150 ms; lowering returns immediately.
		if (topMost) {
			// short pause after bringing the mask panel to the front
			ThreadHelper.interruptableSleep(150L);
		}
	}

	@Override
	protected final void doSetVisible(final boolean visible) {
		if (this.getMaskPanel() == null) {
			return;
		}
		this.getMaskPanel().setVisible(visible);
	}

	private FrontSensor getFrontSensor() {
		return this.frontSensor;
	}

	private JFrame getMaskPanel() {
		// With null bounds the mask is never created, and every call returns null.
		if (this.getScreenBounds() == null) {
			return null;
		}
		if (this.maskPanel == null) {
			final Point maskPanelLocation = new Point(this.getScreenBounds().x + MASK_POSITION_X, this.getScreenBounds().y + MASK_POSITION_Y);

			final JFrame mask = new JFrame();
			// The 0,0 origin set here is replaced by setLocation below, so only the size takes
			// effect.
			mask.setBounds(0, 0, MASK_WIDTH, MASK_HEIGHT);
			mask.setBackground(Color.BLACK);
			mask.setForeground(Color.BLACK);

			final JPanel content = new JPanel();
			content.setForeground(Color.BLACK);
			content.setBackground(Color.BLACK);
			// The black content panel fills the frame, so the whole mask area shows black.
			mask.add(content);

			mask.setLocation(maskPanelLocation);
			// Java allows setUndecorated only while the frame is not displayable. It must stay
			// before any pack or setVisible call.
			mask.setUndecorated(true);
			this.maskPanel = mask;
		}

		return this.maskPanel;
	}

	private Rectangle getScreenBounds() {
		return this.screenBounds;
	}

	private SquareTestpattern toSquareTestpattern(final Testpattern testpattern) {
		// Any other pattern type gives null, which callers treat as unsupported.
		if (testpattern instanceof SquareTestpattern) {
			return (SquareTestpattern) testpattern;
		}
		return null;
	}
}
