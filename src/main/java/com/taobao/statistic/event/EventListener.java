/*
 * EventTracker calls it after appending each line, while holding the tracker's own lock.
 */
package com.taobao.statistic.event;

/**
 * 记录监听器：每条写入会话缓存的记录行都会通知一次
 */
public interface EventListener {
    void onRecord(String record);
}
