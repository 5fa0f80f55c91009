/*
 * Listener of WorkConstraintsTracker: hears the work spec ids whose constraints are all met, and the
 * ids a controller reports as held back.
 */
package work.constraints;

import java.util.List;

public interface WorkConstraintsCallback {
    void onConstraintsMet(List<String> workSpecIds);

    void onConstraintsNotMet(List<String> workSpecIds);
}
