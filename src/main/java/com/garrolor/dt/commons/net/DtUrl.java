/*
 * Wraps a URL and exposes only its path.
 */
package com.garrolor.dt.commons.net;

import java.net.URL;

/**
 * A URL handled by the project; filters such as {@link DtUrlExtensionFilter} look at its path.
 */
public final class DtUrl {

    private final URL url;

    public DtUrl(final URL url) {
        this.url = url;
    }

    /**
     * @return the path part of the URL, e.g. <code>/dir/file.txt</code>
     */
    public String getPath() {
        // URL.getPath leaves out protocol, host, query and fragment, and returns an empty string
        // when the URL has no path.
        return url.getPath();
    }
}
