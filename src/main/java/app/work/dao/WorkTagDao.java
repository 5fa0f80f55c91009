/*
 * Data-access operations on WorkTag rows: store one, and read the tags of a work spec id.
 */
package app.work.dao;

import java.util.List;

public interface WorkTagDao {
    void insert(WorkTag tag);

    List<String> getTagsForWorkSpecId(String workSpecId);
}
