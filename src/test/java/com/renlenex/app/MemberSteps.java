package com.renlenex.app;

import static com.renlenex.app.JobUi.all;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.utils.HttpHelper;
import org.json.JSONObject;

/** What a member does on screen in the member jobs' tests: log in, open pages, tap rows and menu items. */
final class MemberSteps {
    private MemberSteps() {
    }

    /** Starts the app and logs in through the burger (the Facebook stand-in answers at once). */
    static MainActivity launchAndLogin() throws Exception {
        MainActivity a = AppRunner.launch(null).get();
        a.findViewById(R.id.actionBarLeftGroup).performClick();
        AppRunner.settle(3000);
        return a;
    }

    /** Taps the burger (the own member page once logged in) or the back arrow. */
    static void burger(MainActivity a, long settle) throws Exception {
        a.findViewById(R.id.actionBarLeftGroup).performClick();
        AppRunner.settle(settle);
    }

    /** Picks a toolbar menu item the way its menu does. */
    static void menu(MainActivity a, int id, long settle) throws Exception {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        AppRunner.settle(settle);
    }

    /** Taps tab i of the shown page's tab strip. */
    static void tab(MainActivity a, int i, long settle) throws Exception {
        for (View strip : all(a.getWindow().getDecorView(), com.astuetz.PagerSlidingTabStrip.class))
            if (strip.isShown()) click(((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(i), settle);
    }

    /** Moves the main looper's clock 2 s at once, so the app's delayed posts come due, then settles. */
    static void later(MainActivity a, long settle) throws Exception {
        org.robolectric.Shadows.shadowOf(a.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppRunner.settle(settle);
    }

    static void click(View v, long settle) throws Exception {
        v.performClick();
        AppRunner.settle(settle);
    }

    /** The shown view with this text under root. */
    static View text(View root, String text) {
        for (View v : all(root, View.class)) {
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        }
        throw new AssertionError("no view shows " + text);
    }

    /** The shown list whose adapter is of this type. */
    static RecyclerView list(View root, Class<?> adapter) {
        for (RecyclerView r : all(root, RecyclerView.class)) if (r.isShown() && adapter.isInstance(r.getAdapter())) return r;
        throw new AssertionError("no list of " + adapter.getSimpleName());
    }

    /** The shown view with this id under root. */
    static <T extends View> T shown(View root, int id) {
        for (View v : all(root, View.class)) if (v.getId() == id && v.isShown()) return (T) v;
        throw new AssertionError("no shown view " + id);
    }

    /** Asks the stand-in server as the logged-in member (the app's own token) and returns the reply's data. */
    static String ask(String method, String path, JSONObject body) throws Exception {
        String reply = HttpHelper.startJSONConnection("https://api.example/api/v2" + path, body,
                MemberManager.getInstance().getAuthorization(), method);
        return new JSONObject(reply).get("data").toString();
    }
}
