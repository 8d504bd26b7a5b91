package com.taobao.statistic;

import com.taobao.statistic.event.HshaEventQueue;

import java.util.Properties;

/**
 * 属性跟踪器接口
 * <p/>
 * <pre>
 * 1、自定义键值进行跟踪：{@link #trackProperties(String, Properties) trackProperties}<br/>
 * </pre>
 */
public final class PropertyTracker {
    /**
     * 属性跟踪。
     *
     * @param event      自定义事件ID
     * @param properties 自定义参数
     */
    public static void trackProperties(String event, Properties properties) {
        // Arguments are passed through unchecked; with no session the event is dropped.
        synchronized (TBSEngine.trackLock) {
            HshaEventQueue tracker = TBSEngine.currentEngine();
            if (tracker != null) {
                tracker.commitEventWithProperties(event, properties);
            }

        }
    }
}
