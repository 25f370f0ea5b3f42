package com.garrolor.dt.eventbus.api;

/**
 * イベントハンドラ登録インターフェース
 */
public interface EventHandlerRegistration {

}
