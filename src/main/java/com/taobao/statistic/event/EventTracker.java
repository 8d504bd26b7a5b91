/*
 * Turns each tracking call into one record line, appends it UTF-8 encoded to the engine's session
 * buffer, then hands the same line to every registered listener. Every public method funnels into
 * the synchronized record method, choosing the event id, the page, three argument slots and
 * trailing key=value strings. Events that arrive while the engine has no session buffer are logged
 * and dropped. The first record after construction or after onRestart is preceded by the buffer's
 * session data.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.SecurityMatrixBridge;
import com.taobao.statistic.core.ModuleBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 事件跟踪器：每个事件成为一条记录行（SecurityMatrixBridge.traceLine的格式），追加到会话缓存。
 * 引擎启动前（会话缓存为空）的事件被丢弃。
 */
public final class EventTracker extends ModuleBase {
    /** 页面进入 */
    private static final int PAGE_ENTER = 2001;
    /** 页面离开 */
    private static final int PAGE_LEAVE = 2002;
    /** 控件点击 */
    private static final int CLICK = 2101;
    /** 自定义事件 */
    private static final int CUSTOM = 1009;

    /**
     * Guarded by this object's lock: record iterates it while holding the lock, so addListener
     * cannot change it mid-iteration.
     */
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    /** The session data goes before the first record of each session. */
    private boolean sessionWritten = false;

    public EventTracker(StatisticEngine engine) {
        super(engine);
    }

    /**
     * Flattens properties into key=value strings, e.g. {a=1, b=2} gives a=1 and b=2 in the table's
     * iteration order; empty properties give an empty array, and null gives null, which record
     * passes on as a null params array.
     */
    private static String[] toArgs(Properties properties) {
        if (properties == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            args.add(entry.getKey() + "=" + entry.getValue());
        }
        return args.toArray(new String[args.size()]);
    }

    private synchronized void record(String page, int eventId, Object arg1, Object arg2, Object label, String... params) {
        // With no buffer the event is dropped before sessionWritten changes, so the first record
        // that is actually stored still gets the session data.
        SessionBuffer buffer = engine.getSessionBuffer();
        if (buffer == null) {
            DebugLog.log(2, "EventTracker", "engine not started, event dropped: " + page);
            return;
        }
        // Done under the same lock as the append, so no other record can slip in before the
        // session data.
        if (!sessionWritten) {
            buffer.writeSessionData();
            sessionWritten = true;
        }
        // Each slot goes through String.valueOf, so a null argument becomes the text null and any
        // object becomes its toString.
        String line = SecurityMatrixBridge.traceLine(page, eventId, String.valueOf(arg1), String.valueOf(arg2),
                String.valueOf(label), params);
        try {
            // Java always supports UTF-8, so the catch below is not reached in practice.
            buffer.appendRecord(line.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.logError("EventTracker", e.getMessage());
        }
        // Listeners run after the append, while the lock is still held.
        for (EventListener listener : listeners) {
            listener.onRecord(line);
        }
    }

    public final synchronized void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** A restart begins a new session, whose data goes before its next record. */
    public final synchronized void onRestart() {
        sessionWritten = false;
    }

    /** Saves the buffered records now, at the given priority. */
    public final void forceUpload(int priority) {
        // Does nothing while the engine has no session buffer.
        if (engine.getSessionBuffer() != null) {
            engine.getSessionBuffer().flush(priority);
        }
    }

    /**
     * A bare custom event: the page is its name, all three slots are empty strings and there are
     * no params.
     */
    public final void recordEvent(String page) {
        record(page, CUSTOM, "", "", "");
    }

    /**
     * The key takes the page position and the value the first slot.
     */
    public final void recordKeyValue(String key, String value) {
        record(key, CUSTOM, value, "", "");
    }

    public final void commitProperties(String page, Properties properties) {
        record(page, CUSTOM, "", "", "", toArgs(properties));
    }

    /**
     * Custom event with an empty page; the label fills the first slot.
     */
    public final void commitEvent(Date date, String label, Properties properties) {
        record("", CUSTOM, label, "", "", toArgs(properties));
    }

    /**
     * begin here and end in commitEventEnd, both in the second slot, tell apart the two halves of
     * the same labelled event.
     */
    public final void commitEventBegin(Date date, String label, Properties properties) {
        record("", CUSTOM, label, "begin", "", toArgs(properties));
    }

    public final void commitEventEnd(Date date, String label, Properties properties) {
        record("", CUSTOM, label, "end", "", toArgs(properties));
    }

    /**
     * Passes the caller's own event id and arguments through unchanged; commitEventById does the
     * same with an empty page.
     */
    public final void commitEventWithArgs(Date date, String page, int eventId, Object arg1, Object arg2, Object arg3, String[] kvs) {
        record(page, eventId, arg1, arg2, arg3, kvs);
    }

    public final void commitEventWithValue(Date date, String page, int eventId, Object arg) {
        record(page, eventId, arg, "", "");
    }

    public final void commitEventById(Date date, int eventId, Object arg1, Object arg2, Object arg3, String[] kvs) {
        record("", eventId, arg1, arg2, arg3, kvs);
    }

    /**
     * Page entry uses the PAGE_ENTER id; enterPageFrom puts the referring page in the first slot.
     */
    public final void enterPage(Date date, String page, String[] kvs) {
        record(page, PAGE_ENTER, "", "", "", kvs);
    }

    public final void enterPageFrom(Date date, String page, String referPage, String[] kvs) {
        record(page, PAGE_ENTER, referPage, "", "", kvs);
    }

    public final void leavePage(Date date, String page, String[] kvs) {
        record(page, PAGE_LEAVE, "", "", "", kvs);
    }

    /**
     * A leave by destruction puts destroy in the first slot.
     */
    public final void destroyPage(String page) {
        record(page, PAGE_LEAVE, "destroy", "", "");
    }

    /**
     * The referring page goes in the first slot and create in the second, under the PAGE_ENTER id.
     */
    public final void createPage(String page, String referPage) {
        record(page, PAGE_ENTER, referPage, "create", "");
    }

    /**
     * Size, time and outcome are joined into the second slot: size 2048, time 150 and success true
     * give 2048,150,true; arg1 and arg2 become the trailing params.
     */
    public final void download(Date date, String page, String url, long size, long time, String arg1, String arg2, boolean success) {
        record(page, CUSTOM, url, size + "," + time + "," + success, "download", arg1, arg2);
    }

    /**
     * The third slot holds a tag for the kind of custom event, here session; the methods below use
     * keep, unkeep, back, pushArrive, pushDisplay, pushView, search, put, exception, share,
     * register and account.
     */
    public final void updateSessionProperties(Properties properties) {
        record("", CUSTOM, "", "", "session", toArgs(properties));
    }

    public final void keepKvs(String page, String[] kvs) {
        record(page, CUSTOM, "", "", "keep", kvs);
    }

    public final void unkeepKvs(String page, String[] kvs) {
        record(page, CUSTOM, "", "", "unkeep", kvs);
    }

    public final void goBack() {
        record("", CUSTOM, "", "", "back");
    }

    public final void pushArrive(Date date, String id) {
        record("", CUSTOM, id, "", "pushArrive");
    }

    public final void pushDisplay(Date date, String id) {
        record("", CUSTOM, id, "", "pushDisplay");
    }

    public final void pushView(Date date, String id) {
        record("", CUSTOM, id, "", "pushView");
    }

    public final void searchKeyword(Date date, String page, String keyword) {
        record(page, CUSTOM, keyword, "", "search");
    }

    /**
     * kvs may be any object; its toString fills the first slot.
     */
    public final void putKvs(String page, Object kvs) {
        record(page, CUSTOM, kvs, "", "put");
    }

    /**
     * The throwable's toString, not its stack trace, fills the first slot.
     */
    public final void onCaughtException(Throwable throwable) {
        record("", CUSTOM, throwable, "", "exception");
    }

    public final void weiboShare(Date date, String page, String content) {
        record(page, CUSTOM, content, "", "share");
    }

    public final void userRegister(Date date, String user) {
        record("", CUSTOM, user, "", "register");
    }

    /**
     * The user goes in the first slot and the id in the second.
     */
    public final void updateUserAccount(String user, String id) {
        record("", CUSTOM, user, id, "account");
    }

    /**
     * Clicks use the CLICK id, with the label first and the control type second; the long-click
     * variants add long in the third slot.
     */
    public final void ctrlClicked(Date date, String page, String type, String label, String[] kvs) {
        record(page, CLICK, label, type, "", kvs);
    }

    public final void ctrlClickedByLabel(Date date, String page, String label) {
        record(page, CLICK, label, "", "");
    }

    public final void ctrlClickedArgs(Date date, String page, String label, String[] kvs) {
        record(page, CLICK, label, "", "", kvs);
    }

    public final void ctrlLongClicked(Date date, String page, String type, String label, String[] kvs) {
        record(page, CLICK, label, type, "long", kvs);
    }

    public final void ctrlLongClickedByLabel(Date date, String page, String label) {
        record(page, CLICK, label, "", "long");
    }

    public final void ctrlLongClickedArgs(Date date, String page, String label, String[] kvs) {
        record(page, CLICK, label, "", "long", kvs);
    }

    /**
     * Item selections put item plus the index in the third slot, e.g. index 3 gives item3.
     */
    public final void itemSelected(Date date, String page, String type, String label, int index) {
        record(page, CLICK, label, type, "item" + index);
    }

    public final void itemSelectedArgs(Date date, String page, String type, String label, int index, String[] kvs) {
        record(page, CLICK, label, type, "item" + index, kvs);
    }

    public final void itemSelectedByLabel(Date date, String page, String label, int index) {
        record(page, CLICK, label, "", "item" + index);
    }

    public final void itemSelectedByLabelArgs(Date date, String page, String label, int index, String[] kvs) {
        record(page, CLICK, label, "", "item" + index, kvs);
    }
}
