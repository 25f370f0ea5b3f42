package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Base job data type for all DIN conformance tests.
 */
@MappedSuperclass
public abstract class DinConformanceTestJobData extends ConformanceTestJobData
{
    private static final long serialVersionUID = 1L;

    /**
     * Used for framework purposes only.
     */
    protected DinConformanceTestJobData()
    {
    }

    /**
     * @see ConformanceTestJobData
     * 
     * @param jobIdent
     */
    protected DinConformanceTestJobData(final DinJobIdent jobIdent)
    {
        super(jobIdent);
    }

    /**
     * Ties every DIN job's ident to DinJobIdent. It is final, so no DIN job subclass can resolve
     * its ident against another enumeration.
     */
    @Override
    @Transient
    protected final Class<? extends Enum> getJobIdentEnumerationClass()
    {
        return DinJobIdent.class;
    }

}
