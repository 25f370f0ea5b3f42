/*
 * Test pattern that returns the shapes for each area it lists as possible.
 */
package com.garrolor.dt.patgen.api;

import java.awt.Shape;
import java.util.Collection;

public interface FlashableTestpattern extends Testpattern {
    Collection<Shape> get(TPAreas area);

    Collection<TPAreas> getPossibleAreas();
}
