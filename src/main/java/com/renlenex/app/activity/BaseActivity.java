/*
 * Makes every setContentView(int) call run findView and then setupViewComponent on the freshly
 * inflated layout, and offers view lookup without casts at the call site.
 */
package com.renlenex.app.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        findView();
        setupViewComponent();
    }

    protected abstract void findView();
    protected abstract void setupViewComponent();

    /**
     * The cast is unchecked, so a wrong T throws ClassCastException where the result is assigned.
     */
    protected <T extends View> T findViewTById(View parent, int resid) {
        return (T) parent.findViewById(resid);
    }

    protected <T extends View> T findViewTById(int resid) {
        return (T) super.findViewById(resid);
    }

}
