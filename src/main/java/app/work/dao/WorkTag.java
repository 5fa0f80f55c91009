/*
 * One row of the WorkTag table: a tag attached to a work spec id. CREATE_TABLE is the table's
 * schema, with the pair as its key.
 */
package app.work.dao;

public class WorkTag {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, "
            + "`work_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `work_spec_id`))";

    public final String tag;
    public final String workSpecId;

    public WorkTag(String tag, String workSpecId) {
        this.tag = tag;
        this.workSpecId = workSpecId;
    }
}
