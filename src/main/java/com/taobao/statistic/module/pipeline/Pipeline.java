/*
 * Collects stages in the order they are added, duplicates allowed; stop clears the list, and
 * stages can be added again afterwards. The class itself never calls its stages.
 */
package com.taobao.statistic.module.pipeline;

import com.taobao.statistic.core.ModuleBase;
import com.taobao.statistic.event.StatisticEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's processing pipeline: it holds its stages until stopped.
 */
public final class Pipeline extends ModuleBase {
    private final List<ModuleBase> stages = new ArrayList<ModuleBase>();

    public Pipeline(StatisticEngine engine) {
        super(engine);
    }

    public final void addStage(ModuleBase stage) {
        stages.add(stage);
    }

    public final void stop() {
        stages.clear();
    }
}
