/*
 * Tests that WorkConstraintsTracker passes on as met only the ids that no other controller still
 * holds back. The callback appends reported ids to met and notMet. The test first loads two specs
 * with no network and no battery broadcast, then sends a plugged-in battery broadcast.
 */
package work.constraints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.WorkSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** WorkConstraintsTracker passes on only the ids no controller holds back. */
@RunWith(RobolectricTestRunner.class)
public class WorkConstraintsTrackerTest {
    private final List<String> met = new ArrayList<>();
    private final List<String> notMet = new ArrayList<>();

    @Test
    public void forwardsOnlyIdsThatNoControllerHoldsBack() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the network controller's state is null, so it holds back
        // charging+network for the whole test.
        shadowOf(cm).setActiveNetworkInfo(null);
        WorkConstraintsTracker tracker = new WorkConstraintsTracker(context, new taskexecutor.TaskExecutor() {
        }, new WorkConstraintsCallback() {
            @Override
            public void onConstraintsMet(List<String> ids) {
                met.addAll(ids);
            }

            @Override
            public void onConstraintsNotMet(List<String> ids) {
                notMet.addAll(ids);
            }
        });
        WorkSpec charging = new WorkSpec("charging");
        charging.requiresCharging = true;
        WorkSpec chargingAndNetwork = new WorkSpec("charging+network");
        chargingAndNetwork.requiresCharging = true;
        chargingAndNetwork.requiredNetworkType = WorkSpec.NetworkType.CONNECTED;
        tracker.replaceWorkSpecs(Arrays.asList(charging, chargingAndNetwork));
        // The charging controller reports both ids as held back because no battery broadcast
        // exists yet, then the network controller reports charging+network again.
        assertEquals(Arrays.asList("charging", "charging+network", "charging+network"), notMet);

        met.clear();
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Robolectric delivers the broadcast on the main looper, so without idling the receiver
        // never runs and met stays empty.
        ShadowLooper.idleMainLooper();
        // The charging controller reports both ids as met, but the tracker drops charging+network
        // because the network controller still holds it back.
        assertEquals(Arrays.asList("charging"), met);
        assertEquals(false, tracker.allConstraintsMet("charging+network"));
    }
}
