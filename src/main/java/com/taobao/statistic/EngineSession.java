/*
 * Wraps one StatisticEngine and its lifecycle. create checks the identifier against a static
 * registry shared by all sessions. attachContext builds and initialises the engine, start runs the
 * SDK initializer and marks the session running, and stop flushes, records the final status and
 * releases the engine. The calls must come in the order create, attachContext, start, stop; start
 * returns false if attachContext has not supplied a context. The APP_STATUS and D_START entries in
 * the engine's preference storage record the outcome of each start and stop.
 */
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.event.DebugLog;
import com.taobao.statistic.event.StatisticEngine;
import com.taobao.statistic.event.lifecycle.shutdown.SessionFlusher;
import com.taobao.statistic.event.lifecycle.startup.SdkInitializer;
import com.taobao.statistic.event.storage.PreferenceEditor;

import org.usertrack.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 统计引擎会话对象，负责引擎的创建、启动和退出
 */
final class EngineSession {
    /**
     * 已注册的资源标识列表
     */
    private static ArrayList<String> registeredIds = new ArrayList<String>();
    /**
     * 资源标识的校验模式
     */
    private static Pattern validNamePattern = Pattern.compile("[a-zA-Z]+");
    /**
     * 是否启动标记
     */
    private boolean started = false;
    /*
     * 会话持有的统计引擎对象
     */
    StatisticEngine engine = null;
    /**
     * Android应用上下文（注意：如果该对象是Activity的实例，很容易引发内存泄露）
     */
    private Context context = null;
    private String identifier = "";

    /**
     * @param identifier 资源标识
     */
    private EngineSession(String identifier) {
        this.identifier = identifier;
    }

    /**
     * 创建会话对象
     *
     * @param identifier 资源标识
     * @return 会话对象，失败时为null
     */
    public static EngineSession create(String identifier) {
        // A non-empty identifier already held by a live session is refused. An empty identifier
        // never enters the list, because the empty case returns before the add, so any number of
        // sessions with an empty identifier can be created.
        if (registeredIds.contains(identifier)) {
            Log.e("ResourceIdentifier already exists",
                    "Check that there is no normal exit Usertrack (uninit) "
                            + "or multiple calls SetEnvironment methods(resourceIdentifier not changed).");
            return null;
        }

        if (StringUtils.isEmpty(identifier)) {
            return new EngineSession(identifier);
        }

        // matches() requires the whole string to be letters: "abc" passes, while "abc1" and "a b"
        // are refused.
        Matcher matcher = validNamePattern.matcher(identifier);
        if (matcher.matches() == false) {
            Log.e("ResourceIdentifier Error", "Resource identifier can only be letters.");
            return null;
        }
        registeredIds.add(identifier);
        return new EngineSession(identifier);
    }

    /**
     * Frees an identifier so that create can take it again; stop also calls this.
     */
    static void release(String identifier) {
        if (registeredIds.contains(identifier)) {
            registeredIds.remove(identifier);
        }
    }

    /**
     * 创建一个统计引擎对象并设置Android App应用上下文。
     *
     * @param context Android App应用上下文
     */
    final void attachContext(final Context context) {
        // Only the first non-null context is taken and later calls are ignored, so the engine is
        // built once unless a failed start or stop clears the context.
        if (this.context == null) {
            if (context == null) {
                Log.e("SetEnvironment", "TBSEngine:Fail(context is null).");
                return;
            }
            this.context = context;

            engine = new StatisticEngine(context, identifier);
            engine.initComponents();
        }
    }

    /**
     * 启动该引擎会话，即启动引擎。
     *
     * @return 如果引擎正常启动返回true，否则为false
     */
    final boolean start() {
        if (started || context == null || engine == null) {
            return false;
        }

        engine.logBuildInfo();
        engine.start();

        // With the config disabled, start returns false but keeps the engine, so
        // TBSEngine.currentEngine can still hand events to this pending session.
        if (engine.getConfig().isEnabled()) {
            SdkInitializer initializer = new SdkInitializer(engine, new InitCallback() {
                @Override
                public final void onResult(int resultCode) {
                    // A non-zero code is stored in APP_STATUS as the failure status followed by
                    // the code in brackets; code 3, for example, gives the status text plus "(3)".
                    if (engine != null && resultCode != 0) {
                        PreferenceEditor editor = engine.getStorage().getEditor();
                        if (editor != null) {
                            editor.putString("APP_STATUS", String.format("%s(%d)", AppStatus.INIT_USERTRACK_SDK_FAIL.toString(), resultCode));
                            editor.commit();
                        }
                    }

                    if (engine != null && engine.getSettings() != null) {
                        if (resultCode == 0) {
                            DebugLog.log(1, "TBSEngine(init)", "ResultCode:" + resultCode);
                        } else {
                            DebugLog.logFailure(1, "TBSEngine(init)", "ResultCode:" + resultCode);
                        }
                    }
                }
            });

            // On success, D_START goes up by one on each start, for example from 4 to 5.
            if (initializer.initialize()) {
                engine.onResume();

                started = true;

                PreferenceEditor editor = engine.getStorage().getEditor();
                if (editor != null) {
                    editor.putString("APP_STATUS", AppStatus.RUNNING.toString());
                    editor.putInt("D_START", editor.getInt("D_START") + 1);
                    editor.commit();
                }

                return true;
            } else {
                // On failure the engine is released and the session is emptied, so a later start
                // returns false until attachContext supplies a context again.
                engine.release();

                engine = null;
                started = false;
                context = null;

                return false;
            }
        } else {
            DebugLog.log(1, "TBSEngine(init)", "ResultCode(init):-1");
        }
        return false;
    }

    /**
     * 退出会话，将导致统计引擎运转中断。
     */
    final void stop() {
        if (started) {
            engine.getConfig().save();

            engine.onPause();

            new SessionFlusher(engine).flush();

            PreferenceEditor editor = engine.getStorage().getEditor();
            // Starts as "" so the status checks below still run when there is no editor.
            String appStatus = "";
            if (editor != null) {
                appStatus = editor.getString("APP_STATUS");
            }

            // CRASHED and init-failure statuses are kept through the stop; any other status is
            // replaced with STOPPED.
            if (!appStatus.equals(AppStatus.CRASHED.toString()) && !appStatus.equals(AppStatus.INIT_USERTRACK_SDK_FAIL.toString())) {
                if (editor != null) {
                    editor.putString("APP_STATUS", AppStatus.STOPPED.toString());
                    editor.commit();
                }
            }

            engine.shutdown();
            engine.release();
        }

        // The identifier is freed even when the session never started.
        if (registeredIds.contains(identifier)) {
            registeredIds.remove(identifier);
        }

        context = null;
        engine = null;
        started = false;
        EngineSession.release(this.identifier);
        this.identifier = null;
    }

    /**
     * 返回会话持有的统计引擎对象
     *
     * @return 统计引擎对象
     */
    final StatisticEngine getEngine() {
        return engine;
    }

    /**
     * 引擎是否已经启动标记
     *
     * @return 如果引擎正常启动返回true，否则为false
     */
    final boolean isStarted() {
        return started;
    }
}
