/*
 * Reads ImageBlob thumbnails through projection queries that select only id and thumbnail columns,
 * wrapping each result in an ImageBlobThumbnailVO. Each query text carries a %s placeholder and is
 * passed with ImageBlob.class to the inherited doGetResultList or doGetSingleResult helper. The
 * static accessors return the instance registered in DAOFactory for ImageBlobDAO.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.QueryParameter;
import com.garrolor.dt.commons.dao.UntypedDAO;
import com.garrolor.dt.commons.io.FileBlobDAO;
import com.garrolor.dt.commons.io.FileBlobDAOBean;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;

/**
 * Implementation of the {@link ImageBlobDAO} interface.
 */
public class ImageBlobDAOBean extends FileBlobDAOBean implements ImageBlobDAO {

    public ImageBlobDAOBean(UntypedDAO untypedDAO) {
        super(untypedDAO);
    }

    @Deprecated
    public ImageBlobDAOBean() {
    }

    /**
     * Declared to throw NullPointerException when no ImageBlobDAO has been instantiated.
     */
    public static ImageBlobDAO instanceImageBlobDAO() throws NullPointerException {
        return DAOFactory.getDAO(ImageBlobDAO.class);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.patgen.testpattern.ImageBlobDAO#findAllThumbnails()
     */
    @Override
    public final List<ImageBlobThumbnailVO> findAllThumbnails() {
        // Stays empty when there are no image blobs, so callers never get null.
        List<ImageBlobThumbnailVO> result = new ArrayList<ImageBlobThumbnailVO>();

        // Each row is an Object[] in SELECT order, id first and thumbnail second; the casts below
        // depend on that order and on the id being a Long.
        for (Object[] data : doGetResultList(
                Object[].class,
                "SELECT e.id, e.thumbnailData FROM %s AS e", ImageBlob.class)
                ) {
            result.add(new ImageBlobThumbnailVO((Long) data[0], (byte[]) data[1]));
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.patgen.testpattern.ImageBlobDAO#findThumbnailByImageBlobId(java.lang.Long)
     */
    @Override
    public final ImageBlobThumbnailVO findThumbnailByImageBlobId(Long id) {
        try {
            // Expects one row; when the id matches nothing the helper throws NoResultException,
            // which is caught below.
            byte[] thumbnailData = doGetSingleResult(
                    byte[].class,
                    "SELECT e.thumbnailData FROM %s AS e WHERE e.id=:id",
                    ImageBlob.class,
                    new QueryParameter("id", id));

            return new ImageBlobThumbnailVO(id, thumbnailData);
        } catch (NoResultException e) {
            // A missing id maps to null, as the interface contract states.
            return null;
        }
    }
    
    

    /**
     * Returns the {@link ImageBlobDAO} instance typed as its {@link FileBlobDAO} parent.
     * 
     * @return instance of ImageBlobDAO
     * 
     * @throws NullPointerException
     *         If no DAO was instantiated.
     */
    public static FileBlobDAO instance() throws NullPointerException {
        // Returns the same DAO as instanceImageBlobDAO, typed as its FileBlobDAO parent.
        return instanceImageBlobDAO();
    }

}
