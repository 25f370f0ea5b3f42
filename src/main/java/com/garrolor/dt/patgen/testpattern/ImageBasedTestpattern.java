package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.dao.DtEntity;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.patgen.idents.ImageBasedTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

/**
 * Implementiert ein Testpattern mit beliebigem Inhalt. Dieses Testpattern eignet
 * sich dann, wenn das Testpattern nicht von Parametern zu-/ableitbar ist oder
 * nicht anderweitig gezeichnet werden kann. Dazu wird der Inhalt in eine Imagedatei
 * gespeichert und deren binaeren Daten abgespeichert.
 */
@Entity
public class ImageBasedTestpattern extends AbstractImageTestpattern implements
        DtEntity<String> {

    private static final long serialVersionUID = 1L;

    private String id;

    // //
    // // Constructor
    // //

    public ImageBasedTestpattern(ImageBasedTestpatternInfo testpatternInfo) {
        // The info passed here is the sole source of the identifier that getId() takes as primary
        // key.
        super(testpatternInfo);
    }

    /**
     * Erzeugt ein Imagebasiertes Testpattern das den uebergebenen ImageBlob
     * zeichnet.
     * 
     * @param imageBlob
     *        Der ImageBlob
     */
    public ImageBasedTestpattern(ImageBlob imageBlob) {
        // The test pattern info is built from the blob. Its identifier later becomes this entity's
        // primary key.
        this(
                new ImageBasedTestpatternInfo(imageBlob) // create
                                                         // TestpatternInfo
                                                         // for the image blob
                );
    }

    @Deprecated
    protected ImageBasedTestpattern() {
        // No-arg constructor for persistence. The cast picks the superclass constructor that takes
        // a TestpatternInfo. The info is filled in later through setImageBasedTestpatternInfo.
        super((TestpatternInfo) null);
    }

    // //
    // // Method
    // //

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public ImageBasedTestpattern clone() {
        return (ImageBasedTestpattern) super.clone();
    }

    @OneToOne(cascade = { CascadeType.ALL })
    public ImageBasedTestpatternInfo getImageBasedTestpatternInfo() {
        // Throws ClassCastException if a TestpatternInfo of another type was stored in the
        // superclass.
        return (ImageBasedTestpatternInfo) super.getTestpatternInfo();
    }

    @Override
    public final String primaryKey() {
        // The key is derived from the test pattern info through getId(), so it is null while no
        // info is set.
        return getId();
    }

    /*
     * (non-Javadoc)
     * @see com.garrolor.dt.commons.dao.DtEntity#valueEquals(java.lang.Object)
     */
    @Override
    public boolean valueEquals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageBasedTestpattern)) {
            return false;
        }
        ImageBasedTestpattern other = (ImageBasedTestpattern) obj;
        // Value equality looks only at the test pattern info. The id is not compared, and two
        // instances without info count as equal.
        if (getTestpatternInfo() == null) {
            if (other.getTestpatternInfo() != null) {
                return false;
            }
        } else {
            return getTestpatternInfo().valueEquals(other.getTestpatternInfo());
        }
        return true;
    }

    // //
    // // Property accessors
    // //

    @Id
    @Lob
    protected String getId() {
        // The identifier is copied on first read and cached. Replacing the info afterwards does
        // not change an id that is already set.
        if (id == null && getTestpatternInfo() != null) {
            id = getTestpatternInfo().getIdentifier();
        }
        return id;
    }

    @Deprecated
    protected void setId(String id) {
        this.id = id;
    }

    @Deprecated
    protected void setImageBasedTestpatternInfo(
            ImageBasedTestpatternInfo testpatternInfo) {
        super.setTestpatternInfo(testpatternInfo);
    }

    /**
     * Erstellt ein Image aus dem ImageBlob.
     * 
     * @param width
     *        Breite
     * @param height
     *        Hoehe
     * 
     * @return Image
     * @throws InvalidDataFormatException
     * @throws IOException
     */
    @Override
    protected final Image getImage(int width, int height) throws IOException, InvalidDataFormatException {
        // Fails with NullPointerException if the info or its blob is missing.
        ImageBasedTestpatternInfo info = getImageBasedTestpatternInfo();
        // TODO: Use width and height for image size
        Image image = ImageIO.read(new ByteArrayInputStream(info.getImageBlob().getData()));
        // ImageIO.read returns null instead of throwing when no registered reader recognises the
        // bytes. The image is returned at its stored size.
        if (image == null) {
            throw new InvalidDataFormatException("Unsupported image format");
        }
        return image;
    }
    
}
