/*
 * Tests AnimationManager's shared-element transition on a bare activity and inside the app. The
 * first test gives two views the same value under the manager's tag key, registers one with
 * setFromViews and animates to the other with animateToViews. A listener records the order of the
 * four callbacks and, at the view-end callback, samples the flying ViewAnimator's position and
 * scale at fractions 0 and 1. The second test opens an AlbumFragment with no source registered and
 * checks that it still loads its title and albums.
 */
package tw.evderen.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.renlenex.app.AppRunner;
import com.renlenex.app.JobUi;
import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.fragment.AlbumFragment;
import com.renlenex.app.pojo.CategoryItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.evderen.animator.ViewAnimator;

/**
 * The shared-element animation: a tagged view flies in from its registered source, and a
 * screen opened with no source still gets its end callback and loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationManagerTest {

    @After
    public void endProcess() throws Exception {
        AppRunner.endParse();
    }

    @Test
    public void taggedViewMovesFromItsSourceWithCallbacksInOrder() {
        // visible() attaches the window, so getLocationOnScreen gives real places for the expected
        // path.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(activity);
        View source = new View(activity);
        View destination = new View(activity);
        // The shared value "cover" under the manager's key is what links the source to the
        // destination.
        source.setTag(AnimationManager.getTagKey(), "cover");
        destination.setTag(AnimationManager.getTagKey(), "cover");
        root.addView(source, new FrameLayout.LayoutParams(40, 40));
        // Source is 40x40 and destination 100x100 at margins 200,300, so the picture starts at
        // scale 40/100 = 0.4 and ends at 1.0.
        FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(100, 100);
        place.leftMargin = 200;
        place.topMargin = 300;
        root.addView(destination, place);
        activity.setContentView(root);
        // Lets layout run so both views have sizes and places before the manager reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        AnimationManager manager = AnimationManager.getInstance(activity);
        manager.setFromViews(source);
        final List<String> calls = new ArrayList<>();
        final List<float[]> path = new ArrayList<>();
        // One-element array lets the anonymous listener hand the ViewAnimator out, since captured
        // locals must be effectively final.
        final ViewAnimator[] picture = new ViewAnimator[1];
        manager.setListener(new ViewAnimatorListener() {
            public void onAnimationStart() {
                calls.add("start");
            }

            public void onAnimationEnd(Animator animation) {
                calls.add("end");
            }

            public void onViewAnimationStart(ViewAnimator viewAnimator, View view, Animator animation) {
                picture[0] = viewAnimator;
                calls.add("view start " + view.getTag(AnimationManager.getTagKey()) + " " + view.getVisibility());
            }

            public void onViewAnimationEnd(ViewAnimator viewAnimator, View view, Animator animation) {
                calls.add("view end " + view.getTag(AnimationManager.getTagKey()) + " " + view.getVisibility());
                // the picture's flight: where it was at the start and at the end
                for (float fraction = 0; fraction <= 1; fraction++) {
                    ((ValueAnimator) animation).setCurrentFraction(fraction);
                    path.add(new float[]{viewAnimator.getX(), viewAnimator.getY(), viewAnimator.getScaleX()});
                }
            }

            public void onViewAnimationRepeat(ViewAnimator viewAnimator, Animator animation) {
            }

            public void onViewAnimationCancel(ViewAnimator viewAnimator, Animator animation) {
            }
        });
        manager.animateToViews(destination);
        // Long enough for every callback through the final end, which the next assert checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // the destination stays hidden while its picture flies over the window, from the source's place and
        // size to its own
        assertEquals("[start, view start cover " + View.INVISIBLE + ", view end cover " + View.VISIBLE + ", end]",
                calls.toString());
        int[] from = new int[2], to = new int[2];
        source.getLocationOnScreen(from);
        destination.getLocationOnScreen(to);
        float[] first = path.get(0), last = path.get(1);
        // The float casts make the expected text print like the sampled floats, e.g. 200 becomes
        // "200.0".
        assertEquals((float) from[0] + "," + (float) from[1] + ",0.4", first[0] + "," + first[1] + "," + first[2]);
        assertEquals((float) to[0] + "," + (float) to[1] + ",1.0", last[0] + "," + last[1] + "," + last[2]);
        // Once the flight is over the picture has been taken out of the window.
        assertNull(picture[0].getParent());
    }

    @Test
    public void albumScreenLoadsAfterItsEntryWithNoSourceView() throws Exception {
        MainActivity activity = AppRunner.launch(null).get();
        AlbumFragment album = new AlbumFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("categoryItem", new CategoryItem("cat_album_intl", "西洋日韓", "", "album", ""));
        album.setArguments(arguments);
        // No setFromViews call precedes this, so the entry has no source view to fly from.
        activity.startNewFragment(album);
        // Covers the entry animation's end callback and the album request it triggers before the
        // title and list are read.
        AppRunner.settle(3000);
        assertEquals("西洋日韓", JobUi.text(activity, R.id.titleView));
        List<String> shown = JobUi.texts(album.getView());
        assertTrue(shown.contains("Paper Boats"));
        assertTrue(shown.contains("Starlight"));
    }
}
