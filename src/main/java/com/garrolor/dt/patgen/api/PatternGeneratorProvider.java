/*
 * Reports whether any generator is available, lists the usable generator types, looks up
 * generators by type and keeps one of them selected. Selecting by type returns the selected
 * generator and may throw IllegalArgumentException. The selection can be reset, and all generator
 * instances can be disposed together.
 */
package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;

public interface PatternGeneratorProvider {

    boolean isPatternGeneratorAvailable();

    Collection<PatternGeneratorType> getAvailablePatternGeneratorTypes();

    PatternGenerator getPatternGenerator(PatternGeneratorType patgenType);

    PatternGenerator getSelectedPatternGenerator();

    PatternGenerator setSelectedPatternGenerator(PatternGeneratorType patgenType) throws IllegalArgumentException;

    /**
     * Reset the selected PatternGenerator.
     */
    void resetSelectedPatternGenerator();

    /**
     * Disposes all PatternGenerator instances.
     * @throws ResourceException if an error occurs
     */
    void disposeAllPatternGenerators() throws ResourceException;

}
