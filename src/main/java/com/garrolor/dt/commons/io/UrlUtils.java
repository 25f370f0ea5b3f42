/*
 * Wraps an already open InputStream in a URL with its own stream handler, so code that reads
 * through URL.openStream or openConnection can be given data that is not a file or network
 * resource.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class UrlUtils {

    private UrlUtils() {
    }

    public static final URL createUrlFromInputStream(final InputStream inputStream) {
        Verify.notNull("inputStream", inputStream);
        try {
            // The handler is passed in directly, so the "inputstream" protocol needs no registered
            // handler factory.
            return new URL(null, "inputstream:/", new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(final URL u) {
                    return new URLConnection(u) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() {
                            // Every connection opened from this URL shares this one stream object
                            // and its read position.
                            return inputStream;
                        }
                    };
                }
            });
        } catch (final MalformedURLException e) {
            LogHelper.error(UrlUtils.class, e, "Error when creating URL!");
            assert false;
            return null;
        }
    }

}
