package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.dao.TypedDAO;

/**
 * Description:
 * <p> DAO for {@link WorkstationProperties} entities.
 */
public interface WorkstationPropertiesDAO extends TypedDAO<WorkstationProperties, String> {
    /**
     * Find a {@code WorkstationProperties} by the current hostname.<br>
     * The hostname is used to retrieve the {@link WorkstationProperties} entity.<br>
     * If nothing was found, a new, transient entity is created and returned.
     */
    WorkstationProperties findByCurrentHostname();

    /**
     * Find a {@code WorkstationProperties} by the current hostname.<br>
     * The hostname is used to retrieve the {@link WorkstationProperties} entity.<br>
     * If nothing was found, a new, transient entity is created and returned when the {@code createDefault} parameter is
     * {@code true}.
     *
     * @param createDefault
     *            {@code true} if a default entity should be created when nothing is found.
     *
     * @return The requested entity or {@code null} when nothing was found.
     */
    WorkstationProperties findByCurrentHostname(boolean createDefault);

    /**
     * Find a {@link WorkstationProperties} by the given {@code hostName}.
     *
     * @param hostName
     *            The hostname to match the {@link WorkstationProperties} entity.
     *
     * @return The requested entity or {@code null} when nothing was found.
     */
    WorkstationProperties findByHostname(String hostName);

}
