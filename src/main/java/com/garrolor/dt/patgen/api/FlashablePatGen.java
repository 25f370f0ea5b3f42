package com.garrolor.dt.patgen.api;

/**
 * Pattern generator interface for functions only available in generators
 * which support flashing of pattern parts.
 */
public interface FlashablePatGen extends PatternGenerator {

    /**
     * Flashes the shapes the testpattern returns for the given area.
     */
    void flash(FlashableTestpattern flashTestpattern, TPAreas area);

}
