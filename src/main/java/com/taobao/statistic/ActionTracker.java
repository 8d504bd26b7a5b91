/*
 * Static entry points that drop calls with empty arguments and otherwise hand them, under
 * TBSEngine.trackLock, to the event queue returned by TBSEngine.currentEngine. trackPair forwards
 * to enterPage, trackPage to leavePage, trackClick to ctrlClickedNoArgs, and trackEventProperties
 * to the queue's EventTracker. When currentEngine gives null, the call does nothing.
 */
package com.taobao.statistic;

import com.taobao.statistic.event.EventTracker;
import com.taobao.statistic.event.HshaEventQueue;

import org.usertrack.android.utils.StringUtils;

import java.util.Properties;

/**
 * 动作跟踪器接口
 * <p/>
 * <pre>
 * 1、动作计数跟踪：{@link #trackPair(String, String) trackPair}<br/>
 * 2、动作属性跟踪：{@link #trackEventProperties(String, Properties) trackEventProperties}
 * 3、页面进入跟踪：{@link #trackPage(String) trackPage}
 * 4、点击控件跟踪：{@link #trackClick(String) trackClick}
 * </pre>
 */
public final class ActionTracker {
    /**
     * 点击控件跟踪，控件类型为ControlType.Button。
     *
     * @param controlName 动作或者控件名称
     */
    public static void trackClick(String controlName) {
        ControlType controlType = ControlType.Button;

        if (controlType == null || StringUtils.isEmpty(controlName)) {
            return;
        }

        // Holding trackLock stops TBSEngine.init, uninit and the start thread from swapping or
        // stopping the session while the event is queued.
        synchronized (TBSEngine.trackLock) {
            // Gives the started session's queue, or the pending session's queue before start, so
            // events sent between init and start still reach an engine.
            HshaEventQueue tracker = TBSEngine.currentEngine();
            if (tracker != null) {
                // Clicks are forwarded through ctrlClickedNoArgs with the Button type.
                tracker.ctrlClickedNoArgs(controlType.toString(), controlName);
            }
        }
    }

    /**
     * 动作跟踪。
     *
     * @param actionName  动作名称
     * @param actionValue 动作参数
     */
    public static void trackPair(String actionName, String actionValue) {
        // Both strings must be non-empty; a pair with an empty value is dropped.
        if (StringUtils.isEmpty(actionName) || StringUtils.isEmpty(actionValue)) {
            return;
        }
        synchronized (TBSEngine.trackLock) {
            HshaEventQueue tracker = TBSEngine.currentEngine();
            if (tracker != null) {
                tracker.enterPage(actionName, actionValue);
            }

        }
    }

    /**
     * 动作属性跟踪。参数为空时不进行跟踪。
     *
     * @param actionName   动作名称
     * @param eventContent 参数
     */
    public static void trackEventProperties(String actionName, Properties eventContent) {
        // A null or empty Properties object is dropped rather than sent as an empty event.
        if (StringUtils.isEmpty(actionName) || eventContent == null || eventContent.size() <= 0) {
            return;
        }

        synchronized (TBSEngine.trackLock) {
            HshaEventQueue tracker = TBSEngine.currentEngine();
            if (tracker != null) {
                EventTracker eventTracker = tracker.getTracker();
                // The queue may hold no EventTracker; in that case the properties are dropped.
                if (eventTracker != null) {
                    eventTracker.commitProperties(actionName, eventContent);
                }
            }
        }
    }

    /**
     * 页面跟踪。
     *
     * @param pageName 页面名称
     */
    public static void trackPage(String pageName) {
        if (StringUtils.isEmpty(pageName)) {
            return;
        }

        synchronized (TBSEngine.trackLock) {
            HshaEventQueue tracker = TBSEngine.currentEngine();
            if (tracker != null) {
                tracker.leavePage(pageName);
            }
        }
    }
}
