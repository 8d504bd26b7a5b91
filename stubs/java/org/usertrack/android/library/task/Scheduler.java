/*
 * Stand-in for the analytics SDK's task scheduler: StatisticEngine only creates one.
 */
package org.usertrack.android.library.task;

public final class Scheduler {
}
