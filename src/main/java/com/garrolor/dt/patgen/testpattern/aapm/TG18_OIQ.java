/*
 * Shows one fixed bundled image: getImage ignores the requested width and height, always loads the
 * same resource next to this class, and passes I/O or format failures on to its caller.
 */
package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.AbstractImageTestpattern;

import java.awt.Image;
import java.io.IOException;

/**
 * AAPM testpattern "TG18-OIQ", shown from a fixed image.
 */
public class TG18_OIQ extends AbstractImageTestpattern
{
    /**
     * Creates an instance.
     */
    public TG18_OIQ()
    {
        super(TestpatternIdent.TG18_OIQ);
    }

    /** {@inheritDoc} */
    @Override
    protected final Image getImage(final int width, final int height)
            throws IOException, InvalidDataFormatException
    {
        return loadImage(this.getClass(), "TG18_OIQ_4MP.png");
    }
}
