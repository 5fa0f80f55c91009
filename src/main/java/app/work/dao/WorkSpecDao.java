/*
 * Declares the data-access operations on stored WorkSpec records: inserting, deleting, looking
 * them up by id, state, tag or scheduling time, updating state, period start, enqueue time and
 * output, and counting them. Only the contract is given, so each implementation decides the
 * queries and what the returned numbers mean.
 */
package app.work.dao;

import java.util.List;

public interface WorkSpecDao {
    public void delete(String id);

    /**
     * Takes any number of ids, so one call can move several records to the same state.
     */
    int updateState(androidx.work.WorkInfo.State state, String... ids);

    public List<WorkSpec> getAllWorkSpecs();

    public boolean hasUnfinishedWork();

    int updatePeriodStart(String id, long startTimeMillis);

    public List<String> getDependentIds(String id);

    public List<WorkSpec.WorkStatus> getWorkStatusesByTag(String tag);

    public List<WorkSpec> getWorkSpecsAfter(long startingAt);

    public androidx.work.WorkInfo.State getWorkInfoState(String id);

    public void insertWorkSpec(WorkSpec workSpec);

    public List<WorkSpec> getWorkSpecsLimited(int maxLimit);

    public WorkSpec getWorkSpecById(String id);

    public int getRunAttemptCount(String id);

    public List<String> getTagsByWorkSpecId(String workSpecId);

    public List<androidx.work.Data> getOutputsById(String id);

    public int getPendingCount(String id);

    void setLastEnqueueTime(String workSpecId, long enqueueTime);

    public List<WorkSpec> getEnqueuedWorkSpecs();

    public List<WorkSpec> getWorkSpecsByState(int state);

    void setOutput(String workSpecId, androidx.work.Data output);

    int countAll();
}
