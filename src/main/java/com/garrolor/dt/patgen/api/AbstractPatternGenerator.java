package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.io.IOException;

/**
 * Base class for common functionality of pattern generators.
 */
public abstract class AbstractPatternGenerator implements PatternGenerator
{
	/**
	 * Black on black square, so getCurrentTestpattern is never null before the first draw.
	 */
	private Testpattern currentTestpattern = new TpSquare( ColorValue.BLACK, ColorValue.BLACK);

	private boolean isVisible;

	/* default state after instantiation */
	private PatternGeneratorState patternGeneratorState = PatternGeneratorState.HIDDEN;

	/*
	 * Creates the pattern generator in the hidden state.
	 */
	public AbstractPatternGenerator()
	{
		super();
		
		try
		{
			// The field already holds HIDDEN, so this call changes nothing. No subclass callback
			// runs before the subclass fields are initialised.
			this.setPatternGeneratorState( PatternGeneratorState.HIDDEN);
		}
		catch( final ResourceException e)
		{
			LogHelper.info( this, "setPatternGeneratorState failed", e);
		}
	}
	
	/*
	 * @see com.garrolor.dt.patgen.api.PatternGenerator#draw
	 * (com.garrolor.dt.patgen.api.Testpattern)
	 */
	@Override
	public final void draw( final Testpattern testpattern) throws ResourceException
	{
		// Stores whatever doDraw reports, which may be the previous pattern rather than the
		// argument.
		this.currentTestpattern = doDraw( testpattern);
	}
	
	/**
	 * Returns the currently drawn test pattern.
	 * 
	 * @return instance of the currently drawn test pattern
	 */
	protected final Testpattern getCurrentTestpattern()
	{
		return currentTestpattern;
	}

	/*
	 * @see com.garrolor.dt.patgen.api.PatternGenerator#getPatternGeneratorState()
	 */
	@Override
	public final PatternGeneratorState getPatternGeneratorState()
	{
		return patternGeneratorState;
	}

	/*
	 * @see com.garrolor.dt.patgen.api.PatternGenerator#resizeBounds()
	 */
	@Override
	public void resizeBounds()
	{
		/*
		 * Default implementation: do nothing.
		 */
	}

	/*
	 * @see
	 * com.garrolor.dt.patgen.api.PatternGenerator#setPatternGeneratorState
	 * (com.garrolor.dt.patgen.api.PatternGeneratorState)
	 */
	@Override
	public final PatternGeneratorState setPatternGeneratorState( final PatternGeneratorState patternGeneratorState) throws ResourceException
	{
		Verify.notNull( "patternGeneratorState", patternGeneratorState);
		final PatternGeneratorState previousPatternGeneratorState = this.getPatternGeneratorState();
		// Setting the same state again triggers no callbacks and returns that same state.
		if( previousPatternGeneratorState != patternGeneratorState)
		{
			// Measurement device placement is switched off on every state change, before the
			// cursor and top-most callbacks.
			setMeasurementDevicePlacementActive( false);
			this.patternGeneratorState = patternGeneratorState;
			
			doSetCursorVisible( patternGeneratorState.isCursorVisible());
			doSetTopMost( patternGeneratorState.isTopMost());

			if( isVisible != patternGeneratorState.isVisible())
			{
				this.isVisible = patternGeneratorState.isVisible();
				try { doSetVisible( isVisible); } catch( final IOException e) { throw new ResourceException( e); }
			}
		}
		assert previousPatternGeneratorState != null;
		// The previous state is returned so a caller can restore it.
		return previousPatternGeneratorState;
	}
	
	/**
	 * Callback for concrete implementation of this pattern generator to implement
	 * the concrete drawing logic of the given {@code testpattern}.
	 * <p>
	 * Major remark: {@code testpattern} argument is not necessarily the last one
	 * that was drawn. Any pattern generator might decide not to replace the
	 * currently drawn test pattern with the supplied one or to hide the generator
	 * entirely (according to {@link PatternGeneratorState}).
	 * </p>
	 * 
	 * @param testpattern the test pattern to be drawn.
	 * @return <ul>
	 *         <li>The actually drawn {@code testpattern} or</li>
	 *         <li>the previously set pattern if {@code testpattern} call could
	 *         not be processed</li>
	 *         </ul>
	 * @throws ResourceException
	 *             if on any errors during drawing
	 */
	protected abstract Testpattern doDraw( final Testpattern testpattern) throws ResourceException;
	
	/**
	 * Callback for concrete pattern generators implement reaction to cursor visibility
	 * change.
	 * 
	 * @param newVisibility
	 */
	protected abstract void doSetCursorVisible( boolean newVisibility);

	/**
	 * Callback for concrete pattern generators implement reaction to top-most change.
	 * 
	 * @param newVisibility
	 */
	protected abstract void doSetTopMost( boolean newVisibility);

	/**
	 * Callback for concrete pattern generators implement reaction to visibility
	 * change.
	 * 
	 * @param newVisibility
	 * @throws IOException
	 */
	protected abstract void doSetVisible( boolean newVisibility) throws IOException;
	
}
