package com.renlenex.app.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives ObjectAnimator the properties a View lacks as setters: "height" and "width" set the
 * layout size; "x", "y" and "alpha" pass through to the view.
 */
public class ViewWrapper<T extends View> {
    private final T mTarget;

    public ViewWrapper(T target) {
        mTarget = target;
    }

    public T getmTarget() {
        return mTarget;
    }

    /**
     * The fixed layout height once one is set, the measured height while it is MATCH_PARENT or
     * WRAP_CONTENT.
     */
    public int getHeight() {
        ViewGroup.LayoutParams params = mTarget.getLayoutParams();
        return params != null && params.height >= 0 ? params.height : mTarget.getHeight();
    }

    public void setHeight(int height) {
        mTarget.getLayoutParams().height = height;
        mTarget.requestLayout();
    }

    public int getWidth() {
        ViewGroup.LayoutParams params = mTarget.getLayoutParams();
        return params != null && params.width >= 0 ? params.width : mTarget.getWidth();
    }

    public void setWidth(int width) {
        mTarget.getLayoutParams().width = width;
        mTarget.requestLayout();
    }

    public float getX() {
        return mTarget.getX();
    }

    public void setX(float x) {
        mTarget.setX(x);
    }

    public float getY() {
        return mTarget.getY();
    }

    public void setY(float y) {
        mTarget.setY(y);
    }

    public float getAlpha() {
        return mTarget.getAlpha();
    }

    public void setAlpha(float alpha) {
        mTarget.setAlpha(alpha);
    }
}
