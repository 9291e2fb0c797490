/*
 * Draws the chosen icon from fixed white line segments; animateState swaps the icon at once and
 * spins the view, whereas the library's view morphs the lines from one icon into the other.
 */
package com.balysv.materialmenu;

/*
 * Stand-in for the material-menu library's MaterialMenuView (not served): a small view that draws
 * the burger, arrow, X or check icon with lines and switches between them.
 */

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;

public class MaterialMenuView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState state = IconState.BURGER;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setState(IconState state) {
        this.state = state;
        invalidate();
    }

    /** Switches the icon with a short turn. */
    public void animateState(IconState state) {
        setState(state);
        setRotation(-90);
        animate().rotation(0).setDuration(200).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(getWidth(), getHeight()) * 0.3f;
        float[] lines;
        switch (state) {
            case ARROW:
                lines = new float[] { x - r, y, x + r, y, x - r, y, x, y - r, x - r, y, x, y + r };
                break;
            case X:
                lines = new float[] { x - r, y - r, x + r, y + r, x - r, y + r, x + r, y - r };
                break;
            case CHECK:
                lines = new float[] { x - r, y, x - r / 3, y + r * 2 / 3, x - r / 3, y + r * 2 / 3, x + r, y - r * 2 / 3 };
                break;
            default:
                float d = r * 2 / 3;
                lines = new float[] { x - r, y - d, x + r, y - d, x - r, y, x + r, y, x - r, y + d, x + r, y + d };
                break;
        }
        canvas.drawLines(lines, paint);
    }
}
