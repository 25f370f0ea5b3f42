package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.AbstractLuminanceFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Provider für ein {@link ColorValueResponseMeasurement}, der außerdem zum messen eines Referenzwertes geeignet ist.
 * Dies wird z.b. für eine kombinierte Messung von Messgerät und Colorimeter benötigt. Dabei wird mit dem Messgrät die {@link AbstractLuminanceFunction}
 * erstellt und nur der Referenz-weißpunkt Wert des Schwarz leistungsfähigeren Colorimeters gemessen.
 *
 * @param <T> {@link AbstractLuminanceFunction} der gemessen wird.
 */
public interface ReferenceMeasurementProvider<T extends AbstractLuminanceFunction<?>> extends ColorValueResponseMeasurement<T> {
	/**
	 * Speichert eine Luminanz zum übergebenen Farbwert in der {@link AbstractLuminanceFunction}
	 * @param inputValue Farbwert für den die Luminanz gespeichert wird
	 * @param luminanceValue Luminanzwert der gespeichert wird
	 * @throws ResourceException
	 * @throws MeasurementException
	 */
	public void measure(final ColorValueMonochrome inputValue, final LuminanceValue luminanceValue) throws ResourceException, MeasurementException;
}
