/*
 * Base of every engine module; it stores the owning engine in a public field that subclasses read.
 */
package com.taobao.statistic.core;

import com.taobao.statistic.event.StatisticEngine;

/**
 * 引擎模块基类，持有所属的统计引擎
 */
public class ModuleBase {
    public StatisticEngine engine;

    public ModuleBase(StatisticEngine engine) {
        this.engine = engine;
    }
}
