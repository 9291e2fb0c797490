/*
 * Tests WorkerProgressBar's work counter: two adds and one remove leave it visible, removes past
 * zero stop at zero and hide it, and a single new add shows it again.
 */
package tw.evderen.tools.datamanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The progress bar that every loading screen shares: shown while any work runs, hidden when all are done. */
@RunWith(RobolectricTestRunner.class)
public class WorkerProgressBarTest {

    @Test
    public void showsWhileAnyWorkRunsAndClampsExtraRemovals() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WorkerProgressBar bar = new WorkerProgressBar(activity);
        activity.setContentView(bar);
        bar.addWork();
        bar.addWork();
        bar.removeWork();
        // Visibility is read only after the main looper runs, so changes posted there are applied
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.removeWork();
        // This third remove exceeds the two adds; the count stays 0 instead of -1, so the single
        // add below shows the bar again.
        bar.removeWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, bar.getWorks());

        bar.addWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
