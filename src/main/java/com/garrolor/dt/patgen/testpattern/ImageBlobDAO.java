package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.io.FileBlobDAO;

import java.util.List;

/**
 * DAO for {@link ImageBlob FileBlobs}.
 */
public interface ImageBlobDAO extends FileBlobDAO {

    /**
     * Returns a list of all {@link ImageBlob image blob} ids with its thumbnail data.
     * 
     * @return A list of all {@link ImageBlob image blob} ids with its thumbnail data or an empty list, never
     *         <code>null</code>.
     */
    List<ImageBlobThumbnailVO> findAllThumbnails();

    /**
     * Returns the {@link ImageBlob image blob} id and thumbnail data for an {@link ImageBlob image blob} id.
     * 
     * @param imageBlobId
     *        The image blob id.
     * 
     * @return A {@link ImageBlobThumbnailVO image blob thumbnail vo} or <code>null</code> if no image blob was found
     *         for the id.
     */
    ImageBlobThumbnailVO findThumbnailByImageBlobId(Long imageBlobId);
}
