/*
 * Base for screens with a toolbar whose left menu icon morphs between burger, arrow, X and check
 * shapes. BaseActivity.setContentView invokes findView and setupViewComponent, which bind the
 * toolbar views and make the left group the click target. setActionBarMenuState records the
 * current shape. onClick reads that shape to choose between going back and the subclass hook, then
 * notifies every listener in a static list shared by all instances.
 */
package com.renlenex.app.activity;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuView;
import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.interfaces.OnActionBarIconMenuClickListener;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.LinkedList;

import tw.evderen.animation.AnimationManager;

public abstract class ActionBarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The list is static, so registrations outlive any one activity and are notified from every
     * ActionBarActivity. A caller must remove its own listener, or the listener stays referenced
     * for the life of the process.
     */
    private static LinkedList<OnActionBarIconMenuClickListener> onActionBarIconMenuClickListeners = new LinkedList<OnActionBarIconMenuClickListener>();

    private Toolbar toolbar;
    private MaterialMenuView materialMenu;
    private ViewGroup actionBarLeftGroup;
    private ImageView actionBarIcon;
    TextView titleView;

    /**
     * Starts as BURGER, so a tap made before any setActionBarMenuState call goes to
     * onActionBarIconClick.
     */
    private IconState actionBarMenuState = IconState.BURGER;

    /**
     * Called by onClick only while the menu icon is in BURGER state.
     */
    public abstract void onActionBarIconClick(View v);

    protected void findView() {
        toolbar = findViewTById(R.id.toolbar);
        actionBarIcon = findViewTById(R.id.actionBarIcon);
        titleView = findViewTById(R.id.titleView);
        materialMenu = findViewTById(R.id.materialMenu);
        actionBarLeftGroup = findViewTById(R.id.actionBarLeftGroup);
    }

    /**
     * Runs right after findView, so initActionBar can use the bound toolbar and title view.
     */
    protected void setupViewComponent() {
        SimpleFacebook.initialize(this);
        initActionBar();
    }

    protected void initActionBar() {
        setSupportActionBar(toolbar);
        titleView.setTag(AnimationManager.getTagKey(), "actionBarTitle");
        // Only the left group, not the whole toolbar, is routed to onClick.
        actionBarLeftGroup.setOnClickListener(this);
    }

    /**
     * alpha is expected in 0..1 and is scaled to the drawable's 0..255 range; for example, 0.5
     * gives 127.5, which the cast truncates to 127.
     */
    public void setActionBarAlpha(float alpha) {
        toolbar.getBackground().setAlpha((int) (alpha * 255));
    }

    public void setActionBarTitle(final String title) {
        ViewTreeObserver obs = titleView.getViewTreeObserver();
        // The listener removes itself on the first pre-draw, so the title animation runs once,
        // after the new text is laid out. Returning true lets that draw proceed.
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                AnimationManager.getInstance(ActionBarActivity.this).animateToViews(new View[] { titleView });
                return true;
            }
        });

        // Forces the title and toolbar fully visible in case earlier calls faded or hid them.
        setActionBarTitleVisibility(View.VISIBLE);
        setActionBarTitleAlpha(1.0F);
        setActionBarAlpha(1.0F);

        titleView.setText(title);
    }

    public void setActionBarTitleAlpha(float alpha) {
        titleView.setAlpha(alpha);
    }

    public void setActionBarTitleVisibility(final int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * 進行 Actionbar menu icon 轉換圖案
     */
    public void setActionBarMenuState(IconState materialMenuState) {
        // Stored before animating, so onClick sees the new state right away.
        actionBarMenuState = materialMenuState;

        switch (materialMenuState) {
            case ARROW:
                materialMenu.animateState(IconState.ARROW);
                // The avatar icon is shown only in BURGER state and is faded out for every other
                // shape.
                actionBarIcon.animate().alpha(0).start();
                break;
            case BURGER:
                materialMenu.animateState(IconState.BURGER);
                actionBarIcon.animate().alpha(1).start();
                break;
            case X:
                materialMenu.animateState(IconState.X);
                actionBarIcon.animate().alpha(0).start();
                break;
            case CHECK:
                materialMenu.animateState(IconState.CHECK);
                actionBarIcon.animate().alpha(0).start();
                break;
        }
    }

    protected void setActionBarIcon(String actionBarIconUrl) {
        if (actionBarIcon != null) {
            // TextUtils.isEmpty covers both null and "", and either one falls back to the default
            // face image.
            if (TextUtils.isEmpty(actionBarIconUrl)) {
                actionBarIcon.setImageResource(R.drawable.default_face_img);
            } else {
                ImageLoader.getInstance().displayImage(actionBarIconUrl, actionBarIcon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarLeftGroup:
                // X and CHECK have no built-in action here; only the listeners below react to
                // them.
                switch (actionBarMenuState) {
                    case ARROW:
                        onBackPressed();
                        break;
                    case BURGER:
                        onActionBarIconClick(v);
                        break;

                }

                // Listeners run after the built-in action and receive the state that was current
                // at the tap.
                for(OnActionBarIconMenuClickListener listener : onActionBarIconMenuClickListeners) {
                    listener.onIconMenuClick(actionBarMenuState);
                }

                break;

            default:
                break;
        }
    }

    public static void addOnActionBarIconMenuClickListener(OnActionBarIconMenuClickListener listener) {
        // Null listeners are ignored. Adding the same listener twice makes it fire twice per tap,
        // and remove drops only one occurrence.
        if (listener != null && onActionBarIconMenuClickListeners != null)
            onActionBarIconMenuClickListeners.add(listener);
    }

    public static void removeOnActionBarIconMenuClickListener(OnActionBarIconMenuClickListener listener) {
        if (listener != null && onActionBarIconMenuClickListeners != null)
            onActionBarIconMenuClickListeners.remove(listener);
    }

}
