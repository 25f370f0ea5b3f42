package com.garrolor.dt.commons.concurrent;

/**
 * Listener listening for the result of a {@link Callable}.
 * @param <RESULT> RESULT
 */
public interface ResultListener<RESULT> {

    /**
     * As soon as a result is ready, this listener may be used to update swing components (e.g. for long lasting
     * calculations performed in a background thread).
     * @param result - the result
     * @throws Exception - if the result could net be applied as expected
     */
    public abstract void applyResult(RESULT result) throws Exception;

}
