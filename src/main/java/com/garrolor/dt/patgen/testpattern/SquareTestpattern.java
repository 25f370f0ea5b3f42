package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.Testpattern;

/**
 * Basis-Interface fuer Quadrat.
 */
public interface SquareTestpattern extends Testpattern {
    /**
     * @return Prozentsatz.
     */
    public int getPercent();

    /**
     * @return Position.
     */
    public MeasurementSquarePosition getPosition();

    /**
     * @return Hintergrundfarbe.
     */
    public ColorValue getBg();

    /**
     * @return Vordergrundfarbe.
     */
    public ColorValue getFg();

}
