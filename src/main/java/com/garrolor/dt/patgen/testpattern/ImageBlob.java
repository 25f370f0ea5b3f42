/*
 * Persists an image file's bytes as a blob and, in every data-carrying constructor, derives a
 * thumbnail plus the full image's width and height through JAIUtils.createThumbnail. The
 * file-based constructors read the whole file into memory and pass the bytes to the byte-array
 * constructor, so each of them computes the thumbnail once. The protected no-argument constructor
 * and setters leave the fields to be filled by JPA.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.io.FileBlob;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.patgen.jai.JAIUtils;

import java.io.File;
import java.io.IOException;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;

import org.apache.commons.io.FileUtils;

/**
 * Image Blobs.
 */
@Entity
public class ImageBlob extends FileBlob {

    private static final long serialVersionUID = 1L;

    /**
     * Target box handed to thumbnail creation: 320 wide by 256 high.
     */
    private static final int THUMBNAIL_HEIGHT = 256;
    private static final int THUMBNAIL_WIDTH = 320;

    private int height;
    private byte[] thumbnailData;
    private int width;

    // //
    // // Constructor
    // //

    public ImageBlob(File file) throws IOException, InvalidDataFormatException {
        // The file's own name becomes the blob name.
        this(file.getName(), file);
    }

    public ImageBlob(String fileName, File file) throws IOException, InvalidDataFormatException {
        // Reads the entire file into memory; read failures surface as IOException.
        this(fileName, FileUtils.readFileToByteArray(file));
    }

    public ImageBlob(String name, byte[] imgData) throws InvalidDataFormatException {
        super(name, imgData);

        // Runs after the superclass has taken the name and data; an InvalidDataFormatException
        // here aborts construction, so no instance escapes without its thumbnail and size.
        JAIUtils.RenderedImageData rend = JAIUtils.createThumbnail(name, imgData, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        this.thumbnailData = rend.getThumbnailData();
        this.width = rend.getImageWidth();
        this.height = rend.getImageHeight();
    }

    protected ImageBlob() {
    }

    // //
    // // Methods
    // //

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public ImageBlob clone() {
        return (ImageBlob) super.clone();
    }

    // //
    // // Property accessors
    // //

    public int getHeight() {
        return height;
    }

    /**
     * The thumbnail column is a lazily fetched LOB, so loading the entity need not load it;
     * ImageBlobDAOBean selects it directly by query.
     */
    @Lob
    @Basic(fetch = FetchType.LAZY)
    public byte[] getThumbnailData() {
        return thumbnailData;
    }

    public int getWidth() {
        return width;
    }

    protected void setHeight(int height) {
        this.height = height;
    }

    protected void setThumbnailData(byte[] thumbData) {
        this.thumbnailData = thumbData;
    }

    protected void setWidth(int width) {
        this.width = width;
    }
}
