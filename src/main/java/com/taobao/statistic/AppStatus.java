/*
 * Lists the app states: running, stopped, crashed, or failed tracker start.
 */
package com.taobao.statistic;

/**
 * 应用状态，存为APP_STATUS
 */
public enum AppStatus {
    RUNNING, STOPPED, CRASHED, INIT_USERTRACK_SDK_FAIL
}
