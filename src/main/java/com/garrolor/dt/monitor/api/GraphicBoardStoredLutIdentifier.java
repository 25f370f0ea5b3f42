/*
 * Represents a LUT that exists only in the graphic board's gamma ramp for one display, built from
 * a gamma model and a display response function. Activation computes a 256-entry, 16-bit table
 * from those inputs, writes it through PlatformFunctions and then marks the instance active.
 * Storage position, locking, luminance correction and raw data answer with fixed values, and the
 * setters other than setActive only log a warning. Value equality adds the active flag, display
 * number, response function and gamma model data to the superclass comparison.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.GammaRampException;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.lut.AbstractLutIdentifier;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Identifies a LUT that is held in the graphic board's gamma ramp of a display.
 */
public class GraphicBoardStoredLutIdentifier extends AbstractLutIdentifier {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false and changes only through setActive or a successful doActivate; valueEquals
     * compares it.
     */
    private boolean active;

    /**
     * The final fields are fixed at construction and may be null; isValid reports whether all
     * three were given.
     */
    private final DisplayNumber displayNumber;

    private final DisplayResponseFunction displayResponseFunction;

    private final GammaModelData gammaModelData;

    /**
     * Constructs a new instance.
     * 
     * @param gammaModelBasedData
     * @param displayNumber
     * @param displayResponseFunction
     * @param requiredMonitorDeviceId
     * @param lutNumber
     */
    public GraphicBoardStoredLutIdentifier(final GammaModelData gammaModelBasedData, final DisplayNumber displayNumber,
            final DisplayResponseFunction displayResponseFunction, final String requiredMonitorDeviceId, final LutNumber lutNumber) {
        // The LUT number and required monitor device id go to the superclass; the other arguments
        // are kept as given, without null checks.
        super(lutNumber, requiredMonitorDeviceId);
        this.gammaModelData = gammaModelBasedData;
        this.displayNumber = displayNumber;
        this.displayResponseFunction = displayResponseFunction;
    }

    @Override
    public final Long getBacklightRegisterValue() {
        return null;
    }

    /**
     * @return The {@link DisplayNumber} of the display for which this {@link GraphicBoardStoredLutIdentifier} represents a LUT.
     */
    public final DisplayNumber getDisplayNumber() {
        return displayNumber;
    }

    /**
     * @return The {@link DisplayResponseFunction} which was used for the creation of the GCT in that represented LUT.
     */
    public final DisplayResponseFunction getDisplayResponseFunction() {
        return displayResponseFunction;
    }
    
    @Override
    public final LuminanceCorrectionState getLuminanceCorrectionState() {
        // Always DISABLED, whatever the response function's own state, in line with
        // isLuminanceCorrectionEnabled returning false.
        return LuminanceCorrectionState.DISABLED;
    }

    @Override
    public final byte[] getRawData() {
        // Each call returns a new empty array, so a caller that changes it affects no other
        // caller.
        return new byte[0];
    }

    @Override
    public final Long getStoragePosition() {
        return 0L;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final boolean isLockable() {
        return false;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final boolean isLuminanceCorrectionEnabled() {
        return false;
    }

    @Override
    public final boolean isLutDeletionSupported() {
        return false;
    }

    @Override
    public final boolean isValid() {
        // Only the three constructor-supplied fields are checked; for example, a null display
        // response function makes the identifier invalid even when a display number is set.
        return this.gammaModelData != null && this.displayNumber != null && this.displayResponseFunction != null;
    }

    @Override
    public final void prog() {
    }

    @Override
    public final void progActivation() {
    }

    /**
     * Sets the active flag to the given value. Called when a lut has been created using this identifier as reference.
     * 
     * @param active
     *            The new value.
     */
    public final void setActive(final boolean active) {
        this.active = active;
    }

    public final void setBacklightRegisterValue(final Long newBacklightRegisterValue) {
        LogHelper.warn(this, "GraphicBoardStoredLutIdentifier#setBacklightRegisterValue is not implemented!");
    }

    @Override
    public final void setGammaModelData(final GammaModelData newGammaModelData) {
        LogHelper.warn(this, "GraphicBoardStoredLutIdentifier#setGammaModelData is not implemented!");
    }

    @Override
    public final void setRawData(final byte[] newRawData) {
        LogHelper.warn(this, "GraphicBoardStoredLutIdentifier#setRawData is not implemented!");
    }

    @Override
    public final void setStoragePosition(final Long newStoragePosition) {
        LogHelper.warn(this, "GraphicBoardStoredLutIdentifier#setStoragePosition is not implemented!");
    }

    @Override
    public boolean valueEquals(final Object obj) {
        if (!super.valueEquals(obj)) {
            return false;
        }
        // Relies on super.valueEquals having returned false for any object of another class, which
        // keeps the cast below from failing.
        assert this.getClass().equals(obj.getClass()) : "superclass should have already checked this";

        final GraphicBoardStoredLutIdentifier other = (GraphicBoardStoredLutIdentifier) obj;
        if (active != other.active) {
            return false;
        }
        // XOR is true when exactly one side is null: one null and one non-null display number give
        // false, while two nulls skip the next check.
        if ((this.displayNumber == null) ^ (other.displayNumber == null)) {
            return false;
        }
        if (this.displayNumber != null && !this.displayNumber.equals(other.displayNumber)) {
            return false;
        }
        if ((this.displayResponseFunction == null) ^ (other.displayResponseFunction == null)) {
            return false;
        }
        // The response function is compared with valueEquals, whereas display number and gamma
        // model data use equals.
        if (this.displayResponseFunction != null && !this.displayResponseFunction.valueEquals(other.displayResponseFunction)) {
            return false;
        }
        if ((this.gammaModelData == null) ^ (other.gammaModelData == null)) {
            return false;
        }
        if (this.gammaModelData != null && !this.gammaModelData.equals(other.gammaModelData)) {
            return false;
        }
        return true;
    }

    @Override
    protected final void doActivate() throws ResourceException {
        // On a system without this display the method only warns and returns, leaving the active
        // flag unchanged and throwing nothing.
        if (!PlatformFunctions.isDisplayNumberAvailable(getDisplayNumber())) {
            LogHelper.warn(this, "DisplayNumber %s not available on he current system - can't activate LUT!", getDisplayNumber()
                    .getValue());
            return;
        }
        // A missing response function raises ResourceException before any table is built.
        Verify.notNull("getDisplayResponseFunction()", getDisplayResponseFunction(), ResourceException.class);
        // The gamma curve table has 256 entries with 16-bit outputs, computed from the response
        // function and a gamma model created from getGammaModelData().
        final GammaModelBasedLookUpTable lutCreator = new GammaModelBasedLookUpTable(new GctFormat(256, GctOutputDepth._16BIT),
                getDisplayResponseFunction(), getGammaModelData().createGammaModel());
        try {
            PlatformFunctions.setGammaRamp(getDisplayNumber(), lutCreator.calculateGct());
            // Set only after the ramp was written, so a failure in calculateGct or setGammaRamp
            // leaves the flag as it was.
            this.active = true;
        } catch (GammaRampException e) {
            // Both checked failures are wrapped, so callers see only ResourceException.
            throw new ResourceException(e);
        } catch (FunctionException e) {
            throw new ResourceException(e);
        }
    }

    @Override
    protected final void doDelete() {
        LogHelper.warn(this, "GraphicBoardStoredLutIdentifier#delete is not implemented!");
    }

    @Override
    protected final GammaModelData doGetGammaModelData() {
        return this.gammaModelData;
    }

    @Override
    protected final boolean doIsMatching(final GammaModelData currentGammaModelData) {
        // Any gamma model data counts as matching, including data that differs from the stored
        // data.
        return true;
    }

    @Override
    protected final void doSetLocked(final boolean locked) throws ResourceException {
    }
}
