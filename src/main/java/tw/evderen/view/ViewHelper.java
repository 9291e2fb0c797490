package tw.evderen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * View chores that need the Activity.
 */
public class ViewHelper {
    private final Activity activity;

    private ViewHelper(Activity activity) {
        this.activity = activity;
    }

    public static ViewHelper from(Activity activity) {
        return new ViewHelper(activity);
    }

    /**
     * Hides the soft keyboard from the windows of the given views, e.g. the one a closed
     * dialog's search box left open. The views themselves stay shown.
     */
    public void hide(View... views) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            if (view != null)
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
