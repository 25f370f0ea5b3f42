/*
 * Builds a panel of three sliders, each running from 0 to 255, that edit the red, green and blue
 * parts of a colour. The sliders are stacked along a BoxLayout axis, with a "synchronous" checkbox
 * after them. Every slider reports to the one ChangeListener passed in, and getColor reads the
 * three current values back as a Color. Ticking the checkbox gives all three sliders green's model
 * through a SliderSynchronizer, so they move together. Unticking it gives each slider its own
 * model back.
 */
package com.garrolor.dt.patgen.swing.components;

import com.garrolor.dt.commons.quality.data.color.ColorValueRGB;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class ColorSliderPanel
    extends JPanel
{
    /**
     * The range is fixed at 0..255, so a start value taken from the colour outside that range
     * makes the JSlider model throw IllegalArgumentException.
     */
    protected static class ColorSlider
        extends TPSlider
    {
        private static final long serialVersionUID = 1L;

        public ColorSlider(final int value, final String caption)
        {
            super(0, 255, value, caption);
        }
    }

    private class SyncCheckbox
        extends JCheckBox
    {
        private static final long serialVersionUID = 1L;

        public SyncCheckbox()
        {
            super("synchronous");
            setOpaque(false);
            addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(final ItemEvent e)
                {
                    // On selection, red and blue take green's value and model. Green's listeners,
                    // including the shared listener l, are removed from them, so one move fires l
                    // once instead of three times.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        ColorSliderPanel.this.sliderSynchronizer.sync(ColorSliderPanel.this.greenSlider
                            .getItsSlider());
                    }
                    else
                    {
                        // On deselection, each slider gets its own model back, holding the current
                        // shared value, and the removed listeners are put back.
                        ColorSliderPanel.this.sliderSynchronizer.async();
                    }
                }
            });
        }
    }

    public static final int DEFAULT_AXIS = BoxLayout.Y_AXIS;

    private static final long serialVersionUID = 1L;

    private final ColorSlider redSlider;
    private final ColorSlider greenSlider;
    private final ColorSlider blueSlider;
    private final SliderSynchronizer sliderSynchronizer;

    public ColorSliderPanel(final ColorValueRGB c, final ChangeListener l)
    {
        this(c, l, DEFAULT_AXIS);
    }

    public ColorSliderPanel(final ColorValueRGB c, final ChangeListener l, final Border border)
    {
        this(c, l, DEFAULT_AXIS, border);
    }

    public ColorSliderPanel(final ColorValueRGB c, final ChangeListener l, final int axis)
    {
        this(c, l, axis, null);
    }

    public ColorSliderPanel(final ColorValueRGB c,
                        final ChangeListener l,
                        final int axis,
                        final Border border)
    {
        super();

        setLayout(new BoxLayout(this, axis));
        setOpaque(false);

        if (border != null)
        {
            setBorder(border);
        }

        // The sliders must exist before the synchronizer, which takes their JSlider objects. The
        // checkbox comes last because its listener uses the synchronizer.
        this.redSlider = addSlider(c.getRed(), "red", l);
        this.greenSlider = addSlider(c.getGreen(), "green", l);
        this.blueSlider = addSlider(c.getBlue(), "blue", l);

        this.sliderSynchronizer = new SliderSynchronizer(new JSlider[] { this.redSlider.getItsSlider(),
                                                                         this.greenSlider.getItsSlider(),
                                                                         this.blueSlider.getItsSlider() });

        add(new SyncCheckbox());
    }

    public final Color getColor()
    {
        // Values come from the model each slider holds now, so in synchronous mode all three are
        // equal and the colour is a grey, for example 128 gives (128, 128, 128).
        return new Color(this.redSlider.getValue(),
                         this.greenSlider.getValue(),
                         this.blueSlider.getValue());
    }

    private ColorSlider addSlider(final int value, final String text, final ChangeListener l)
    {
        final ColorSlider slider = new ColorSlider(value, text);
        slider.addChangeListener(l);
        add(slider);

        return slider;
    }
}
