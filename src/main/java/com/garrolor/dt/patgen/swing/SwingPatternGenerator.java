/*
 * Shows test patterns full-screen in an undecorated Swing frame on the display chosen by a
 * ScreenIndex, as the Swing variant of the external pattern generator. Drawing goes through
 * createExtGraphics, which makes an off-screen BufferedImage the size of the frame, and then
 * onDraw, which transforms that image and hands it to the ImageCanvas to paint. Flashing an area
 * paints shapes on the frame's glass pane, and a translucent round crosshair window can be placed
 * over the measurement square. Most public operations are synchronized, assert that they are not
 * called on the event dispatch thread, and pass their Swing work to SwingHelper.runInDispatch.
 */
package com.garrolor.dt.patgen.swing;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.NoMatchingDisplayFoundException;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.ScreenUtils;
import com.garrolor.dt.commons.environment.SmfitConfigurator;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.AbstractExternalPatternGenerator;
import com.garrolor.dt.patgen.api.BufferedImageGraphicsAdapter;
import com.garrolor.dt.patgen.api.FlashablePatGen;
import com.garrolor.dt.patgen.api.FlashableTestpattern;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.swing.components.CrosshairFrame;
import com.garrolor.dt.patgen.testpattern.AdaptableMeasurementPattern;
import com.garrolor.dt.patgen.utils.TestpatternUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class SwingPatternGenerator extends AbstractExternalPatternGenerator<BufferedImageGraphicsAdapter> implements
    FlashablePatGen {
  /**
   * When hiding on right click is enabled in the generator state, a right click disposes the
   * frame, unless the menu selection manager has a selected path, which means a popup menu is
   * open.
   */
  private class CloseOnRightClickMouseListener extends MouseAdapter {

    @Override
    public void mouseClicked(final MouseEvent e) {
      // A right click that opened a popup menu on the frame does not hide it.
      if (getPatternGeneratorState().isHideOnRightMouseButtonClickEnabled() && SwingUtilities.isRightMouseButton(e)
          && MenuSelectionManager.defaultManager().getSelectedPath().length == 0) {
        getFrame().dispose();
      }
    }
  }

  /**
   * Fills a fixed set of shapes in one translucent colour; flash places it on the glass pane and
   * changes the colour on each step to make the shapes pulse.
   */
  private static class FlashPanel extends JComponent {

    private static final long serialVersionUID = 1L;

    private Color shapeColor;

    private final Collection<Shape> shapes;

    /**
     * The union with the initial zero-size rectangle at the origin keeps (0,0) inside the bounds,
     * so the panel's coordinates match the glass pane's and each shape is filled at its own
     * position.
     */
    public FlashPanel(final Collection<Shape> shapes, final Color shapeColor) {
      this.shapes = shapes;
      this.shapeColor = shapeColor;
      Rectangle rectangle = new Rectangle();
      for (final Shape shape : this.shapes) {
        rectangle = rectangle.union(shape.getBounds());
      }
      setBounds(rectangle);
    }

    @Override
    protected final void paintComponent(final Graphics g) {
      super.paintComponent(g);
      g.setColor(shapeColor);
      final Graphics2D g2d = (Graphics2D)g;
      for (final Shape shape : shapes) {
        g2d.fill(shape);
      }
    }

    private final void setShapeColor(final Color shapeColor) {
      this.shapeColor = shapeColor;
    }
  }

  /**
   * Holds the last finished pattern image and paints it 1:1, or paints black when no image is
   * held.
   */
  private class ImageCanvas extends JPanel implements HierarchyListener {

    private static final long serialVersionUID = 1L;

    private Image backImage;

    public ImageCanvas() {
      setDoubleBuffered(false);
      setOpaque(true);
      setLayout(null);
      setEnabled(false);
      addHierarchyListener(this);
    }

    /**
     * A null image is logged and ignored, so the canvas keeps showing the previous image.
     */
    public void flipImage(final BufferedImage image) {
      SwingHelper.runInDispatch(new Runnable() {

        @Override
        public void run() {
        }
      });
      if (image == null) {
        LogHelper.error(this, "Image for testpattern is 'null'!!");
        assert false;
        return;
      }
      drawImageOffScreen(image);
      revalidate();
      repaint();
      SwingHelper.runInDispatch(new Runnable() {

        @Override
        public void run() {
        }
      });
    }

    @Override
    public void hierarchyChanged(final HierarchyEvent event) {
      // Drops the held image once the canvas stops showing, so the next paint after it is shown
      // again is black until a new pattern arrives.
      if (((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0L) && !isShowing()) {
        drawImageOffScreen(null);
      }
    }

    @Override
    public void paintComponent(final Graphics graphics) {
      assert EventQueue.isDispatchThread() : "Do not call paint directly!";
      final Image image = backImage;
      if (image != null) {
        // With one tile on each axis, the loops make a single drawImage call that copies the whole
        // image from source (0,0,w,h) to destination (0,0,w,h) unscaled.
        final int xTimes = 1;
        final int yTimes = 1;
        final int w = image.getWidth(null) / xTimes;
        final int h = image.getHeight(null) / yTimes;
        for (int i = 0; i < xTimes; i++) {
          for (int j = 0; j < yTimes; j++) {
            graphics.drawImage(image, i * w, j * h, w, h, i * w, j * h, w, h, null);
          }
        }
        return;
      }
      graphics.setColor(Color.BLACK);
      graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * The field is only written inside a task queued on the event dispatch thread, the same thread
     * that reads it in paintComponent.
     */
    private void drawImageOffScreen(final BufferedImage image) {
      EventQueue.invokeLater(new Runnable() {

        @Override
        public void run() {
          backImage = image;
        }
      });
    }
  }

  /**
   * When toggling on left click is enabled, a left click flips always-on-top and then raises the
   * frame if it is now on top, or lowers it if not.
   */
  private class MouseToggleListener extends MouseAdapter {

    @Override
    public void mouseClicked(final MouseEvent e) {
      if (getPatternGeneratorState().isToggleOnLeftMouseButtonClickEnabled() && SwingUtilities.isLeftMouseButton(e)) {
        final JFrame theFrame = getFrame();
        final boolean onTop = !theFrame.isAlwaysOnTop();
        theFrame.setAlwaysOnTop(onTop);
        if (onTop) {
          theFrame.toFront();
        }
        else {
          theFrame.toBack();
        }
      }
    }
  }

  private final ImageCanvas canvas;

  /**
   * Created lazily by getCrosshairFrame on first use, so it stays null until crosshairs are first
   * shown or repositioned.
   */
  private CrosshairFrame crosshairFrame;

  private final JFrame frame;

  private Cursor hiddenCursor;

  private final ScreenIndex screenIndex;

  /**
   * Constructor
   *
   * @param screenIndex ScreenIndex
   */
  public SwingPatternGenerator(final ScreenIndex screenIndex) {
    this(screenIndex, ColorDepth._8BIT);
  }

  /**
   * Constructor
   *
   * @param screenIndex ScreenIndex
   * @param colorDepth ColorDepth
   */
  public SwingPatternGenerator(final ScreenIndex screenIndex, final ColorDepth colorDepth) {
    // The title shows the screen index value and colour depth, and the null bounds make initBounds
    // use the full display rectangle.
    this(screenIndex, null, String.format("Pattern %s [%sbit]", screenIndex.getValue(), colorDepth), colorDepth);
  }

  /** Constructor */
  public SwingPatternGenerator(final ScreenIndex screenIndex, final Rectangle bounds) {
    this(screenIndex, bounds, "", ColorDepth._8BIT);
  }

  /** Constructor */
  public SwingPatternGenerator(final ScreenIndex screenIndex, final Rectangle bounds, final String title,
      final ColorDepth colorDepth) {
    // The canvas must exist before createFrame adds it, and the frame before initBounds sizes it;
    // the frame is not visible yet, so initBounds does not try to show it again.
    super(colorDepth);
    this.screenIndex = screenIndex;
    canvas = new ImageCanvas();
    frame = createFrame(title, canvas);
    initBounds(bounds);
  }

  @Override
  public final synchronized void dispose() {
    assert !EventQueue.isDispatchThread() : "Do not call in Swing Dispatch Thread";
    // Thread.interrupted() clears the interrupt flag for the duration of the Swing calls; the
    // finally block sets it again, so the caller still sees the interrupt.
    final boolean interrupted = Thread.interrupted();
    final JFrame theFrame = getFrame();
    if (theFrame == null) {
      return;
    }
    try {
      if ((crosshairFrame != null) && crosshairFrame.isVisible()) {
        crosshairFrame.setVisible(false);
      }
      if (theFrame.isDisplayable()) {
        theFrame.dispose();
      }
    }
    finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public final void doSetCursorVisible(final boolean visible) {
    final JFrame theFrame = getFrame();
    // A null cursor makes the frame use its default cursor, while hiding uses the cached invisible
    // cursor.
    final Cursor cursor = visible ? null : getHiddenCursor();
    SwingHelper.runInDispatch(new Runnable() {

      @Override
      public void run() {
        theFrame.setCursor(cursor);
      }
    });
  }

  @Override
  public final synchronized void flash(final FlashableTestpattern flashableTestpattern, final TPAreas area) {
    assert !EventQueue.isDispatchThread() : "Do not call in Swing Dispatch Thread";
    // An invisible generator is made visible first; if that fails, the flash is abandoned.
    if (!getPatternGeneratorState().isVisible()) {
      try {
        setPatternGeneratorState(PatternGeneratorState.VISIBLE);
      }
      catch (final ResourceException e) {
        LogHelper.info(this, "Called flash(...) on an invisible pattern (make visible failed), returning!", e);
        return;
      }
    }
    try {
      draw(flashableTestpattern);
    }
    catch (final ResourceException e1) {
      LogHelper.warn(this, "Testpattern could not be drawn", e1);
    }
    // The areas are read from the generator's current test pattern after draw, so a failed draw is
    // logged and the flash falls back to whatever pattern was set before.
    final FlashableTestpattern currentPattern = (FlashableTestpattern)getTestpattern();
    final Collection<Shape> shapes = currentPattern.get(area);
    if ((shapes == null) || shapes.isEmpty()) {
      LogHelper.error(this, "Testpattern %s does not contain areas for %s.", currentPattern.getTestpatternInfo(),
          area);
      return;
    }
    // Gives 36 colours, a grey ramp up and back down, and the loop runs 36 * 8 = 288 steps of 400
    // / 36 = 11 ms each, about 400 ms per pulse and about 3.2 s in all.
    final Color[] color = createFlashColors(0, 255, 18);
    final FlashPanel flashPanel = new FlashPanel(shapes, color[0]);
    final JComponent glassPane = (JComponent)getFrame().getGlassPane();
    try {
      glassPane.add(flashPanel);
      glassPane.setVisible(true);
      for (int i = 0; i < (color.length * 8); i++) {
        final long nextTime = System.currentTimeMillis() + (400 / color.length);
        flashPanel.setShapeColor(color[i % color.length]);
        flashPanel.repaint();
        // The time spent on the colour change and repaint is subtracted from the step, and the
        // sleep is skipped when the step has already run over.
        final long restDelay = nextTime - System.currentTimeMillis();
        if (restDelay > 0) {
          ThreadHelper.interruptableSleep(restDelay);
        }
      }
    }
    finally {
      // The glass pane is hidden and emptied even when the sleep throws, so no flash panel is left
      // over the pattern.
      glassPane.setVisible(false);
      glassPane.removeAll();
    }
  }

  @Override
  public final ColorType getColorType() {
    if (ScreenUtils.isGrayScale(getScreenIndex())) {
      return ColorType.GRAYSCALE;
    }
    return ColorType.COLOR;
  }

  @Override
  public final PatternGeneratorType getPatternGeneratorType() {
    return PatternGeneratorType.SWING;
  }

  /**
   * @return the screenIndex
   */
  public final ScreenIndex getScreenIndex() {
    return screenIndex;
  }

  @Override
  public final void onDraw(final BufferedImageGraphicsAdapter extGraphics) {
    // Once the off-screen drawing is finished, the image passes through the test pattern image
    // transformer before the canvas shows it.
    getCanvas().flipImage(getTestpatternImageTransformer().transformImage(extGraphics.getImage()));
  }

  @Override
  public final void resizeBounds() {
    // The null bounds make the frame cover its display's current rectangle, for example after the
    // display timing changed.
    initBounds(null);
    if (SmfitConfigurator.getInstance().isScreenRefreshAfterTimingSwingNeeded()) {
      refreshScreens();
    }
  }

  public final synchronized void setAlwaysOnTop(final boolean alwaysOnTop) {
    assert !EventQueue.isDispatchThread() : "Do not call in Swing Dispatch Thread";
    SwingHelper.runInDispatch(new Runnable() {

      @Override
      public void run() {
        getFrame().setAlwaysOnTop(alwaysOnTop);
      }
    });
  }

  public final synchronized void setCrosshairsVisible(final boolean visible) {
    assert !EventQueue.isDispatchThread() : "Do not call in Swing Dispatch Thread";
    // With the generator hidden, the call does nothing; the assertion states that the crosshairs
    // are then already hidden too.
    if (!getPatternGeneratorState().isVisible()) {
      assert (crosshairFrame == null) || !crosshairFrame.isVisible();
      return;
    }
    if (visible) {
      repositionCrosshairsFrame();
      SwingHelper.runInDispatch(new Runnable() {

        @Override
        public void run() {
          getCrosshairFrame().toFront();
        }
      });
      // The pattern frame gives up always-on-top and is sent back, so the crosshair window just
      // raised stays above it.
      setAlwaysOnTop(false);
      SwingHelper.runInDispatch(new Runnable() {

        @Override
        public void run() {
          getFrame().toBack();
        }
      });
    }
    SwingHelper.runInDispatch(new Runnable() {

      @Override
      public void run() {
        getCrosshairFrame().setVisible(visible);
      }
    });
  }

  @Override
  public final void setMeasurementDevicePlacementActive(final boolean active) {
    setCrosshairsVisible(active);
  }

  public final synchronized void toFront() {
    assert !EventQueue.isDispatchThread() : "Do not call in Swing Dispatch Thread";
    setNotIconified(getFrame());
    // Setting always-on-top and clearing it again raises the frame above other windows without
    // pinning it there, and toFront then brings it forward.
    setAlwaysOnTop(true);
    setAlwaysOnTop(false);
    SwingHelper.runInDispatch(new Runnable() {

      @Override
      public void run() {
        getFrame().toFront();
      }
    });
  }

  @Override
  protected void beforeDraw(final BufferedImageGraphicsAdapter extGraphics) {
  }

  @Override
  protected final BufferedImageGraphicsAdapter createExtGraphics() {
    // Returns null while the generator is not visible; otherwise the image is sized to the frame
    // so the canvas can paint it 1:1.
    if (!getPatternGeneratorState().isVisible()) {
      return null;
    }
    final BufferedImage image =
        new BufferedImage(getFrame().getWidth(), getFrame().getHeight(), BufferedImage.TYPE_INT_RGB);
    return new BufferedImageGraphicsAdapter(image, getColorDepth());
  }

  @Override
  protected final void disposeExtGraphics(final BufferedImageGraphicsAdapter graphics) {
    graphics.dispose();
  }

  @Override
  protected final synchronized void doSetTopMost(final boolean enabled) {
    assert !EventQueue.isDispatchThread() : "Do not call in Swing Dispatch Thread";
    if (enabled) {
      // The frame is restored from the iconified state before it is put on top, since a minimised
      // window cannot be seen on top.
      setNotIconified(getFrame());
    }
    setAlwaysOnTop(enabled);
    if (enabled) {
      SwingHelper.runInDispatch(new Runnable() {

        @Override
        public void run() {
          getFrame().toFront();
        }
      });
    }
  }

  @Override
  protected final synchronized void doSetVisible(final boolean visible) throws IOException {
    assert !EventQueue.isDispatchThread() : "Do not call in Swing Dispatch Thread";
    final JFrame jframe = getFrame();
    SwingHelper.runInDispatch(new Runnable() {

      @Override
      public void run() {
        jframe.setVisible(visible);
      }
    });
    // Showing restores the frame from the iconified state and redraws the pattern into the new
    // image; hiding goes through dispose, which also hides the crosshairs and disposes the frame.
    if (visible) {
      setNotIconified(jframe);
      redrawTestPattern();
    }
    else {
      dispose();
    }
  }

  /** @return the frame */
  protected final JFrame getFrame() {
    return frame;
  }

  /**
   * Makes a square window whose side is the given fraction of the display's shorter edge, centred
   * using half of the display width and height. For a 1920x1080 display and 0.2 the side is 216
   * and the bounds are (852, 432, 216, 216). It is 40 percent opaque and cut to an ellipse, so it
   * looks like a round translucent disc.
   */
  private CrosshairFrame createCrosshairFrame(final double percentualSize) {
    final CrosshairFrame newCrosshairFrame = new CrosshairFrame(getScreenIndex());
    final Rectangle rectangle = PlatformFunctions.getRectangleForDisplayNumber(getScreenIndex().getDisplayNumber());
    final int centerX = (int)(rectangle.getWidth() / 2);
    final int centerY = (int)(rectangle.getHeight() / 2);
    final int sideLength = (int)(Math.min(rectangle.getWidth(), rectangle.getHeight()) * percentualSize);
    newCrosshairFrame.setBounds(centerX - (sideLength / 2), centerY - (sideLength / 2), sideLength, sideLength);
    SwingHelper.setWindowOpacity(newCrosshairFrame, 0.4);
    SwingHelper.setWindowShape(newCrosshairFrame,
        new Ellipse2D.Float(0, 0, newCrosshairFrame.getWidth(), newCrosshairFrame.getHeight()));
    return newCrosshairFrame;
  }

  /**
   * Element i and its mirror element length-i-1 both get grey color1 + i * ((color2 - color1) /
   * steps) with alpha 150, so the array rises and then falls. For 0, 255 and 18 the integer step
   * is 14; the final pass i = 18 sets elements 17 and 18 to 252, so the ramp reads 0, 14, ...,
   * 224, 252, 252, 224, ..., 0.
   */
  private final Color[] createFlashColors(final int color1, final int color2, final int steps) {
    final Color[] colors = new Color[steps * 2];
    for (int i = 0; i <= steps; i++) {
      final int cVal = color1 + (i * ((color2 - color1) / steps));
      final Color color = new Color(cVal, cVal, cVal, 150);
      colors[i] = color;
      colors[colors.length - i - 1] = color;
    }
    return colors;
  }

  private JFrame createFrame(final String title, final Component... components) {
    final JFrame theFrame = new JFrame(TestpatternUtils.getGraphicsConfiguration(screenIndex));
    // A transparent glass pane with a null layout lets flash place its panel by the panel's own
    // bounds; the pane stays hidden until a flash starts.
    final JComponent glassPane = new JPanel(null);
    glassPane.setOpaque(false);
    glassPane.setVisible(false);
    theFrame.setGlassPane(glassPane);
    if (title != null) {
      theFrame.setTitle(title);
    }
    // The frame is undecorated, so it has no title bar or border and its content covers the whole
    // bounds.
    theFrame.setUndecorated(true);
    for (final Component component : components) {
      theFrame.add(component);
    }
    theFrame.addMouseListener(new CloseOnRightClickMouseListener());
    theFrame.addMouseListener(new MouseToggleListener());
    // Escape sends the frame behind other windows without hiding or disposing it.
    theFrame.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          frame.toBack();
        }
      }
    });
    return theFrame;
  }

  private ImageCanvas getCanvas() {
    return canvas;
  }

  private CrosshairFrame getCrosshairFrame() {
    // init if first call
    if (crosshairFrame == null) {
      crosshairFrame = createCrosshairFrame(0.2);
    }
    return crosshairFrame;
  }

  /**
   * Builds a 16x16 image from a blank pixel array with its hotspot at the top-left corner, once on
   * first use, and reuses it afterwards.
   */
  private Cursor getHiddenCursor() {
    if (hiddenCursor == null) {
      final int[] pixels = new int[16 * 16];
      final Image image =
          Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(16, 16, pixels, 0, 16));
      hiddenCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "invisibleCursor");
    }
    return hiddenCursor;
  }

  private void initBounds(final Rectangle bounds) throws NoMatchingDisplayFoundException {
    // The frame must count as visible both to Swing and to the generator state for it to be shown
    // again after the bounds change.
    final boolean visible = getFrame().isVisible() && getPatternGeneratorState().isVisible();
    dispose();
    // Null bounds or bounds with a width or height of zero or less fall back to the whole
    // rectangle of the screen's display.
    final Rectangle newBounds =
        (isRectInvalid(bounds)
            ? PlatformFunctions.getRectangleForDisplayNumber(getScreenIndex().getDisplayNumber()) : bounds);
    SwingHelper.runInDispatch(new Runnable() {

      @Override
      public void run() {
        getFrame().setBounds(newBounds);
      }
    });

    if (visible) {
      try {
        // The state goes through setPatternGeneratorState again instead of only setting the frame
        // visible, so the pattern is redrawn for the new size.
        setPatternGeneratorState(PatternGeneratorState.VISIBLE);
      }
      catch (final ResourceException e) {
        LogHelper.error(this, "setPatternGeneratorState failed", e);
      }
    }
    assert !isRectInvalid(getFrame().getBounds()) : "Frame bounds are invalid!";
  }

  private boolean isRectInvalid(final Rectangle bounds) {
    if ((bounds == null) || (bounds.width <= 0) || (bounds.height <= 0)) {
      return true;
    }
    return false;
  }

  /**
   * Quickly shows and hides a black window over each display.
   */
  private void refreshScreens() {
    for (final DisplayNumber display : PlatformFunctions.getDisplayNumbers()) {
      final JWindow window = new JWindow(TestpatternUtils.getGraphicsConfiguration(display.getScreenIndex()));
      window.setBounds(PlatformFunctions.getRectangleForDisplayNumber(display));
      window.setBackground(Color.BLACK);
      window.setVisible(true);
      window.setVisible(false);
    }
  }

  private void repositionCrosshairsFrame() {
    // The current test pattern must be an AdaptableMeasurementPattern, because the cast below
    // needs it.
    assert getTestpattern() instanceof AdaptableMeasurementPattern : "current testpattern does not implement AdaptableMeasurementPattern!";
    final AdaptableMeasurementPattern pattern = (AdaptableMeasurementPattern)getTestpattern();
    final Point relativeMeasurementSquareCenter = pattern.getMeasurementSquareCenter();

    assert relativeMeasurementSquareCenter != null : "the measurement square center of the current AdaptableMeasurementPattern is undefined.";

    final int crosshairsSideLength = getCrosshairFrame().getWidth();
    final Point frameLocation = getFrame().getLocation();

    // center the crosshairs on the measurement square
    final Point crosshairsFramePosition =
        new Point((frameLocation.x + relativeMeasurementSquareCenter.x) - (crosshairsSideLength / 2),
            (frameLocation.y + relativeMeasurementSquareCenter.y) - (crosshairsSideLength / 2));
    SwingHelper.runInDispatch(new Runnable() {

      @Override
      public void run() {
        getCrosshairFrame().setLocation(crosshairsFramePosition);
      }
    });
  }

  private void setNotIconified(final JFrame frame) {
    SwingHelper.runInDispatch(new Runnable() {

      @Override
      public void run() {
        // Only an iconified frame is changed: it is first set to normal and then maximised, and a
        // frame that is not iconified keeps its state.
        if ((frame.getState() & Frame.ICONIFIED) != 0) {
          frame.setState(Frame.NORMAL);
          frame.setState(Frame.MAXIMIZED_BOTH);
        }
      }
    });
  }
}
