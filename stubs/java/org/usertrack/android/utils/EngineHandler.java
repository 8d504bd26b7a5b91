/*
 * Stand-in for the analytics SDK's engine callback type: StatisticEngine only holds one.
 */
package org.usertrack.android.utils;

public interface EngineHandler {
}
