/*
 * Stand-in for WorkManager's obfuscated output data type (Data); WorkSpecDao names it only as a type.
 */
package androidx.work;

public class e_2 {
}
