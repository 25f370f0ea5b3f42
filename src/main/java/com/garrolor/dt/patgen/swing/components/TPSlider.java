/*
 * Wraps a JSlider with a caption label in front of it, aligned to the trailing edge. Listener,
 * model and value calls are passed on to the inner slider, so they follow any model swapped in
 * through setModel.
 */
package com.garrolor.dt.patgen.swing.components;

import java.awt.FlowLayout;

import javax.swing.BoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

public class TPSlider
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    private JLabel itsLabel;
    private JSlider itsSlider;

    public TPSlider(final int min, final int max, final int value, final String caption)
    {
        setLayout(new FlowLayout(FlowLayout.TRAILING));
        setOpaque(false);

        this.itsSlider = new JSlider(min, max, value);
        this.itsSlider.setOpaque(false);
        // Tick spacing is fixed for a 0..255 range, whatever min and max are given: labels appear
        // at 0 and 255, and minor ticks every 26 (0, 26, ..., 234).
        this.itsSlider.setMajorTickSpacing(255);
        this.itsSlider.setMinorTickSpacing(26);

        this.itsSlider.setPaintTicks(true);
        this.itsSlider.setPaintLabels(true);

        this.itsLabel = new JLabel(caption);

        add(this.itsLabel);
        add(this.itsSlider);
    }

    public final void addChangeListener(final ChangeListener l)
    {
        getItsSlider().addChangeListener(l);
    }

    public final JLabel getItsLabel()
    {
        return this.itsLabel;
    }

    public final JSlider getItsSlider()
    {
        return this.itsSlider;
    }

    public final BoundedRangeModel getModel()
    {
        return getItsSlider().getModel();
    }

    public final int getValue()
    {
        return getItsSlider().getValue();
    }

    public final void removeAllChangeListeners()
    {
        // The loop walks a copy of the listener array, so removing listeners during it is allowed.
        for (final ChangeListener l : this.itsSlider.getChangeListeners())
        {
            this.itsSlider.removeChangeListener(l);
        }
    }

    public final void removeChangeListener(final ChangeListener l)
    {
        getItsSlider().removeChangeListener(l);
    }

    public final void setModel(final BoundedRangeModel model)
    {
        getItsSlider().setModel(model);
    }
}
