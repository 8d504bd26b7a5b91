/*
 * Both switches return false on every call, and no method can turn them on.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.core.ModuleBase;

/**
 * 运行开关：调试日志和上传都关闭，记录只写成文件
 */
public final class Settings extends ModuleBase {
    public Settings(StatisticEngine engine) {
        super(engine);
    }

    public final boolean isDebug() {
        return false;
    }

    public final boolean isUploadEnabled() {
        return false;
    }
}
