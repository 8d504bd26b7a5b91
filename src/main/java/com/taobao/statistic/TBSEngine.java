/*
 * Holds the process-wide tracking state: a pending session made by init and an active session
 * moved in by the start thread, all guarded by trackLock. init builds and attaches the pending
 * session, startInitThread starts it on a new thread and promotes it to active, and uninit stops
 * and clears both. currentEngine is how every tracker finds its event queue; it prefers the active
 * session and falls back to the pending one.
 */
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.event.EventTracker;
import com.taobao.statistic.event.HshaEventQueue;
import com.taobao.statistic.event.StatisticEngine;

/**
 * 统计功能控制类。
 */
public final class TBSEngine {
    /**
     * 上一次没有Start的统计引擎对象
     */
    static EngineSession pendingSession = null;
    /**
     * 已经启动的统计引擎会话对象
     */
    static EngineSession activeSession = null;
    /**
     * 状态锁
     */
    static Object trackLock = new Object();
    /**
     * 是否对统计引擎进行反初始化操作
     */
    static boolean uninitialized = false;
    /**
     * 是否配置的环境
     */
    static boolean environmentSet = false;
    /**
     * 资源标识
     */
    private static String resourceId = "";

    public static void uninit() {
        // Uses trackLock, the same lock as the start thread, init and the trackers, so a stop
        // cannot interleave with a start nor change a session that an event is being queued on.
        synchronized (trackLock) {
            if (activeSession != null && activeSession.getEngine() != null && activeSession.isStarted()) {
                activeSession.stop();
            }
            activeSession = null;

            // 释放引擎会话对象
            EngineSession.release(resourceId);

            // The pending session's engine is released directly, because stop only releases an
            // engine that has started.
            if (pendingSession != null && pendingSession.getEngine() != null) {
                pendingSession.getEngine().release();
                pendingSession = null;
            }

            pendingSession = null;
            // uninitialized makes any later start thread return early until init runs again and
            // clears it.
            uninitialized = true;
            environmentSet = false;
        }
    }

    public static void init(Context paramContext) {
        synchronized (trackLock) {
            uninitialized = false;
            // init acts only when no session exists, so repeated calls keep the first session and
            // its context.
            if ((pendingSession == null) && (activeSession == null)) {
                activeSession = null;

                // 创建引擎会话对象，失败直接退出
                pendingSession = EngineSession.create("");
                if (pendingSession == null) {
                    return;
                }

                pendingSession.attachContext(paramContext);

                resourceId = "";
                environmentSet = true;
            }
        }
    }

    public static void recordEvent(String page) {
        synchronized (trackLock) {
            HshaEventQueue tracker = currentEngine();
            if (tracker != null) {
                tracker.getTracker().recordEvent(page);
            }
        }
    }

    public static void recordKeyValue(String key, String value) {
        synchronized (trackLock) {
            HshaEventQueue tracker = currentEngine();
            if (tracker != null) {
                tracker.getTracker().recordKeyValue(key, value);
            }
        }
    }

    public static void startInitThread() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                synchronized (trackLock) {
                    // A missing init is only logged; with no pending session, the start below does
                    // nothing.
                    if (!environmentSet) {
                        Log.e("Call Method Error", "TBSEngine:(Init)Please call setEnvironment method first.");
                    }

                    if (uninitialized) {
                        Log.e("Call Method Error", "TBSEngine:The init method should not appear in the uninit after.");
                        return;
                    }

                    // The first start promotes the pending session only if start returns true;
                    // otherwise the session stays pending and still receives events. Once a
                    // session is active, later start threads call onRestart on its EventTracker
                    // instead.
                    if (activeSession == null) {
                        if (pendingSession != null && pendingSession.start()) {
                            activeSession = pendingSession;
                            pendingSession = null;
                        }
                        uninitialized = false;
                    } else {
                        StatisticEngine engine = activeSession.getEngine();
                        if (engine != null) {
                            HshaEventQueue eventTracker = engine.getEventTracker();
                            if (eventTracker != null) {
                                EventTracker tracker = eventTracker.getTracker();
                                if (tracker != null) {
                                    tracker.onRestart();
                                }
                            }
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Not synchronized itself; every caller shown holds trackLock around this call and around its
     * use of the returned queue.
     */
    static HshaEventQueue currentEngine() {
        if (activeSession != null && activeSession.getEngine() != null) {
            return activeSession.getEngine().getEventTracker();
        } else if (pendingSession != null && pendingSession.getEngine() != null) {
            return pendingSession.getEngine().getEventTracker();
        } else {
            return null;
        }
    }
}
