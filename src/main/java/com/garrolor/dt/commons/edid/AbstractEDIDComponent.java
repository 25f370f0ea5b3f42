package com.garrolor.dt.commons.edid;

/**
 * This is an superclass for all components of an EDID Class. It ensures that every subclass has access to the EDIData
 * in which the parameters are stored.
 *
 */
public abstract class AbstractEDIDComponent {

    /**
     * The EDIData in which the parameters are stored.
     */
    private final EDIData edid;

    /**
     * Creates a new object for the parameters. It stores the EDIData to which that components belongs to.
     *
     * @param edidData the EDIData which stores the data for this component
     */
    public AbstractEDIDComponent(final EDIData edidData) {
        // The reference is assigned without a null check or copy, so a null EDIData only fails
        // when a subclass first calls getEdid().
        this.edid = edidData;
    }

    /**
     * Gets the EDIData to which this component belongs to.
     *
     * @return the EDIData for this component.
     */
    public final EDIData getEdid() {
        return edid;
    }

}
