package com.taobao.statistic;

import com.taobao.statistic.event.HshaEventQueue;

import org.usertrack.android.utils.StringUtils;

/**
 * 控件点击事件跟踪器接口
 * <p/>
 * <pre>
 * 1、控件点击跟踪：{@link #trackControl(ControlType, String, String...) trackControl}<br/>
 * </pre>
 */
public final class ControlTracker {
    /**
     * 控件点击跟踪。
     *
     * @param argType      控件类型
     * @param controlName  控件名称（如果为空则不进行跟踪）。
     * @param argParameter 附加参数
     */
    public static void trackControl(ControlType argType, String controlName, String... argParameter) {
        // A null type or empty control name is dropped without error.
        if (argType == null || StringUtils.isEmpty(controlName)) {
            return;
        }

        // Shares trackLock with init, so init cannot change the pending session while the event is
        // queued; with no session the event is dropped.
        synchronized (TBSEngine.trackLock) {
            HshaEventQueue tracker = TBSEngine.currentEngine();
            if (tracker != null) {
                tracker.ctrlClicked(argType.toString(), controlName, argParameter);
            }
        }
    }
}
