package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.quality.measurement.LuminanceValueMeasurementProvider;
import com.garrolor.dt.quality.measurement.ReferenceMeasurementProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Die Klasse nimmt die Messung der Farbgradation für das Quality Softwaresystem
 * entgegen. Diese Klasse nimmt nun grundsätzlich immer Luminanzmessungen von
 * dem eigentlichen Farbraum vor. Optional misst diese Klasse auch über die
 * Referenz-Messprovider die benötigten Werte für die insgesamt vorhandenen
 * Referenzen.
 * 
 */
public class JobMeasureColorValueResponseFunction extends AbstractQualityJob<Monitor, Void> {

	/** Weitere erweiterte Farben, ausser die Loopup Tabelle */
	private Collection<ColorValueMonochrome> additionalColorsToMeasure;

	/** Der LuminanzkorrekturZustand, in welchem das Monitor gemessen werden soll */
	private final LuminanceCorrectionState luminanceCorrectionState;

	/** Der Messprovider zur Luminanzmessung */
	private final LuminanceValueMeasurementProvider luminanceValueMeasurementProvider;

	/** Die Anzahl der Grauwerte, die vermessen werden sollen */
	private final int numberOfGreylevels;

	/** Die Messprovider für die Referenzen */
	private final Collection<ReferenceMeasurementProvider<?>> referenceMeasurementProviders;

	/**
	 * Listener, der die Änderung der Surround-Helligkeit verwaltet
	 */
	private final ResultListener<ColorValueMonochrome> surroundColorListener = new ResultListener<ColorValueMonochrome>() {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void applyResult(final ColorValueMonochrome result) throws Exception {
			// The surround color goes to the luminance provider and to every reference provider,
			// so they all measure under the same surround.
			getLuminanceValueMeasurementProvider().setSurroundColor(result);
			for (final ReferenceMeasurementProvider<?> referenceMeasurementProvider : getReferenceMeasurementProviders()) {
				referenceMeasurementProvider.setSurroundColor(result);
			}
		}
	};

	/**
	 * Erzeugt einen Job zum Messen der Farbgradation
	 * 
	 * @param numberOfGreylevels
	 *            Die Anzahl der Grauwerte, die vermessen werden sollen
	 * @param luminanceCorrectionState
	 *            der Luminanzkorrekturzustand, in dem das Monitor gemessen
	 *            werden soll
	 * @param monitor
	 *            das zu messende Monitor
	 * @param patternGenerator
	 *            der Patterngenerator
	 * @param measurementDevice
	 *            das Messgerät
	 * @param luminanceValueMeasurementProvider
	 *            der Messprovider für die Luminanzmessung
	 * @param referenceMeasurementProviders
	 *            Messprovider für Referenzen
	 * @param additionalColorsToMeasure
	 *            Weitere erweiterte Farben, ausser die Loopup Tabelle
	 * @param resultListener
	 *            Callback-Interface zur Rückgabe des Ergebnisobjektes
	 * @param progressListeners
	 *            Callback-Interfaces, die über den aktuellen Fortschritt des
	 *            Jobs informiert werden sollen
	 */
	public JobMeasureColorValueResponseFunction(final int numberOfGreylevels, final LuminanceCorrectionState luminanceCorrectionState, final Monitor monitor, final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice,
			final LuminanceValueMeasurementProvider luminanceValueMeasurementProvider, final Collection<ReferenceMeasurementProvider<?>> referenceMeasurementProviders, final Collection<ColorValueMonochrome> additionalColorsToMeasure,
			final ResultListener<Void> resultListener, final ProgressListener... progressListeners) {
		// referenceMeasurementProviders must not be null; unlike the additional colors it is
		// iterated without a null check.
		super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
		this.luminanceValueMeasurementProvider = luminanceValueMeasurementProvider;
		this.referenceMeasurementProviders = referenceMeasurementProviders;
		this.numberOfGreylevels = numberOfGreylevels;
		this.luminanceCorrectionState = luminanceCorrectionState;
		this.additionalColorsToMeasure = additionalColorsToMeasure;
	}

	/**
	 * Erzeugt einen Job zum Messen der Farbgradation
	 * 
	 * @param numberOfGreylevels
	 *            Die Anzahl der Grauwerte, die vermessen werden sollen
	 * @param luminanceCorrectionState
	 *            der Luminanzkorrekturzustand, in dem das Monitor gemessen
	 *            werden soll
	 * @param monitor
	 *            das zu messende Monitor
	 * @param patternGenerator
	 *            der Patterngenerator
	 * @param measurementDevice
	 *            das Messgerät
	 * @param luminanceValueMeasurementProvider
	 *            der Messprovider für die Luminanzmessung
	 * @param referenceMeasurementProviders
	 *            Messprovider für Referenzen
	 * @param resultListener
	 *            Callback-Interface zur Rückgabe des Ergebnisobjektes
	 * @param progressListeners
	 *            Callback-Interfaces, die über den aktuellen Fortschritt des
	 *            Jobs informiert werden sollen
	 */
	public JobMeasureColorValueResponseFunction(final int numberOfGreylevels, final LuminanceCorrectionState luminanceCorrectionState, final Monitor monitor, final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice,
			final LuminanceValueMeasurementProvider luminanceValueMeasurementProvider, final Collection<ReferenceMeasurementProvider<?>> referenceMeasurementProviders, final ResultListener<Void> resultListener,
			final ProgressListener... progressListeners) {
		// With no additional colors given, an empty set is passed, so only the greylevels are
		// measured.
		this(numberOfGreylevels, luminanceCorrectionState, monitor, patternGenerator, measurementDevice, luminanceValueMeasurementProvider, referenceMeasurementProviders, new TreeSet<ColorValueMonochrome>(), resultListener, progressListeners);
	}

	/**
	 * Erzeugt einen Job zum Messen der Farbgradation
	 * 
	 * @param numberOfGreylevels
	 *            Die Anzahl der Grauwerte, die vermessen werden sollen
	 * @param luminanceCorrectionState
	 *            der Luminanzkorrekturzustand, in dem das Monitor gemessen
	 *            werden soll
	 * @param monitor
	 *            das zu messende Monitor
	 * @param patternGenerator
	 *            der Patterngenerator
	 * @param measurementDevice
	 *            das Messgerät
	 * @param luminanceValueMeasurementProvider
	 *            der Messprovider für die Luminanzmessung
	 * @param resultListener
	 *            Callback-Interface zur Rückgabe des Ergebnisobjektes
	 * @param progressListeners
	 *            Callback-Interfaces, die über den aktuellen Fortschritt des
	 *            Jobs informiert werden sollen
	 */
	public JobMeasureColorValueResponseFunction(final int numberOfGreylevels, final LuminanceCorrectionState luminanceCorrectionState, final Monitor monitor, final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice,
			final LuminanceValueMeasurementProvider luminanceValueMeasurementProvider, final ResultListener<Void> resultListener, final ProgressListener... progressListeners) {
		// With no reference providers given, an empty list is passed, so only luminance is
		// measured.
		this(numberOfGreylevels, luminanceCorrectionState, monitor, patternGenerator, measurementDevice, luminanceValueMeasurementProvider, new ArrayList<ReferenceMeasurementProvider<?>>(), resultListener, progressListeners);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void cleanUp(final boolean abnormalTermination) throws Exception {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Void doCall0() throws Exception {
		// Sub-jobs run first, so on a CRT the surround color already reaches all providers through
		// the listener before any color is measured.
		runSubJobs();

		// All providers get the target correction state before the monitor is switched to it.
		getLuminanceValueMeasurementProvider().setLuminanceCorrectionState(getLuminanceCorrectionState());
		for (final ReferenceMeasurementProvider<?> referenceMeasurementProvider : getReferenceMeasurementProviders()) {
			referenceMeasurementProvider.setLuminanceCorrectionState(getLuminanceCorrectionState());
		}
		// The outer progress is filled once sub-jobs are done; the measurement steps report
		// through the nested progress below.
		getProgressSupport().progress(getProgressSupport().getMaxValue());

		final ProgressSupport progressSupport = new ProgressSupport(false, getProgressSupport().asProgressListener());
		// The maximum is the count of one pass; repeat passes for invalid colors are not included
		// in it.
		progressSupport.setMaxValue(getMeasurementCount());

		// Sicherstellen, dass der Messmodus aktiv ist
		assertMeasurementModeEnabled();
		// The monitor's current state is read before it is changed, so the finally block can put
		// it back.
		final LuminanceCorrectionState previousLuminanceCorrectionState = LuminanceCorrectionAccessHelper.getLuminanceCorrectionState(getMonitor());
		
		LuminanceCorrectionAccessHelper.setLuminanceCorrectionState(getMonitor(), getLuminanceCorrectionState(), false);

		try {
			// Die eigentliche Farbgradation messen
			measureColorValueResponseFunction(progressSupport);

			// Am Ende zur Not den Patterngenerator wieder auf schwarz ziehen
			getPatternGenerator().draw(TestpatternFactory.createTestpattern(TestpatternIdent.FLATBLACKFIELD));
			getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.TOP_MOST);
		} finally {
			// This runs even when measuring fails or is cancelled, so the monitor never stays in
			// the measuring state.
			LuminanceCorrectionAccessHelper.setLuminanceCorrectionState(getMonitor(), previousLuminanceCorrectionState, false);
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// The estimate allows 3 seconds per measurement, so 60 measurements give 180 seconds.
		return getMeasurementCount() * 3;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void initSubJobs() throws ResourceException {
		// The surround adjustment is only added for CRT monitors.
		if (getMonitor().getMonitorTechnology().equals(MonitorTechnology.CRT)) {
			addSubJob(new JobAdjustSurround(getMonitor(), getPatternGenerator(), getMeasurementDevice(), getSurroundColorListener(), getProgressSupport().asProgressListener()));
		}
	}

	private Collection<ColorValueMonochrome> getAdditionalColorsToMeasure() {
		// A null collection from the constructor is replaced by an empty set on first access.
		if (additionalColorsToMeasure == null) {
			additionalColorsToMeasure = new TreeSet<ColorValueMonochrome>();
		}
		return additionalColorsToMeasure;
	}

	/**
	 * Liefert den LuminanzkorrekturZustand, in welchem das Monitor gemessen
	 * werden soll
	 * 
	 * @return der LuminanzkorrekturZustand, in welchem das Monitor gemessen
	 *         werden soll
	 */
	private LuminanceCorrectionState getLuminanceCorrectionState() {
		return luminanceCorrectionState;
	}

	/**
	 * Liefert den Messprovider für die Luminanzmessung
	 * 
	 * @return der Messprovider für die Luminanzmessung
	 */
	private LuminanceValueMeasurementProvider getLuminanceValueMeasurementProvider() {
		return luminanceValueMeasurementProvider;
	}

	/**
	 * Liefert die Anzahl der Messungen, die durchgeführt werden sollen
	 * 
	 * @return die Anzahl der Messungen, die durchgeführt werden sollen
	 */
	private int getMeasurementCount() {
		// One luminance measurement plus one per reference provider, for every greylevel and
		// additional color. For example, 2 reference providers, 17 greylevels and 3 additional
		// colors give (1 + 2) * (17 + 3) = 60.
		return (1 + getReferenceMeasurementProviders().size()) * (getNumberOfGreylevels() + getAdditionalColorsToMeasure().size());
	}

	/**
	 * Liefert die Anzahl der Grauwerte, die vermessen werden sollen
	 * 
	 * @return die Anzahl der Grauwerte, die vermessen werden sollen
	 */
	private int getNumberOfGreylevels() {
		return numberOfGreylevels;
	}

	/**
	 * Liefert die Messprovider für die Referenzen
	 * 
	 * @return die Messprovider für die Referenzen
	 */
	private Collection<ReferenceMeasurementProvider<?>> getReferenceMeasurementProviders() {
		return referenceMeasurementProviders;
	}

	/**
	 * Liefert den Listener, der die Surround-Helligkeit ändern soll.
	 * 
	 * @return der Listener, der die Surround-Helligkeit ändern soll
	 */
	private ResultListener<ColorValueMonochrome> getSurroundColorListener() {
		return surroundColorListener;
	}

	/**
	 * Misst die Farbgradation für ein Monitor
	 * 
	 * @param progressSupport
	 *            die Klasse zur Verwaltung des Fortschritts
	 * @throws ResourceException
	 * @throws MeasurementException
	 */
	private void measureColorValueResponseFunction(final ProgressSupport progressSupport) throws ResourceException, MeasurementException {
		SortedSet<ColorValueMonochrome> colorsToMeasure = new TreeSet<ColorValueMonochrome>(ColorValueMonochrome.createList(getNumberOfGreylevels()));
		// Merging into a TreeSet drops any additional color that is already among the generated
		// greylevels.
		colorsToMeasure.addAll(getAdditionalColorsToMeasure());

		// Ungültige Farbwerte werden erneut gemessen, bis sich die Menge nicht mehr ändert oder leer ist
		boolean finished = false;
		do {
			for (final ColorValueMonochrome color : colorsToMeasure) {

				// Soll der ganze Prozess abgebrochen werden?
				cancelHook();

				getLuminanceValueMeasurementProvider().setColorValue(color);
				// Provider für Referenzmessung
				for (final ReferenceMeasurementProvider<?> referenceMeasurementProvider : getReferenceMeasurementProviders()) {
					referenceMeasurementProvider.setColorValue(color);
				}

				// Patterngenerator benötigt nach Änderung des Patterns gewisse
				// Zeit
				// um wieder stabil zu sein
				ThreadHelper.interruptableSleep((long) (1 * 400 * getPatternGenerator().getPerformanceFactor()));

				LuminanceValue referenceLuminanceValue;
				// Only the smallest color of the current pass goes through the ring buffer
				// minimum. On a repeat pass this is the smallest invalid color, not the first
				// greylevel.
				if (color.equals(colorsToMeasure.first())) {

					// Der erste Farbwert wird über das Minimum eines Ringpuffers gemessen
					referenceLuminanceValue = getLuminanceValueMeasurementProvider().ringBufferMinMeasurement(color);
				} else {
					referenceLuminanceValue = getLuminanceValueMeasurementProvider().measure(color);
				}
				progressSupport.increment("DDL " + color.toBitDepth(8) + ": " + referenceLuminanceValue);

				for (final ReferenceMeasurementProvider<?> referenceMeasurementProvider : getReferenceMeasurementProviders()) {
					// Reference providers get the luminance just measured for the same color, so
					// they must run after the luminance measurement.
					referenceMeasurementProvider.measure(color, referenceLuminanceValue);
					progressSupport.increment("reference measurement");
				}
			}

			final SortedSet<ColorValueMonochrome> invalidColors = getLuminanceValueMeasurementProvider().getInvalidColorValues();
			// The loop ends when a pass leaves exactly the same invalid colors it just measured,
			// so no further progress is expected; otherwise only the invalid colors are measured
			// again. The sets are compared element by element in their sorted order.
			if (Arrays.equals(colorsToMeasure.toArray(), invalidColors.toArray())) {
				finished = true;
			} else {
				colorsToMeasure = invalidColors;
			}
		} while (false == finished && false == colorsToMeasure.isEmpty());

		// This runs once after the loop, also when invalid colors are still left after the last
		// pass.
		getLuminanceValueMeasurementProvider().measureColorResponse();
	}
}
