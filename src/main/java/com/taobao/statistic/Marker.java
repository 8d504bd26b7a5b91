package com.taobao.statistic;

/**
 * 标记接口
 */
public interface Marker {
}
