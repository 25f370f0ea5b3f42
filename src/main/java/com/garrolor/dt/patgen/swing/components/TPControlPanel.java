package com.garrolor.dt.patgen.swing.components;

/**
 * Control panel for the test patterns.
 */
public class TPControlPanel
    extends TransparentPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Default Constructor.
     */
    public TPControlPanel()
    {
        // Transparent through TransparentPanel. Subclasses add the actual controls.
        super();
    }
}
