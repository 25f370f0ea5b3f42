/*
 * Shows an undecorated, light grey frame on a chosen screen that draws a measuring crosshair: two
 * diagonals, a vertical line, a horizontal line and a circle. Both constructors take the screen's
 * graphics configuration, set up the frame and title it with the product name. Hiding the frame
 * disposes it.
 */
package com.garrolor.dt.patgen.swing.components;

import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.patgen.utils.TestpatternUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class CrosshairFrame
    extends JFrame
{
    private static class CrosshairPanel
        extends JPanel
    {
        private static final long serialVersionUID = 1L;

        public CrosshairPanel()
        {
            super();
        }

        @Override
        public void paintComponent(final Graphics g)
        {
            super.paintComponent(g);
            // All coordinates come from the width, so the figure is centred at (w/2, w/2). For w =
            // 400 the diagonals run from (0,0) to (400,400) and from (400,0) to (0,400).
            final int sizeCross = getWidth();
            final int center = getWidth() / 2;
            setForeground(Color.BLACK);
            final int left = center - sizeCross / 2;
            final int top = center - sizeCross / 2;
            final int right = left + sizeCross;
            final int bottom = top + sizeCross;

            Point start = new Point(left, top);
            Point stop = new Point(right, bottom);
            g.drawLine(start.x, start.y, stop.x, stop.y);

            start.x = right;
            start.y = top;
            stop.x = left;
            stop.y = bottom;
            g.drawLine(start.x, start.y, stop.x, stop.y);

            // The vertical and horizontal lines reach 40 pixels past the square on each side, for
            // w = 400 from -40 to 440. Parts outside the panel are clipped.
            start.x = center;
            start.y = top - 40;
            stop.x = center;
            stop.y = bottom + 40;
            g.drawLine(start.x, start.y, stop.x, stop.y);

            start.x = left - 40;
            start.y = center;
            stop.x = right + 40;
            stop.y = center;
            g.drawLine(start.x, start.y, stop.x, stop.y);

            // The circle's diameter is nine tenths of the width. For w = 400 that is 360, drawn
            // from (20, 20).
            final int circleSize = getWidth() * 9 / 10;
            g.drawOval(center - circleSize / 2, center - circleSize / 2,
                       circleSize, circleSize);
        }
    }

    private static final long serialVersionUID = 1L;

    public CrosshairFrame(final GraphicsConfiguration graphicsConfiguration)
    {
        super(graphicsConfiguration);
        initFrame();
        setTitle(Env.getProductName() + " - " + "Crosshair");
    }

    public CrosshairFrame(final ScreenIndex screenIndex)
    {
        super(TestpatternUtils.getGraphicsConfiguration(screenIndex));
        initFrame();
        setTitle(Env.getProductName() + " - " + "Crosshair [" + screenIndex.getDisplayNumber().getValue()
            + "]");
    }

    private void initFrame()
    {
        // setUndecorated throws once the frame is displayable, so it must run here, before
        // anything shows the frame.
        setUndecorated(true);
        getContentPane().add(new CrosshairPanel());
        setBackground(Color.LIGHT_GRAY);
    }

    @Override
    public final void setVisible(final boolean visible)
    {
        super.setVisible(visible);

        if (visible)
        {
            setAlwaysOnTop(visible);
        }
        else
        {
            dispose();
        }
    }
}
