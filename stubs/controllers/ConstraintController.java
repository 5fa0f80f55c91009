/*
 * Stand-in for WorkManager's ConstraintController. A controller keeps the ids of the work specs that
 * need its constraint and follows one device state through a broadcast receiver while it has any.
 * Each time the specs, the callback or the state change, it tells the callback that those ids are
 * unconstrained (onConstraintMet) or held back (onConstraintNotMet).
 */
package controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import model.WorkSpec;

public abstract class ConstraintController<T> {

    public interface OnConstraintUpdatedCallback {
        void onConstraintMet(List<String> workSpecIds);

        void onConstraintNotMet(List<String> workSpecIds);
    }

    protected final Context context;
    private final List<String> matchingIds = new ArrayList<>();
    private OnConstraintUpdatedCallback callback;
    private T state;
    private BroadcastReceiver receiver;

    protected ConstraintController(Context context) {
        this.context = context;
    }

    abstract boolean hasConstraint(WorkSpec workSpec);

    abstract boolean isConstrained(T state);

    abstract IntentFilter getFilter();

    /** Reads the device state; sticky is the last matching broadcast, or null. */
    abstract T readState(Intent sticky);

    public void replace(Iterable<WorkSpec> workSpecs) {
        matchingIds.clear();
        for (WorkSpec workSpec : workSpecs) {
            if (hasConstraint(workSpec)) {
                matchingIds.add(workSpec.id);
            }
        }
        if (matchingIds.isEmpty()) {
            stopTracking();
        } else if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    state = readState(intent);
                    updateCallback();
                }
            };
            state = readState(context.registerReceiver(receiver, getFilter()));
        }
        updateCallback();
    }

    public void reset() {
        matchingIds.clear();
        stopTracking();
    }

    public boolean isWorkSpecConstrained(String workSpecId) {
        return (state == null || isConstrained(state)) && matchingIds.contains(workSpecId);
    }

    public void setCallback(OnConstraintUpdatedCallback callback) {
        if (this.callback != callback) {
            this.callback = callback;
            updateCallback();
        }
    }

    private void stopTracking() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void updateCallback() {
        if (matchingIds.isEmpty() || callback == null) {
            return;
        }
        if (state == null || isConstrained(state)) {
            callback.onConstraintNotMet(new ArrayList<>(matchingIds));
        } else {
            callback.onConstraintMet(new ArrayList<>(matchingIds));
        }
    }
}
