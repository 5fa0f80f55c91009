/*
 * Stand-in for WorkManager's output data type (Data); WorkSpecDao names it only as a type.
 */
package androidx.work;

public class Data {
}
