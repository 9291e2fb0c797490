/*
 * Animates a video view between a full-width state and a small 16:9 tile near the bottom-right
 * corner, moving two companion views along with it. The views are driven by index: view 0 is moved
 * and resized, view 1 slides vertically and fades, and view 2 changes height and fades.
 * setVideoPlayerGONE and setVideoPlayerVISIBLE run a 500 ms animation between the two states and
 * flip showVideo. initVideoPlayerMove followed by videoPlayerMove sets the same properties by hand
 * from a finger drag. Resting geometry is captured lazily in viewInfo on first use and reused
 * after that.
 */
package com.renlenex.app.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renlenex.app.MyLog;
import com.renlenex.app.view.ViewWrapper;

import java.util.LinkedList;

public class VideoAnimationUtils {
    private DisplayMetrics dm;
    private ViewWrapper[] viewWrappers;
    /**
     * One row per view, filled once by createViewInfo as {x, y, height, width}; a null row means
     * that view has not been captured yet.
     */
    private int[][] viewInfo;
    private AnimatorSet animatorSet;
    private FloatEvaluator mEvaluator;
    /**
     * Drag table built by initVideoPlayerMove: row 0 is {start raw Y, drag distance, direction
     * flag}, and rows 1 to 8 are {from, to} pairs for the properties that videoPlayerMove sets.
     */
    private float[][] floatEvaluatorValue;
    /**
     * True while the player is in its full state; the animation methods check it so they skip a
     * transition to the state already shown.
     */
    private boolean showVideo = true;

    private MotionEvent lastMotionEvent;

    public VideoAnimationUtils(Activity activity, View... view) {
        dm = new DisplayMetrics();
        dm.setTo(activity.getResources().getDisplayMetrics());
        // Swaps to portrait values so heightPixels is always the longer side, whatever the
        // orientation at construction; a 1920 x 1080 landscape screen becomes 1080 wide and 1920
        // high.
        if (dm.heightPixels < dm.widthPixels) {
            int hp = dm.heightPixels;
            dm.heightPixels = dm.widthPixels;
            dm.widthPixels = hp;
        }
        viewWrappers = new ViewWrapper[view.length];
        viewInfo = new int[view.length][];
        for (int i = 0, length = viewWrappers.length; i < length; i++) {
            // The methods below index views 0 to 2, so they rely on at least three views being
            // passed here.
            viewWrappers[i] = new ViewWrapper(view[i]);
        }
    }

    public void setVideoPlayerVISIBLE() {
        if (!showVideo) {
            LinkedList<ObjectAnimator> list = new LinkedList<>();
            try {
                // Animates back to the captured geometry; view 1 goes to a y equal to view 0's
                // full height, and view 2 goes to its own captured height.
                createViewInfo(0);
                list.add(ObjectAnimator.ofFloat(viewWrappers[0], "x", viewWrappers[0].getX(), viewInfo[0][0]));
                list.add(ObjectAnimator.ofFloat(viewWrappers[0], "y", viewWrappers[0].getY(), viewInfo[0][1]));
                list.add(ObjectAnimator.ofInt(viewWrappers[0], "height", viewWrappers[0].getHeight(), viewInfo[0][2]));
                list.add(ObjectAnimator.ofInt(viewWrappers[0], "width", viewWrappers[0].getWidth(), viewInfo[0][3]));

                createViewInfo(1);
                list.add(ObjectAnimator.ofFloat(viewWrappers[1], "y", viewWrappers[1].getY(), viewInfo[0][2]));
                list.add(ObjectAnimator.ofFloat(viewWrappers[1], "alpha", viewWrappers[1].getAlpha(), 1));
                list.add(ObjectAnimator.ofInt(viewWrappers[2], "height", viewWrappers[2].getHeight(), viewInfo[2][2]));
                list.add(ObjectAnimator.ofFloat(viewWrappers[2], "alpha", viewWrappers[2].getAlpha(), 1));

            } catch (NullPointerException | IndexOutOfBoundsException ignored) {
            }
            // If a view or row is missing, the catch stops adding animators at that point, but the
            // animators gathered so far still run and the flag still flips.
            startAnimatorSet(list);
            showVideo = true;
        }
    }

    public void setVideoPlayerGONE() {
        MyLog.info(VideoAnimationUtils.class.getSimpleName(), "setVideoPlayerGONE", "showVideo: " + showVideo);
        if (showVideo) {
            LinkedList<ObjectAnimator> list = new LinkedList<>();

            try {
                createViewInfo(0);
                // Mini size is a tenth of the portrait height at 16:9; for 1920 high this gives
                // height = 192 and width = 192 * 16 / 9 = 341 in integer math.
                int height = dm.heightPixels / 10;
                int width = height * 16 / 9;
                // Targets the bottom-right corner, inset 8 dp from the right edge and 80 dp from
                // the bottom, with the insets converted to pixels by density.
                list.add(ObjectAnimator.ofFloat(viewWrappers[0], "x", viewWrappers[0].getX(), dm.widthPixels - width - 8 * dm.density));
                list.add(ObjectAnimator.ofFloat(viewWrappers[0], "y", viewWrappers[0].getY(), dm.heightPixels - height - 80 * dm.density));
                list.add(ObjectAnimator.ofInt(viewWrappers[0], "height", viewWrappers[0].getHeight(), height));
                // A view that has not been measured yet reports width 0, so in that case the
                // animation starts from the full screen width.
                list.add(ObjectAnimator.ofInt(viewWrappers[0], "width", viewWrappers[0].getWidth() <= 0 ? dm.widthPixels : viewWrappers[0].getWidth(), width));

                createViewInfo(1);
                createViewInfo(2);
                // View 1 slides off below the screen while view 2 grows to the screen height, and
                // both fade out.
                list.add(ObjectAnimator.ofFloat(viewWrappers[1], "y", viewWrappers[1].getY(), dm.heightPixels));
                list.add(ObjectAnimator.ofFloat(viewWrappers[1], "alpha", viewWrappers[1].getAlpha(), 0));
                list.add(ObjectAnimator.ofInt(viewWrappers[2], "height", viewWrappers[2].getHeight(), dm.heightPixels));
                list.add(ObjectAnimator.ofFloat(viewWrappers[2], "alpha", viewWrappers[2].getAlpha(), 0));

            } catch (NullPointerException | IndexOutOfBoundsException ignored) {
            }

            startAnimatorSet(list);
            showVideo = false;
        }
    }

    /**
     * Call this at the start of each drag: videoPlayerMove builds the table itself only when none
     * exists, and otherwise keeps the start point of the earlier drag.
     */
    public void initVideoPlayerMove(MotionEvent event) {
        lastMotionEvent = event;
        createViewInfo(0);
        createViewInfo(1);
        createViewInfo(2);
        int miniHeight = dm.heightPixels / 10;
        mEvaluator = new FloatEvaluator();
        // y == 0 marks the full state, so the drag shrinks (flag 0); any other y means the tile,
        // so the drag restores the captured geometry (flag 1). The drag distance is 1.5 times the
        // full player height, e.g. 607 * 1.5 = 910.5 on a 1080-wide screen.
        if (viewWrappers[0].getY() == 0) {
            // When shrinking, the end x and y come from fixed divisors of the screen size rather
            // than from the corner formula used by setVideoPlayerGONE.
            floatEvaluatorValue = new float[][]{
                    {event.getRawY(), (float) viewInfo[0][2] * 1.5f, 0},
                    {viewWrappers[0].getX(), dm.widthPixels / 1.46f},
                    {viewWrappers[0].getY(), dm.heightPixels / 1.31f},
                    {viewWrappers[0].getHeight(), miniHeight},
                    {viewWrappers[0].getWidth() <= 0 ? dm.widthPixels : viewWrappers[0].getWidth(), miniHeight * 16 / 9},
                    {viewWrappers[1].getY(), dm.heightPixels},
                    {viewWrappers[1].getAlpha(), 0},
                    {viewWrappers[2].getHeight(), dm.heightPixels},
                    {viewWrappers[2].getAlpha(), 0},
            };
        } else {
            floatEvaluatorValue = new float[][]{
                    {event.getRawY(), (float) viewInfo[0][2] * 1.5f, 1},
                    {viewWrappers[0].getX(), viewInfo[0][0]},
                    {viewWrappers[0].getY(), viewInfo[0][1]},
                    {viewWrappers[0].getHeight(), viewInfo[0][2]},
                    {viewWrappers[0].getWidth(), viewInfo[0][3]},
                    {viewWrappers[1].getY(), viewInfo[0][2]},
                    {viewWrappers[1].getAlpha(), 1},
                    {viewWrappers[2].getHeight(), viewInfo[2][2]},
                    {viewWrappers[2].getAlpha(), 1},
            };
        }
    }

    public float videoPlayerMove(MotionEvent event) {
        float fraction = 0;

        if (floatEvaluatorValue == null) {
            initVideoPlayerMove(event);
        }

        lastMotionEvent = event;

        // Flag 1 counts upward movement and flag 0 counts downward movement, so fraction grows as
        // the finger heads toward the other state; when shrinking, a start of 300, a raw Y of
        // 755.25 and a distance of 910.5 give 0.5.
        if (floatEvaluatorValue[0][2] == 1) {
            fraction = (floatEvaluatorValue[0][0] - event.getRawY()) / floatEvaluatorValue[0][1];
        } else {
            fraction = (event.getRawY() - floatEvaluatorValue[0][0]) / floatEvaluatorValue[0][1];
        }

        // Clamped to 0..1, so overshooting the drag distance or moving backward never pushes the
        // views past either end state.
        if (fraction < 0) {
            fraction = 0;
        } else if (fraction > 1) {
            fraction = 1;
        }

        // FloatEvaluator returns start + fraction * (end - start) for each {from, to} row; sizes
        // are truncated to int.
        viewWrappers[0].setX(mEvaluator.evaluate(fraction, floatEvaluatorValue[1][0], floatEvaluatorValue[1][1]));
        viewWrappers[0].setY(mEvaluator.evaluate(fraction, floatEvaluatorValue[2][0], floatEvaluatorValue[2][1]));
        viewWrappers[0].setHeight(mEvaluator.evaluate(fraction, floatEvaluatorValue[3][0], floatEvaluatorValue[3][1]).intValue());
        viewWrappers[0].setWidth(mEvaluator.evaluate(fraction, floatEvaluatorValue[4][0], floatEvaluatorValue[4][1]).intValue());

        viewWrappers[1].setY(mEvaluator.evaluate(fraction, floatEvaluatorValue[5][0], floatEvaluatorValue[5][1]));
        viewWrappers[1].setAlpha(mEvaluator.evaluate(fraction, floatEvaluatorValue[6][0], floatEvaluatorValue[6][1]));

        viewWrappers[2].setHeight(mEvaluator.evaluate(fraction, floatEvaluatorValue[7][0], floatEvaluatorValue[7][1]).intValue());
        viewWrappers[2].setAlpha(mEvaluator.evaluate(fraction, floatEvaluatorValue[8][0], floatEvaluatorValue[8][1]));

        // Returns progress toward the small state in both directions, where 0 means full and 1
        // means the tile.
        return (floatEvaluatorValue[0][2] == 1) ? 1 - fraction : fraction;
    }

    public void videoPlayerUp(MotionEvent event) {
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public boolean isShowVideo() {
        MyLog.info("showVideo: " + showVideo);

        MyLog.info("view Visibility: " + ((ViewGroup) viewWrappers[0].getmTarget().getParent()).getVisibility());
        // Counts as shown only if the flag is set and view 0's parent is itself VISIBLE; the
        // parent must be a ViewGroup or the cast fails.
        return showVideo && ((ViewGroup) viewWrappers[0].getmTarget().getParent()).getVisibility() == View.VISIBLE;
    }

    //region 其他方法
    public void resetPlayerXY() {
        // Restores the position captured by createViewInfo, and does nothing before the first
        // capture.
        if (viewInfo[0] != null) {
            viewWrappers[0].setX(viewInfo[0][0]);
            viewWrappers[0].setY(viewInfo[0][1]);
        }
    }

    public void cancelAnimation() {
        // Only the most recent set can be cancelled, because startAnimatorSet replaces this field
        // on every call.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    private void createViewInfo(int i) {
        // Captured only once, so later calls keep the geometry from the first call even after the
        // view moves. View 0 stores a computed full size, with the screen width as width and width
        // * 9 / 16 as height (1080 gives 607), while the other views store their measured size.
        if (viewInfo[i] == null) {
            if (i == 0) {
                viewInfo[i] = new int[]{
                        (int) viewWrappers[i].getmTarget().getX(),
                        (int)viewWrappers[i].getmTarget().getY(),
                        dm.widthPixels * 9 / 16,
                        dm.widthPixels
                };
            } else {
                viewInfo[i] = new int[]{
                        (int) viewWrappers[i].getmTarget().getX(),
                        (int)viewWrappers[i].getmTarget().getY(),
                        viewWrappers[i].getmTarget().getHeight(),
                        viewWrappers[i].getmTarget().getWidth()
                };
            }
        }
    }

    private void startAnimatorSet(LinkedList<ObjectAnimator> objectAnimators) {
        // All animators play together for 500 ms; with an empty list the builder stays null and an
        // empty set is started.
        animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        for (ObjectAnimator animator : objectAnimators) {
            if (builder == null) {
                builder = animatorSet.play(animator);
            } else {
                builder.with(animator);
            }
        }
        animatorSet.setDuration(500);
        animatorSet.start();
    }
    //endregion
}
