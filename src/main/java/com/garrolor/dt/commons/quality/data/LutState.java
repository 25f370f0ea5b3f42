/*
 * Holds the ics, iss and gsdf states, a quality classification and a target-reached flag, and
 * folds them into one overall state. getOverallState passes each non-null component state through
 * evaluateState, adds OK or WARN for the target flag and, for a POOR classification, STOP or WARN.
 * It then returns the first element of a set ordered by StateComparator(false). Strict mode keeps
 * STOP, while lenient mode turns it into WARN.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.state.State;
import com.garrolor.dt.commons.state.StateComparator;

import java.util.SortedSet;
import java.util.TreeSet;

public class LutState
{
	private State icsState;
	
	private State issState;
	
	private State gsdfState;
	
	private QualityClassification qualityClassification;
	
	private boolean targetReached;
	
	public LutState()
	{
		super();
	}
	
	public LutState(State icsState, State issState, State gsdfState, QualityClassification qualityClassification, boolean targetReached)
	{
		super();
		this.icsState = icsState;
		this.issState = issState;
		this.gsdfState = gsdfState;
		this.qualityClassification = qualityClassification;
		this.targetReached = targetReached;
	}
	
	public final State getGsdfState()
	{
		return gsdfState;
	}
	
	public final State getIcsState()
	{
		return icsState;
	}
	
	public final State getIssState()
	{
		return issState;
	}
	
	/**
	 * same as {@link #getOverallState(boolean) getOverallState(true)}
	 * 
	 * @return same as {@link #getOverallState(boolean) getOverallState(true)}
	 */
	public final State getOverallState()
	{
		return getOverallState(true);
	}
	
	public final State getOverallState(boolean beStrict)
	{
		// The TreeSet keeps one entry for states the comparator rates equal, and it is never empty
		// when first() is called because the target flag always adds a state.
		final SortedSet<State> states = new TreeSet<State>(new StateComparator(false));
		if (getIcsState() != null)
		{
			states.add(evaluateState(getIcsState(), beStrict));
		}
		if (getIssState() != null)
		{
			states.add(evaluateState(getIssState(), beStrict));
		}
		if (getGsdfState() != null)
		{
			states.add(evaluateState(getGsdfState(), beStrict));
		}
		// With all component states null and no POOR classification, an unreached target gives the
		// set {WARN}, so the result is WARN.
		states.add(isTargetReached() ? State.OK : State.WARN);
		if (getQualityClassification() != null)
		{
			switch (getQualityClassification())
			{
				case POOR:
					states.add(beStrict ? State.STOP : State.WARN);
					break;
				
				default:
					break;
			}
		}
		return states.first();
	}
	
	public final QualityClassification getQualityClassification()
	{
		return qualityClassification;
	}
	
	public final boolean isTargetReached()
	{
		return targetReached;
	}
	
	public final void setGsdfState(State gsdfState)
	{
		this.gsdfState = gsdfState;
	}
	
	protected final void setIcsState(State icsState)
	{
		this.icsState = icsState;
	}
	
	protected final void setIssState(State issState)
	{
		this.issState = issState;
	}
	
	protected final void setQualityClassification(QualityClassification qualityClassification)
	{
		this.qualityClassification = qualityClassification;
	}
	
	/**
	 * The Boolean argument is unboxed, so it must not be null.
	 */
	protected final void setTargetReached(Boolean targetReached)
	{
		this.targetReached = targetReached;
	}
	
	/**
	 * Maps OK and WARN to themselves, and STOP to WARN when beStrict is false. Any other constant
	 * throws IllegalStateException.
	 */
	private State evaluateState(State state, boolean beStrict)
	{
		switch (state)
		{
			case OK:
			case WARN:
				return state;
				
			case STOP:
				return beStrict ? state : State.WARN;
			
			default:
				throw new IllegalStateException("Illegal state " + getIcsState());
		}
	}
}
