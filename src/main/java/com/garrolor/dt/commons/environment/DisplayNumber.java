package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.valueobject.AbstractIntegerValueObject;

import java.awt.Rectangle;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Value on which interacts PlatformFunctions.getRectangleForDisplayNumber
 * and PlatformFunctions.getScreenIndexForDisplayNumber to prevent accidentally
 * passing a {@link ScreenIndex} to the functions usually passed a {@link DisplayNumber}.
 */
@Embeddable
@AttributeOverride(name = "intValue", column = @Column(name = "displayNumber"))
public class DisplayNumber extends AbstractIntegerValueObject {

    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    @Deprecated
    protected DisplayNumber() {
        // The -1 placeholder serves only no-argument construction for the embedded mapping. It is
        // deprecated so that code always passes a real number.
        super(-1);
    }

    /**
     * Copy constructor.
     * @param displayNumber DisplayNumber to be copied
     */
    public DisplayNumber(final DisplayNumber displayNumber) {
        // Copies only the integer value. A null displayNumber throws NullPointerException.
        this(displayNumber.getValue());
    }

    /**
     * Constructor.
     * @param value value for the IntegerValueObject
     */
    public DisplayNumber(final Integer value) {
        super(value);
    }

    /**
     * @see {@link PlatformFunctions#getRectangleForDisplayNumber(DisplayNumber)}
     * @return Rectangle for this DisplayNumber
     * @throws NoMatchingDisplayFoundException if no display is found for this number
     */
    @Transient
    public final Rectangle getRectangle() throws NoMatchingDisplayFoundException {
        return PlatformFunctions.getRectangleForDisplayNumber(this);
    }

    /**
     * @see {@link PlatformFunctions#getScreenIndexForDisplayNumber(DisplayNumber)}
     * @return ScreenIndex for this DisplayNumber
     * @throws NoMatchingDisplayFoundException if no display is found for this number
     */
    @Transient
    public final ScreenIndex getScreenIndex() throws NoMatchingDisplayFoundException {
        return PlatformFunctions.getScreenIndexForDisplayNumber(this);
    }

    /**
     * Transient keeps derived values out of the mapping. Only intValue is stored, in column
     * displayNumber.
     */
    @Transient
    public final String getDeviceString() {
        return PlatformFunctions.getDeviceString(this);
    }
}
