package tw.evderen.animation;

import android.animation.Animator;
import android.view.View;

import tw.evderen.animator.ViewAnimator;

/**
 * Callbacks for a whole animation run and for each view's animation within it. Start and end of a
 * view carry that view, while repeat and cancel pass no view.
 */
public interface ViewAnimatorListener {
    /**
     * Notifies when the whole animation starts
     */
    public void onAnimationStart();

    /**
     * Notifies when the whole animation ends
     */
    public void onAnimationEnd(Animator animation);

    /**
     * Notifies when animation of view starts
     */
    public void onViewAnimationStart(ViewAnimator viewAnimator, View view, Animator animation);

    /**
     * Notifies when animation of view ends
     */
    public void onViewAnimationEnd(ViewAnimator viewAnimator, View view, Animator animation);

    /**
     * Notifies when animation of view repeats
     */
    public void onViewAnimationRepeat(ViewAnimator viewAnimator, Animator animation);

    /**
     * Notifies when animation of view is canceled
     */
    public void onViewAnimationCancel(ViewAnimator viewAnimator, Animator animation);
}
