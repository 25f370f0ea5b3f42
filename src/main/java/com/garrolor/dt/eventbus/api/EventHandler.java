package com.garrolor.dt.eventbus.api;

/**
 * Called once per matching registered topic, so overlapping topics deliver one event repeatedly.
 */
public interface EventHandler {

	/**
	 * ハンドリング
	 * @param event 各種イベントセット
	 */
    void handleEvent(Event event);
}
