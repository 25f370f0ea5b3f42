package com.garrolor.dt.patgen.testpattern;

/**
 * A Value Object for storing an {@link ImageBlob image blob} id and the thumbnail image bytes.
 */
public class ImageBlobThumbnailVO {

    private final Long imageBlobId;

    private final byte[] thumbnailData;

    public ImageBlobThumbnailVO(final Long imageBlobId, final byte[] thumbnailData) {
        this.imageBlobId = imageBlobId;
        // The array is stored without copying, so later changes by the caller show through.
        this.thumbnailData = thumbnailData;
    }

    /**
     * The image blob id.
     * 
     * @return The image blob id.
     */
    public final Long getImageBlobId() {
        return imageBlobId;
    }

    /**
     * The thumbnail image bytes.
     * 
     * @return The thumbnail image bytes.
     */
    public final byte[] getThumbnailData() {
        // Returns the stored array itself, not a copy.
        return thumbnailData;
    }

}
