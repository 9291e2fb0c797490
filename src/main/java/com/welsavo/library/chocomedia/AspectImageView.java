/*
 * An ImageView that can size itself from its drawable's aspect ratio. It does so only when bounds
 * adjustment is on and the drawable has a positive intrinsic width and height. If exactly one
 * measure-spec dimension is EXACTLY, onMeasure computes the other one from the ratio.
 * setAdjustViewBounds stores the flag so onMeasure can read it. hasDelayedPressParent walks up the
 * parent chain to decide whether the computed size may go beyond the size the spec offers.
 */
package com.welsavo.library.chocomedia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectImageView extends ImageView {
    /**
     * Mirrors the last value passed to setAdjustViewBounds and is false until that is called, so
     * aspect sizing is off by default.
     */
    boolean adjustBounds;

    /**
     * Protected, so only this package or a subclass can create one; MediaItemView does so.
     */
    protected AspectImageView(Context context) {
        super(context);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (adjustBounds && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            // Derive the free dimension from the fixed one using the drawable's aspect ratio
            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                // Integer math truncates: an exact height of 300 with a 400x200 drawable gives
                // width 300*400/200 = 600.
                int width = heightSize * dw / dh;
                // Under an ancestor that delays pressed state, the full computed size is kept;
                // otherwise it is clamped to the spec, so the 600 above becomes 500 when widthSize
                // is 500.
                if (hasDelayedPressParent()) {
                    setMeasuredDimension(width, heightSize);
                } else {
                    setMeasuredDimension(Math.min(width, widthSize), Math.min(heightSize, heightSize));
                }

            }
            else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // Same rule on the other axis: an exact width of 500 with a 400x200 drawable gives
                // height 500*200/400 = 250.
                int height = widthSize * dh / dw;
                if (hasDelayedPressParent()) {
                    setMeasuredDimension(widthSize, height);
                } else {
                    setMeasuredDimension(Math.min(widthSize, widthSize), Math.min(height, heightSize));
                }
            }
            else {
                // Both dimensions EXACTLY, or neither, leaves nothing to derive, so the default
                // ImageView measurement applies.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private boolean hasDelayedPressParent() {
        ViewParent parent = getParent();
        // Stops at the first parent that is null or not a ViewGroup, and returns true at the first
        // ancestor that asks to delay its children's pressed state.
        while (parent != null && parent instanceof ViewGroup) {
            ViewGroup view = (ViewGroup) parent;
            if (view.shouldDelayChildPressedState()) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
