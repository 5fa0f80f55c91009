/*
 * Stand-in for WorkManager's storage-not-low controller: holds back specs that need free storage
 * after the device-storage-low broadcast, until the storage-ok one.
 */
package controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import model.WorkSpec;
import taskexecutor.TaskExecutor;

public class StorageNotLowController extends ConstraintController<Boolean> {
    /**
     * The task executor is ignored here, while WorkManager passes it on to the tracker that
     * reports storage state.
     */
    public StorageNotLowController(Context context, TaskExecutor taskExecutor) {
        super(context);
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.requiresStorageNotLow;
    }

    @Override
    boolean isConstrained(Boolean notLow) {
        return !notLow;
    }

    @Override
    IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        return filter;
    }

    @Override
    Boolean readState(Intent sticky) {
        return sticky == null || !Intent.ACTION_DEVICE_STORAGE_LOW.equals(sticky.getAction());
    }
}
