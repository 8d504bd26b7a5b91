package com.taobao.statistic;

/**
 * 就绪状态检测
 */
public interface Readiness {
    /**  就绪委托 */
    boolean isReady();
}
