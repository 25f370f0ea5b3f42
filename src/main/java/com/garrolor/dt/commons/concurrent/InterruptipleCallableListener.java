package com.garrolor.dt.commons.concurrent;

/**
 * This listener might be attached to a InterruptipleCallable in order to be notified every time the callable status
 * changes:
 * <ul>
 * <li>start</li>
 * <li>cancel</li>
 * <li>finish</li>
 * </ul>
 */
public interface InterruptipleCallableListener {

    /**
     * This method is called by the callable every time it is started (e.g. this method should set the taskbar menu and
     * the statusbar to "in progress").
     */
    public void onStart();

    /**
     * This method is called by the callable every time it is canceled. (e.g. this method should perform a cleanup
     * in order to make sure that nothing is left to chance and none of the application's components still tries to be
     * busy, wait for responses, etc.)
     */
    public void onCancel();

    /**
     * This method is called by the callable whenever it finished its work or after it has been canceled. (e.g. this
     * method should set the taskbar menu and the statusbar back to "ready")
     */
    public void onFinish();

}
