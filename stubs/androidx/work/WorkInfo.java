/*
 * Stand-in for WorkManager's WorkInfo, for its work state type (WorkInfo.State); WorkSpecDao names
 * the state only as a type.
 */
package androidx.work;

public class WorkInfo {
    public enum State {
    }
}
