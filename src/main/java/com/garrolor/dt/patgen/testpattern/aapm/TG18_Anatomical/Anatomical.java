package com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.ResourceHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.ImageBasedTestpattern;
import com.garrolor.dt.patgen.testpattern.ImageBlob;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract base for the anatomical AAPM TG18 test patterns.<br>
 * <br>
 * Each pattern is rendered from a png image resource, choosing a 1K or 2K<br>
 * version of the image depending on the available resolution.<br>
 *
 */
public abstract class Anatomical extends AbstractTestpattern {

    /** 2K width and height */
    private static final int MIN_2K_WIDTH  = 2048;
    /**
     * Both bounds must be met: 2048x2048 and larger get the 2K image, while 2560x1600 gets the 1K
     * image.
     */
    private static final int MIN_2K_HEIGHT = 2048;

    /** Serial version UID */
    private static final long serialVersionUID = -331234870903940989L;

    /** Filename */
    private final String fileName;

    /**
     * Protected constructor
     * @param fileName The filename of the png image to be rendered.
     * @param ident The testpattern identifier.
     */
    protected Anatomical(final String fileName, final TestpatternIdent ident) {
        super(ident);
        this.fileName = fileName;
    }

    /**
     * Pickes a adapted file name, allocating it to the resolution given.
     * @param width Given width
     * @param height Given Height
     * @return The adapted filename, e.g. MM_1k.png for 1K
     * and MM_2k.png for 2K resolution
     */
    private String retrieveAdaptedResolutionFileName(final int width, final int height) {

        // The split is on a literal dot, so "TG18-CH.png" gives "TG18-CH" and "png"; a name with
        // more dots gives more parts.
        String[] splittedParts = this.fileName.split("\\.");

        Verify.arrayLength("splittedParts", splittedParts, 2, IllegalArgumentException.class);

        String adaptedFileNamePrefix = splittedParts[0];
        String adaptedFileNameSuffix = splittedParts[1];

        String adaptedFileName = null;

        // Example: "TG18-CH.png" at 2048x2048 becomes "TG18-CH_2k.png", and at 2048x1536 it
        // becomes "TG18-CH_1k.png".
        if ((width >= Anatomical.MIN_2K_WIDTH) && (height >= Anatomical.MIN_2K_HEIGHT)) {
            adaptedFileName = adaptedFileNamePrefix + "_2k." + adaptedFileNameSuffix;

            // when the 2K resolution version is not delivered, the default 1K resolution version is used
            if (!isResourceExisting(adaptedFileName)) {
                // The 1K name is used without checking that it exists.
                adaptedFileName = adaptedFileNamePrefix + "_1k." + adaptedFileNameSuffix;
                LogHelper.warn(this, "2K resolution image does not exist. Defaulting to " + adaptedFileName);
            }
        }
        else {
           adaptedFileName = adaptedFileNamePrefix + "_1k." + adaptedFileNameSuffix;
        }

        return adaptedFileName;
    }

    /**
     * Verifies that there is resource for the specefied filename.
     * @param filename The resource filename, relative to this class's package.
     * @return
     *         true if there is available resource for the specefied filename.
     *         fals otherwise.
     */
    private boolean isResourceExisting(final String filename) {
        // The path is built from the runtime class's package with no leading slash, as ClassLoader
        // lookups expect, e.g.
        // "com/garrolor/dt/patgen/testpattern/aapm/TG18_Anatomical/TG18-CH_2k.png".
        final ClassLoader classLoader = ResourceHelper.class.getClassLoader();
        final String path = this.getClass().getPackage().getName().replace('.', '/') + "/" + filename;
        final InputStream in = classLoader.getResourceAsStream(path);

        if (in != null) {
          return true;
        }
        return false;
    }

    @Override
    public Anatomical clone() {
        // The cast relies on super.clone() returning the runtime class. The only own field is an
        // immutable String, so sharing it between copies needs no deep copy.
        final Anatomical clone = (Anatomical) super.clone();
        return clone;
    }


    @Override
    public final void draw(final ExtGraphics graphics) {
        // The file is picked again on every draw from the current graphics size, so one instance
        // can render the 1K image and later the 2K image.
        final String adaptedFileName = retrieveAdaptedResolutionFileName(graphics.getWidth(), graphics.getHeight());
        final ImageBasedTestpattern delegate;
        try {
            delegate = new ImageBasedTestpattern(
                            new ImageBlob(
                                adaptedFileName,
                                ResourceHelper.extractResourceContent(this.getClass(), adaptedFileName)
                            )
            );

        } catch (IOException e) {
            // draw declares no checked exceptions, so read failures are rethrown unchecked and are
            // not logged here.
            throw new RuntimeException(e);

        } catch (InvalidDataFormatException e) {
            // Only format errors are logged before being rethrown.
            LogHelper.error(this, e, "Corrupted image data or unknown image format");
            throw new RuntimeException(e);
        }
        // Drawing happens outside the try, so exceptions from the delegate are not wrapped.
        delegate.draw(graphics);
    }

    @Override
    public final boolean useColorCorrection() {
        return false;
    }

}
