/*
 * Ends a session in a fixed order: the event tracker's flush first, then the session buffer
 * flushed at priority 5. It needs a started engine whose session buffer is not null.
 */
package com.taobao.statistic.event.lifecycle.shutdown;

import com.taobao.statistic.event.StatisticEngine;

/**
 * 会话结束：先处理完事件队列，再把会话缓存中的记录写成记录包
 */
public final class SessionFlusher {
    private final StatisticEngine engine;

    public SessionFlusher(StatisticEngine engine) {
        this.engine = engine;
    }

    public final void flush() {
        engine.getEventTracker().flush();
        engine.getSessionBuffer().flush(5);
    }
}
