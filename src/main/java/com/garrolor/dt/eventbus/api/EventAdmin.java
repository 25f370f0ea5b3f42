package com.garrolor.dt.eventbus.api;

/**
 * イベント通知クラス
 */
public interface EventAdmin{
    /**
     通知クラス登録
     @param handler イベントハンドラ
     @param topics トピック
     @return 登録情報
     */
    EventHandlerRegistration registerEventHandler (EventHandler handler, String... topics);

    /**
     * 通知クラス登録解除
     * @param registration 登録情報
     */
    void unregister(EventHandlerRegistration registration);

    /**
     * イベントをキューに入れて非同期に通知
     * @param event イベント
     */
    void postEvent(Event event);
    
    /**
     * イベントを同期的に通知
     * @param event イベント
     */
    void sendEvent(Event event);
}
