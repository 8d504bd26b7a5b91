/*
 * Stand-in for the analytics SDK's engine helper: StatisticEngine only creates one.
 */
package org.usertrack.android.utils;

public final class EngineHelper {
}
