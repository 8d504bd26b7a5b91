/*
 * Forwards trace lines to a dataReceive(String) method found by reflection on an optional security
 * class. The shared instance is built when the class loads; if the lookup fails, dataReceiver
 * stays null, no thread starts and writeTrace does nothing. Otherwise writeTrace formats a line
 * with traceLine and posts it as a Message to a handler on a dedicated Looper thread, which makes
 * the reflective call off the caller's thread.
 */
package com.taobao.statistic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.statistic.event.DebugLog;

import java.lang.reflect.Method;

/**
 * 安全矩阵数据转发
 * <p/>
 * <pre>
 * 1、轨迹记录：{@link #writeTrace(String, int, String, String, String, String...) writeTrace}
 * </pre>
 */
public final class SecurityMatrixBridge {
    /**
     *	标识
     */
    static final int securityFlag = "securityMatrixFlag".hashCode();

    public static SecurityMatrixBridge instance = new SecurityMatrixBridge();
    Handler handler;
    Method dataReceiver = null;

    private SecurityMatrixBridge() {
        try {
            // Any Throwable here, such as a missing class or method, is only logged and leaves
            // dataReceiver null.
            Class<?> securityMatrixClass = Class.forName("com.ut.secbody.SecurityMatrix");
            dataReceiver = securityMatrixClass.getMethod("dataReceive", String.class);
        } catch (Throwable e) {
            DebugLog.logError("initSecurityMatrix", e.getMessage());
        }

        if (dataReceiver == null) {
            return;
        }

        // 消息在单独的Looper线程中转发
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Looper.prepare must run before the Handler is built so that the handler binds to
                // this thread's queue. Looper.loop then blocks, keeping the thread alive to handle
                // every later message.
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public final void handleMessage(Message msg) {
                        // Only messages tagged with securityFlag are forwarded. invoke with a null
                        // target calls dataReceive as a static method, and any failure is only
                        // logged.
                        if (msg.what == securityFlag) {
                            try {
                                if (dataReceiver != null) {
                                    dataReceiver.invoke(null, msg.obj);
                                }
                            } catch (Throwable e) {
                                DebugLog.logError("writeTraceToSecurityMatrix", e.getMessage());
                            }
                        }
                    }
                };
                Looper.loop();
            }
        }).start();
    }

    public static SecurityMatrixBridge getInstance() {
        return instance;
    }

    /**
     * Builds a "||"-separated line: a run of "-" placeholders followed by page, event type, two
     * arguments, label and the parameters joined by ",". LogRecord.parse reads it back.
     */
    public static String traceLine(String pageName, int eventType, String arg1, String arg2, String label,
                                   String... parameters) {
        // A null parameters array becomes an empty last field, and {"a","b"} becomes "a,b". Values
        // are inserted as they are, so a "||" inside any of them adds fields to the line.
        return String
                .format("-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||-||%s||%s||%s||%s||%s||%s",
                        pageName, Integer.valueOf(eventType), arg1, arg2, label,
                        parameters == null ? "" : TextUtils.join(",", parameters));
    }

    public final void writeTrace(String pageName, int eventType, String arg1, String arg2, String label,
                                 String... parameters) {
        try {
            String str = traceLine(pageName, eventType, arg1, arg2, label, parameters);
            if (str == null) {
                return;
            }
            try {
                if (dataReceiver != null) {
                    Message msg = new Message();
                    msg.what = securityFlag;
                    msg.obj = str;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                DebugLog.logError("sendTraceToSecurityMatrix", e.getMessage());
            }
        } catch (Exception e) {
            // Any failure while building the line is dropped without a log.
            return;
        }
    }
}
