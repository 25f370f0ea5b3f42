package com.garrolor.dt.patgen.swing.components;

import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JProgressBar;

/**
 * A progress indicator.
 */
public class ProgressIndicator
    extends JProgressBar
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a progress indicator for a specific area.
     * 
     * @param bounds
     *            {@code Rectangle} The area in which the needed space may be scattered.
     */
    public ProgressIndicator(final Rectangle bounds)
    {
        setOpaque(true);
        setBorderPainted(false);
        setBounds(bounds);
    }

    /**
     * Creates a progress indicator for an entire window.
     * 
     * @param w
     *            {@code Window} The window in which the needed space may be scattered.
     */
    public ProgressIndicator(final Window w)
    {
        this(defaultBounds(w));
    }

    /**
     * A bar along the bottom edge, 1 % of the window height and full width. For a 1080 px window
     * it is 10 px high at y = 1070. Windows under 100 px get height 0.
     */
    private static Rectangle defaultBounds(final Window w)
    {
        final int height = (int) (w.getHeight() * 0.01);
        return new Rectangle(0, w.getHeight() - height, w.getWidth(), height);
    }

    /**
     * Sets the range and sets the indicator in the indeterminate state.
     * 
     * @param min
     *            {@code int}
     * @param max
     *            {@code int}
     */
    public final void setRange(final int min, final int max)
    {
        // Indeterminate mode lets setValue skip the range check.
        setIndeterminate(true);
        setMinimum(min);
        setMaximum(max);
    }

    /**
     * In determinate mode, an out-of-range value throws instead of being clamped by the model.
     */
    @Override
    public final void setValue(final int value)
    {
        if (!isIndeterminate())
        {
            final int min = getMinimum();
            final int max = getMaximum();
            
            if (value < min || value > max)
            {
                throw new IllegalArgumentException("The input parameter value must be between "
                    + min
                    + " and "
                    + max
                    + ", but was "
                    + value
                    + "!");
            }
        }
        super.setValue(value);
    }
}
