package com.garrolor.dt.commons.firmwareupgrade.api;

import com.garrolor.dt.commons.dao.AbstractTypedDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.QueryParameter;
import com.garrolor.dt.commons.dao.UntypedDAO;

import java.util.Collection;
import java.util.List;

/**
 * Query implementation of FirmwarePackageDao. Each query is passed the concrete package class
 * together with a %s placeholder in its query text.
 */
public class FirmwarePackageDaoBean extends AbstractTypedDAOBean<FirmwarePackage, Long> implements FirmwarePackageDao
{
    /** Version of this class used for serialization. */
    private static final long serialVersionUID = 1L;

    /**
     * @deprecated Normal applications are not allowed to directly instantiate an object of type
     *             {@link FirmwarePackageDaoBean}. Clients should always obtain an instance of this object by using the
     *             {@link #instance()} method.
     */
    @Deprecated
    public FirmwarePackageDaoBean()
    {
        // Delegates with a null untyped DAO, which the other constructor documents as allowed.
        this(null);
    }

    /**
     * @param untypedDAO
     *            untyped DAO, may be {@code null}
     */
    public FirmwarePackageDaoBean(UntypedDAO untypedDAO)
    {
        super(FirmwarePackage.class, untypedDAO);
    }

    /**
     * Returns an instance of {@link FirmwarePackageDao}.
     * 
     * @return The instance of a {@link FirmwarePackageDao}, obtained from the {@link DAOFactory}.
     * 
     * @throws NullPointerException
     *             If the DAO could not be obtained
     */
    public static FirmwarePackageDao instance() throws NullPointerException
    {
        // Per its declaration, throws NullPointerException when the factory cannot provide the
        // DAO.
        return DAOFactory.getDAO(FirmwarePackageDao.class);
    }

    /**
     * {@inheritDoc}
     * 
     * @param firmwarePackageClass
     *            {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public final <T extends FirmwarePackage> List<Object[]> findAllPackageInfos(final Class<T> firmwarePackageClass)
    {
        // Callers index the Object[] rows by this column order: id, name, version, fileSize, date.
        // Reordering the SELECT breaks them.
        return this.doGetResultList(
                Object[].class,
                "SELECT e.id, e.name, e.version, e.fileSize, e.date FROM %s AS e",
                firmwarePackageClass);
    }

    /**
     * {@inheritDoc}
     * 
     * @param firmwarePackageClass
     *            {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public final <T extends FirmwarePackage> Collection<T> findByTypeIdentifier(final Class<T> firmwarePackageClass,
            final String type)
    {
        // Joins the element collection. A package whose identifier list holds the same type twice
        // can appear more than once in the result.
        return this.doGetResultList(firmwarePackageClass,
                "SELECT e FROM %s AS e, IN (e.typeIdentifiers) r WHERE r = :typeIdentifier",
                firmwarePackageClass, new QueryParameter("typeIdentifier", type));
    }

    /**
     * {@inheritDoc}
     * 
     * @param firmwarePackageClass
     *            {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public final <T extends FirmwarePackage> List<Object[]> findPackageInfosByTypeIdentifier(
            final Class<T> firmwarePackageClass,
            final String type)
    {
        return this.doGetResultList(
                Object[].class,
                "SELECT e.id, e.name, e.version, e.fileSize, e.date FROM %s AS e, IN (e.typeIdentifiers) r WHERE r = :typeIdentifier",
                firmwarePackageClass,
                new QueryParameter("typeIdentifier", type));
    }

    /**
     * {@inheritDoc}
     * 
     * @param firmwarePackageClass
     *            {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public final <T extends FirmwarePackage> List<Object[]> findPackageInfosByVersion(
            final Class<T> firmwarePackageClass,
            final String version)
    {
        // Exact string match. Packages stored without an explicit version match only "n/a".
        return this.doGetResultList(
                Object[].class,
                "SELECT e.id, e.name, e.version, e.fileSize, e.date FROM %s AS e WHERE e.version=:version",
                firmwarePackageClass,
                new QueryParameter("version", version));
    }
}
