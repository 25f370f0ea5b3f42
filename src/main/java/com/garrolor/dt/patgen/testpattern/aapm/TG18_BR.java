package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.TpBriggs;

/**
 * AAPM testpattern "TG18-BR", a Briggs testpattern.
 */
public class TG18_BR extends TpBriggs
{
    /**
     * Creates an instance.
     */
    public TG18_BR()
    {
        // Drawing is inherited unchanged from TpBriggs; only the identifier is set here.
        super(true, TestpatternIdent.TG18_BR);
    }
}
