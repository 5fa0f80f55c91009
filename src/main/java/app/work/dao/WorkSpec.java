/*
 * A stored work spec record as WorkSpecDao names it, with the status rows looked up by tag.
 */
package app.work.dao;

public class WorkSpec {
    public static class WorkStatus {
    }
}
