/*
 * Makes a group of sliders move together by giving all of them one slider's model, and undoes that
 * later. sync must come before async: sync stores each slider's own model and the listeners it
 * took away, and async puts both back. While synchronized, a listener added to both the master and
 * another slider runs once, through the master, not once per slider.
 */
package com.garrolor.dt.patgen.swing.components;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.ArrayList;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

public class SliderSynchronizer
{
    private static class ChangeListeners
        extends ArrayList<ChangeListener>
    {
        private static final long serialVersionUID = 1L;

        public ChangeListeners()
        {
            super();
        }
    }
    private ChangeListeners[] listenerBackups;

    private BoundedRangeModel[] modelBackups;
    private final JSlider[] slidersInt;

    public SliderSynchronizer(final JSlider[] sliders)
    {
        this.slidersInt = sliders;
    }

    public final void async()
    {
        if (this.modelBackups == null)
        {
            LogHelper.warn(this,
                           "No backup of models. Probably the sync was not called yet! -> Nothing to do!");
            return;
        }

        for (int i = 0; i < this.slidersInt.length; i++)
        {
            for (final ChangeListener l : this.listenerBackups[i])
            {
                this.slidersInt[i].addChangeListener(l);
            }
            // The slider's own model first takes the current shared value, so each slider stays
            // where the group left it instead of jumping back.
            this.modelBackups[i].setValue(this.slidersInt[i].getValue());
            this.slidersInt[i].setModel(this.modelBackups[i]);
        }
    }

    /**
     * Every slider but the master loses the change listeners it shares with the master; they are
     * kept for async. Listeners not on the master stay in place.
     */
    public final void sync(final JSlider master)
    {
        final BoundedRangeModel masterModel = master.getModel();
        final ChangeListener[] masterListeners = master.getChangeListeners();
        this.modelBackups = new BoundedRangeModel[this.slidersInt.length];
        this.listenerBackups = new ChangeListeners[this.slidersInt.length];

        for (int i = 0; i < this.slidersInt.length; i++)
        {
            // Each slider first jumps to the master's value on its own model, which fires that
            // slider's listeners. The master's own model is backed up too, and async puts it back
            // unchanged.
            this.slidersInt[i].setValue(masterModel.getValue());

            this.modelBackups[i] = this.slidersInt[i].getModel();

            if (this.slidersInt[i] != master)
            {
                this.slidersInt[i].setModel(masterModel);
            }

            // remove the master's listeners from each other slider and back them up.
            this.listenerBackups[i] = new ChangeListeners();
            for (final ChangeListener otherListener : masterListeners)
            {
                for (final ChangeListener sliderListener : this.slidersInt[i].getChangeListeners())
                {
                    // Listeners are matched by identity, and the master keeps all of its own. The
                    // loop walks a copied array, so removing listeners inside it is allowed.
                    if (otherListener == sliderListener && this.slidersInt[i] != master)
                    {
                        this.slidersInt[i].removeChangeListener(otherListener);
                        this.listenerBackups[i].add(otherListener);
                    }
                }
            }
        }
    }
}
