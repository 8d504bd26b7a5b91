package com.taobao.statistic;

import com.taobao.statistic.event.HshaEventQueue;

import org.usertrack.android.utils.StringUtils;

/**
 * 键值跟踪器接口
 * <p/>
 * <pre>
 * 捕获搜索关键字：{@link #trackKeyValue(String, String) trackKeyValue}<br/>
 * 捕获标签信息：{@link #trackKeyValue(String, String) trackKeyValue}<br/>
 * </pre>
 */
public final class KeyValueTracker {

    /**
     * 搜索关键字采集(搜索、标签)
     *
     * @param key   键
     * @param value 值（关键字、标签）
     */
    public static void trackKeyValue(String key, String value) {
        // Both key and value must be non-empty, otherwise nothing is recorded.
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return;
        }
        synchronized (TBSEngine.trackLock) {
            HshaEventQueue tracker = TBSEngine.currentEngine();
            if (tracker != null) {
                // Recorded through searchKeyword; dropped when no session exists.
                tracker.searchKeyword(key, value);
            }
        }
    }

}
