package com.garrolor.dt.commons.firmwareupgrade.api;

import com.garrolor.dt.commons.dao.TypedDAO;

import java.util.Collection;
import java.util.List;

/**
 * Dao to handle firmware packages.
 * 
 */
public interface FirmwarePackageDao extends TypedDAO<FirmwarePackage, Long>
{
    /**
     * Retrieves all firmware packages for the specified type identifier.
     * 
     * @param firmwarePackageClass
     *            the class of the instance of required concrete specialization of the firmware package.
     * @param type
     *            Monitor type to retrieve firmware packages for
     * @return Collection of firmware packages
     */
    public abstract <T extends FirmwarePackage> Collection<T> findByTypeIdentifier(Class<T> firmwarePackageClass,
            String type);

    /**
     * Retrieves all firmware for the specified type identifier.
     * 
     * @param firmwarePackageClass
     *            the class of the instance of required concrete specialization of the firmware package.
     * @param type
     *            Monitor type to retrieve firmware packages for
     * @return Collection of firmware package information as object arrays consisting of package id, name, version,
     *         filesize, date.
     * @see #findAllPackageInfos(Class)
     */
    public abstract <T extends FirmwarePackage> List<Object[]> findPackageInfosByTypeIdentifier(
            Class<T> firmwarePackageClass, String type);

    /**
     * Retrieves all available firmware packages (without the actual binary data of the firmware).
     * 
     * @param <T>
     *            the type of concrete firmware package (default is {@link FirmwarePackage})
     * @param firmwarePackageClass
     *            the class of the instance of required concrete specialization of the firmware package.
     * @return Collection of firmware packages
     */
    public abstract <T extends FirmwarePackage> List<Object[]> findAllPackageInfos(Class<T> firmwarePackageClass);

    /**
     * Retrieves all available firmware packages (without the actual binary data of the firmware) for the given version.
     * 
     * @param firmwarePackageClass
     *            the Java class of the firmware package of interest
     * @param version
     *            the version string that should match the requested package
     * @return list of found firmware packages
     */
    public abstract <T extends FirmwarePackage> List<Object[]> findPackageInfosByVersion(
            Class<T> firmwarePackageClass, String version);
}
