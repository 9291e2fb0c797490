package tw.evderen.animator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A picture of one view, laid over the window's decor so that it can move above every other view
 * while the view itself is hidden or gone. AnimationManager uses it to fly a destination view in
 * from its source's place, and to shrink a closed fragment's root back into the place it was
 * opened from.
 */
public class ViewAnimator extends ImageView {
    private static final long DURATION = 400;

    private final View view;
    private final int[] location = new int[2];
    private final int width;
    private final int height;
    private int[] tmpLocation;

    /**
     * Keeps where the view stands on screen and its size now; the picture is taken apart.
     */
    public ViewAnimator(View view) {
        super(view.getContext());
        this.view = view;
        view.getLocationOnScreen(location);
        width = view.getWidth();
        height = view.getHeight();
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * The on-screen point that the exit shrinks into, e.g. the centre of the row that opened the
     * fragment. Without one the exit fades out in place.
     */
    public void setTmpLocation(int[] location) {
        tmpLocation = location;
    }

    /**
     * Draws the view as it is now into the picture; false when it has no size to draw.
     */
    public boolean takePicture() {
        if (width <= 0 || height <= 0)
            return false;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        setImageBitmap(bitmap);
        return true;
    }

    /**
     * Lays the picture over decor, at the place and size the view had.
     */
    public void attach(ViewGroup decor) {
        int[] origin = new int[2];
        decor.getLocationOnScreen(origin);
        setPivotX(0);
        setPivotY(0);
        setX(location[0] - origin[0]);
        setY(location[1] - origin[1]);
        decor.addView(this, new FrameLayout.LayoutParams(width, height));
    }

    /**
     * Moves and scales the attached picture from a source's {x, y, width, height} on screen to
     * the view's own place and size.
     */
    public Animator moveFrom(int[] source) {
        float x = getX();
        float y = getY();
        return ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.X, x + source[0] - location[0], x),
                PropertyValuesHolder.ofFloat(View.Y, y + source[1] - location[1], y),
                PropertyValuesHolder.ofFloat(View.SCALE_X, (float) source[2] / width, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, (float) source[3] / height, 1))
                .setDuration(DURATION);
    }

    /**
     * Shrinks the attached picture into the tmp location while fading it out.
     */
    public Animator exit() {
        if (tmpLocation == null)
            return ObjectAnimator.ofFloat(this, View.ALPHA, 1, 0).setDuration(DURATION);
        setPivotX(tmpLocation[0] - location[0]);
        setPivotY(tmpLocation[1] - location[1]);
        return ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0))
                .setDuration(DURATION);
    }
}
