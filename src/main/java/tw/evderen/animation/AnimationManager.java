package tw.evderen.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.renlenex.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import tw.evderen.animator.ViewAnimator;

/**
 * Shared-element animation between screens of one Activity. A clicked row registers its tagged
 * views as sources; the next screen hands over its tagged views as destinations, and each one
 * whose tag (set under getTagKey()) matches a source flies in from that source's place. A run
 * always ends with the listener's callbacks, for every destination, matched or not.
 */
public class AnimationManager {
    private static final WeakHashMap<Activity, AnimationManager> instances = new WeakHashMap<>();

    private final WeakReference<Activity> activity;
    /** tag -> {x, y, width, height} on screen of the source view carrying it. */
    private final HashMap<Object, int[]> sources = new HashMap<>();
    private final List<View> destinations = new ArrayList<>();
    private boolean scheduled;
    private ViewAnimatorListener listener;

    private AnimationManager(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static AnimationManager getInstance(Activity activity) {
        AnimationManager manager = instances.get(activity);
        if (manager == null) {
            manager = new AnimationManager(activity);
            instances.put(activity, manager);
        }
        return manager;
    }

    /**
     * The key for View.setTag(int, Object); the tag value (e.g. "album_imageView") pairs a source
     * view with its destination.
     */
    public static int getTagKey() {
        return R.id.animation_tag_key;
    }

    /**
     * Gets the callbacks of the runs that start from now on; null stops them.
     */
    public void setListener(ViewAnimatorListener listener) {
        this.listener = listener;
    }

    /**
     * The view's top-left corner on screen, as {x, y}.
     */
    public int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Keeps the places of a clicked row's tagged views (null and untagged ones are skipped), in
     * place of the sources of an earlier click.
     */
    public void setFromViews(View... views) {
        sources.clear();
        for (View view : views) {
            Object tag = view == null ? null : view.getTag(getTagKey());
            if (tag != null) {
                int[] location = getLocation(view);
                sources.put(tag, new int[]{location[0], location[1], view.getWidth(), view.getHeight()});
            }
        }
    }

    /**
     * Animates the views into their places once they are laid out and drawn. Views given before
     * that run join it, so a screen gets one onAnimationEnd for all of them.
     */
    public void animateToViews(View... views) {
        for (View view : views) {
            if (view != null)
                destinations.add(view);
        }
        if (scheduled)
            return;
        scheduled = true;
        final View decor = activity.get().getWindow().getDecorView();
        decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                decor.getViewTreeObserver().removeOnPreDrawListener(this);
                // Posted, so that views handed over by other pre-draw listeners of this frame join.
                decor.post(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                });
                return true;
            }
        });
        // Makes sure a frame comes, also when nothing else changes on screen.
        decor.requestLayout();
    }

    private void play() {
        scheduled = false;
        final ViewGroup decor = (ViewGroup) activity.get().getWindow().getDecorView();
        final ViewAnimatorListener runListener = listener;
        List<Animator> animators = new ArrayList<>();
        for (final View view : destinations) {
            final ViewAnimator viewAnimator = new ViewAnimator(view);
            int[] source = sources.remove(view.getTag(getTagKey()));
            final boolean moving = source != null && viewAnimator.takePicture();
            final int visibility = view.getVisibility();
            Animator animator;
            if (moving) {
                viewAnimator.attach(decor);
                view.setVisibility(View.INVISIBLE);
                animator = viewAnimator.moveFrom(source);
            } else {
                animator = ValueAnimator.ofFloat(0, 1).setDuration(0);
            }
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (runListener != null && runListener == listener)
                        runListener.onViewAnimationStart(viewAnimator, view, animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (moving) {
                        decor.removeView(viewAnimator);
                        view.setVisibility(visibility);
                    }
                    if (runListener != null && runListener == listener)
                        runListener.onViewAnimationEnd(viewAnimator, view, animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (runListener != null && runListener == listener)
                        runListener.onViewAnimationRepeat(viewAnimator, animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (runListener != null && runListener == listener)
                        runListener.onViewAnimationCancel(viewAnimator, animation);
                }
            });
            animators.add(animator);
        }
        destinations.clear();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (runListener != null && runListener == listener)
                    runListener.onAnimationEnd(animation);
            }
        });
        // Called here, since the set tells its own start only after its views' starts.
        if (runListener != null)
            runListener.onAnimationStart();
        set.start();
    }

    /**
     * Takes a picture of a closing fragment's root, for playExit once the root is gone.
     */
    public ViewAnimator capture(View view) {
        ViewAnimator viewAnimator = new ViewAnimator(view);
        viewAnimator.takePicture();
        return viewAnimator;
    }

    /**
     * Shows the captured picture over the window and shrinks it into its tmp location (fades it
     * out in place without one), then removes it.
     */
    public void playExit(final ViewAnimator viewAnimator) {
        final ViewGroup decor = (ViewGroup) activity.get().getWindow().getDecorView();
        viewAnimator.attach(decor);
        Animator animator = viewAnimator.exit();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                decor.removeView(viewAnimator);
            }
        });
        animator.start();
    }
}
