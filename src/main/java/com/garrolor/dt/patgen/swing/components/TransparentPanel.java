/*
 * Gives a JPanel that paints no background of its own, so whatever lies behind it shows through.
 */
package com.garrolor.dt.patgen.swing.components;

import javax.swing.JPanel;

/**
 * Transparent Panel.
 */
public class TransparentPanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Default Constructor.
     */
    public TransparentPanel()
    {
        super();
        setOpaque(false);
    }
}
