/*
 * Marks the edges of one screen with four always-on-top strip windows, 20 pixels wide, given an
 * opacity of 0.4 through SwingHelper. The screen's graphics configuration, its rectangle, the tile
 * image and the four windows are created lazily on first use and then cached. setVisible and
 * dispose both reach the windows through getFragmentWindows. Hiding the windows also disposes
 * them, but the array keeps them, so a later setVisible(true) shows the same windows again.
 */
package com.garrolor.dt.patgen.swing.components;

import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.io.ResourceHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.patgen.swing.SwingHelper;
import com.garrolor.dt.patgen.utils.TestpatternUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * The frame generator surrounds a screen with four semi-transparent border windows,
 * each tiled with an image.
 */
public class FrameGenerator
{
    private static class ImagePanel
        extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private final Image image;

        protected ImagePanel(final Image image)
        {
            super();
            Verify.notNull("Image", image);
            this.image = image;
        }

        @Override
        protected void paintComponent(final Graphics graphics)
        {
            super.paintComponent(graphics);

            final int width = getWidth();
            final int height = getHeight();

            final int imageWidth = image.getWidth(null);
            final int imageHeight = image.getHeight(null);

            // Wide panels, which are the top and bottom strips, get images along x from 0, one
            // every image width plus 30 pixels, stopping before the last image width. For width
            // 1920 and a 20-pixel image that is x = 0, 50, ..., 1850.
            if (width > height)
            {
                for (int x = 0; x < width - imageWidth; x += imageWidth + IMAGEDISTANCE)
                {
                    graphics.drawImage(image, x, 0, imageWidth, imageHeight, this);
                }
            }
            else
            {
                // Tall strips start 30 pixels down and step by the image height plus 30. They stop
                // once y reaches the height minus 30 minus the image width.
                for (int y = IMAGEDISTANCE; y < height - (IMAGEDISTANCE + imageWidth); y += imageHeight
                    + IMAGEDISTANCE)
                {
                    graphics.drawImage(image, 0, y, imageWidth, imageHeight, this);
                }
            }
        }
    }

    private static final long serialVersionUID = 1L;
    private static final int BORDERWIDTH = 20;
    private static final String IMAGENAME = "at.png";
    private static final int IMAGEDISTANCE = 30;

    private JWindow[] fragments;
    private GraphicsConfiguration graphicsConfiguration;
    private final ScreenIndex screenIndex;
    private Rectangle screenRectangle;
    private Image tileImage;

    public FrameGenerator(final ScreenIndex screenIndex)
    {
        this.screenIndex = screenIndex;
    }

    public final void dispose()
    {
        // This goes through getFragmentWindows, so the windows are built first if they do not
        // exist yet.
        for (final JWindow frame : getFragmentWindows())
        {
            frame.dispose();
        }
    }

    public final void setVisible(final boolean visible)
    {
        for (final JWindow frame : getFragmentWindows())
        {
            frame.setVisible(visible);

            // Each hidden window is also disposed to free its native resources. The array still
            // holds it, and a later show rebuilds those resources.
            if (!visible)
            {
                frame.dispose();
            }
        }
    }

    private JWindow createFragment(final GraphicsConfiguration graphicsConf,
                                   final int x,
                                   final int y,
                                   final int width,
                                   final int height)
    {
        final JWindow window = new JWindow(graphicsConf);

        window.setBounds(x, y, width, height);
        window.setAlwaysOnTop(true);
        window.getContentPane().setBackground(Color.GRAY);

        final Image image = getTileImage();

        // If the image could not be loaded, no panel is added and the window shows only its grey
        // content pane.
        if (image != null)
        {
            window.add(new ImagePanel(image));
        }

        SwingHelper.setWindowOpacity(window, 0.4);

        return window;
    }

    private final JWindow[] createFragmentWindows(final GraphicsConfiguration graphicsConf,
                                                  final Rectangle bounds)
    {
        // The top and bottom strips span the full width, and the left and right strips fit between
        // them, so no strips overlap. For a 1920x1080 screen at (0,0) the bounds are top
        // (0,0,1920,20), left (0,20,20,1040), bottom (0,1060,1920,20) and right (1900,20,20,1040).
        return new JWindow[] { createFragment(graphicsConf, bounds.x, bounds.y, bounds.width, BORDERWIDTH),
                               createFragment(graphicsConf, bounds.x, bounds.y + BORDERWIDTH, BORDERWIDTH,
                                              bounds.height - 2 * BORDERWIDTH),
                               createFragment(graphicsConf, bounds.x, bounds.y + bounds.height
                                   - BORDERWIDTH, bounds.width, BORDERWIDTH),
                               createFragment(graphicsConf, bounds.x + bounds.width - BORDERWIDTH,
                                              bounds.y + BORDERWIDTH, BORDERWIDTH, bounds.height - 2
                                                  * BORDERWIDTH) };
    }

    private Image createTileImage()
    {
        try
        {
            // Any read failure is logged and null is returned, so the windows fall back to plain
            // grey.
            return ImageIO.read(ResourceHelper.getUrl(getClass(), IMAGENAME));
        }
        catch (MalformedURLException e)
        {
            LogHelper.error(this, e, "Image reading problem: (%s)", IMAGENAME);
        }
        catch (IOException e)
        {
            LogHelper.error(this, e, "Image reading problem: (%s)", IMAGENAME);
        }
        return null;
    }

    private JWindow[] getFragmentWindows()
    {
        if (this.fragments == null)
        {
            this.fragments = createFragmentWindows(getGraphicsConfiguration(), getScreenRectangle());
        }
        return this.fragments;
    }

    private GraphicsConfiguration getGraphicsConfiguration()
    {
        if (this.graphicsConfiguration == null)
        {
            this.graphicsConfiguration = TestpatternUtils.getGraphicsConfiguration(this.screenIndex);
        }
        return this.graphicsConfiguration;
    }

    private ScreenIndex getScreenIndex()
    {
        return this.screenIndex;
    }

    private Rectangle getScreenRectangle()
    {
        if (this.screenRectangle == null)
        {
            // The rectangle's x and y offsets carry into every strip's bounds, so on a desktop
            // with several screens the strips land on this display's area.
            this.screenRectangle =
                PlatformFunctions.getRectangleForDisplayNumber(getScreenIndex().getDisplayNumber());
        }
        return this.screenRectangle;
    }

    private Image getTileImage()
    {
        // A null result leaves the field null, so a failed load is tried again for each of the
        // four fragments.
        if (this.tileImage == null)
        {
            this.tileImage = createTileImage();
        }
        return this.tileImage;
    }
}
