package com.garrolor.dt.commons.net;

import com.garrolor.dt.commons.lang.Filter;

public final class DtUrlExtensionFilter implements Filter<DtUrl> {


    /** the accepted extensions */
    private final String[] extensions;


    /**
     * Creates a new instance of {@link DtUrlExtensionFilter}
     * 
     * @param extensions the accepted extensions
     */
    public DtUrlExtensionFilter(String... extensions) {

        this.extensions = extensions;
    }


    @Override
    public boolean accept(DtUrl obj) {

        // Only the path is lower-cased, so extensions must be given in lower case to match; empty
        // extensions are skipped because every path ends with "".
        String path = obj.getPath().toLowerCase();
        for (String extension : extensions) {
            if (!extension.isEmpty() && path.endsWith(extension))
                return true;
        }
        return false;
    }

}
