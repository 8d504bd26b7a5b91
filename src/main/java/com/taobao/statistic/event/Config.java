/*
 * Holds the engine's settings in memory: a data directory, null until set, an app key, and an
 * on/off switch that can only be turned off. The offline, test mode, heartbeat and session queries
 * return fixed answers, so heartbeat is always off with an interval of 0 and sessions are always
 * on, and save keeps nothing.
 */
package com.taobao.statistic.event;

/**
 * 引擎配置：数据目录、应用标识和开关。上传、心跳和测试模式关闭，因为没有上传服务器
 */
public final class Config {
    private String dataDir = null;
    private String appKey = "";
    private boolean enabled = true;

    public final void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public final String getDataDir() {
        return dataDir;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void disable() {
        enabled = false;
    }

    /**
     * The settings live in code only, so there is nothing to save.
     */
    public final void save() {
    }

    public final boolean isOffline() {
        return false;
    }

    public final boolean isTestMode() {
        return false;
    }

    public final boolean isHeartbeatEnabled() {
        return false;
    }

    public final int getHeartbeatInterval() {
        return 0;
    }

    public final boolean isSessionEnabled() {
        return true;
    }
}
