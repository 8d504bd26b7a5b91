/*
 * Checks at startup that the engine's data folder can be used, reports the result code to the
 * optional callback and returns whether it succeeded.
 */
package com.taobao.statistic.event.lifecycle.startup;

import com.taobao.statistic.InitCallback;
import com.taobao.statistic.event.StatisticEngine;

import java.io.File;

/**
 * 启动检查：引擎的数据目录必须可写，结果代码0表示成功，1表示目录不可用
 */
public final class SdkInitializer {
    private final StatisticEngine engine;
    private final InitCallback callback;

    public SdkInitializer(StatisticEngine engine, InitCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    public final boolean initialize() {
        File folder = engine.getStorage().getFolder();
        // The folder passes if it exists or can be made, and is writable: an existing writable
        // folder gives 0, while a plain file in its place or a read-only folder gives 1.
        int resultCode = (folder.isDirectory() || folder.mkdirs()) && folder.canWrite() ? 0 : 1;
        if (callback != null) {
            callback.onResult(resultCode);
        }
        return resultCode == 0;
    }
}
