/*
 * Gives one method through which a build reports its version string.
 */
package com.taobao.statistic;

/**
 * 构建信息；StatisticEngine按类名com.taobao.statistic.Build加载实现
 */
public interface BuildInfo {
    String getVersion();
}
