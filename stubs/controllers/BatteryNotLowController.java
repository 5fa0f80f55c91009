/*
 * Stand-in for WorkManager's battery-not-low controller: holds back specs that need a battery that
 * isn't low while the battery broadcast reports 15 % or less.
 */
package controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import model.WorkSpec;
import taskexecutor.TaskExecutor;

public class BatteryNotLowController extends ConstraintController<Boolean> {
    /**
     * The task executor is ignored here, while WorkManager passes it on to the tracker that
     * reports battery state.
     */
    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super(context);
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.requiresBatteryNotLow;
    }

    @Override
    boolean isConstrained(Boolean notLow) {
        return !notLow;
    }

    @Override
    IntentFilter getFilter() {
        return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    Boolean readState(Intent sticky) {
        if (sticky == null) {
            return null;
        }
        int level = sticky.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = sticky.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 || level * 100 > scale * 15;
    }
}
