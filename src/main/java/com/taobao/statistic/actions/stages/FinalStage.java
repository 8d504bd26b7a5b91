/*
 * An engine module with no methods of its own beyond holding its engine reference.
 */
package com.taobao.statistic.actions.stages;

import com.taobao.statistic.core.ModuleBase;
import com.taobao.statistic.event.StatisticEngine;

/**
 * Stand-in for a stage of the engine's pipeline: the engine only adds it.
 */
public final class FinalStage extends ModuleBase {
    public FinalStage(StatisticEngine engine) {
        super(engine);
    }
}
