package com.taobao.statistic.module.queue;

/**
 * Stand-in: the engine only creates it; events go through HshaEventQueue.
 */
public final class EventQueue {
}
