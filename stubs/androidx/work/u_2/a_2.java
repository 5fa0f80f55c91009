/*
 * Stand-in for WorkManager's obfuscated work state type (WorkInfo.State); WorkSpecDao names it only
 * as a type.
 */
package androidx.work.u_2;

public enum a_2 {
}
