/*
 * Stand-in for WorkManager's TaskExecutor, which WorkConstraintsTracker hands to every controller;
 * the controllers here take their updates on the thread that delivers Android's broadcasts.
 */
package taskexecutor;

public interface TaskExecutor {
}
