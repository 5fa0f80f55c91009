/*
 * Decides which work specs are ready to run by asking seven constraint controllers, covering
 * battery, storage and network, whether each spec is held back. Once replaceWorkSpecs has
 * registered this tracker as the callback on every controller, a controller update leads to
 * onConstraintMet. That method re-checks each reported id against all controllers and
 * forwards only the ids that no controller constrains to the listener. Ids reported as not met are
 * passed on unchecked. Every public method holds the same lock, so checks, callbacks, replacement
 * and reset never interleave.
 */
package work.constraints;

import android.content.Context;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.List;

import controllers.BatteryChargingController;
import controllers.BatteryNotLowController;
import controllers.ConstraintController;
import controllers.NetworkConnectedController;
import controllers.NetworkMeteredController;
import controllers.NetworkNotRoamingController;
import controllers.NetworkUnmeteredController;
import controllers.StorageNotLowController;

import model.WorkSpec;

import taskexecutor.TaskExecutor;

public class WorkConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {

    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    /**
     * The order matters only for logging: allConstraintsMet stops at the first controller that
     * constrains a spec, so only that controller's name is logged.
     */
    private final ConstraintController<?>[] controllers;

    private final WorkConstraintsCallback listener;

    /**
     * Guards the controllers and every listener call; Java monitors are reentrant, so
     * onConstraintMet can call allConstraintsMet while already holding it.
     */
    private final Object lock;

    public WorkConstraintsTracker(Context context, TaskExecutor taskExecutor, WorkConstraintsCallback listener) {
        // Every controller is built on the application context rather than on the context passed
        // in.
        Context appContext = context.getApplicationContext();
        this.listener = listener;
        this.controllers = new ConstraintController[]{
                new BatteryChargingController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor)};
        this.lock = new Object();
    }

    @Override
    public void onConstraintMet(List<String> workSpecIds) {
        synchronized (lock) {
            // This can end up empty, and an empty list is still passed to the listener, so the
            // listener hears about every update, including one where nothing became runnable.
            List<String> unconstrainedWorkSpecIds = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                if (allConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG,
                            String.format("Constraints met for %s", workSpecId));
                    unconstrainedWorkSpecIds.add(workSpecId);
                }
            }
            // With a null listener the checks and logging still run, but their result is dropped.
            if (listener != null) {
                listener.onConstraintsMet(unconstrainedWorkSpecIds);
            }
        }
    }

    @Override
    public void onConstraintNotMet(List<String> workSpecIds) {
        synchronized (lock) {
            if (listener != null) {
                // Unlike the met case, these ids are forwarded as reported, without asking any
                // controller.
                listener.onConstraintsNotMet(workSpecIds);
            }
        }
    }

    /**
     * Returns true only when no controller constrains the id; for example, if the
     * unmetered-network controller constrains it, the result is false and that controller's class
     * name is logged.
     */
    public boolean allConstraintsMet(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController<?> controller : controllers) {
                if (controller.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Work %s constrained by %s", workSpecId,
                            controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        synchronized (lock) {
            // Callbacks are cleared on all controllers before any replace runs and restored only
            // after all have run, so this tracker is never the callback while the controllers hold
            // a mix of old and new specs.
            for (ConstraintController<?> controller : controllers) {
                controller.setCallback(null);
            }
            for (ConstraintController<?> controller : controllers) {
                // The same Iterable is walked once per controller, seven times in all, so it must
                // support repeated iteration.
                controller.replace(workSpecs);
            }
            for (ConstraintController<?> controller : controllers) {
                controller.setCallback(this);
            }
        }
    }

    /**
     * Resets every controller under the lock; callbacks are left as replaceWorkSpecs set them.
     */
    public void reset() {
        synchronized (lock) {
            for (ConstraintController<?> controller : controllers) {
                controller.reset();
            }
        }
    }

}
