package com.renlenex.app;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.NewsFeedAdapter;
import com.renlenex.app.fragment.HomeFragment;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.NewsFeed;
import com.renlenex.app.pojo.SettingItem;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper: finds, clicks and reads the views of the screens, and waits while the app runs (AppRunner.settle). */
public final class JobUi {
    private JobUi() {
    }

    static View root;

    static void until(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; AppRunner.settle(100))
            if (done.call()) return;
        fail("timed out waiting for " + what + " on " + text());
    }

    static void click(View v) throws InterruptedException {
        v.performClick();
        AppRunner.settle(100);
    }

    /** Clicks the nearest clickable view holding the text, as a user's tap on it would. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void on(Activity a) {
        root = a.getWindow().getDecorView();
    }

    /** The texts shown, joined by '|'. */
    static String text() {
        StringBuilder b = new StringBuilder();
        for (TextView t : all(root, TextView.class))
            if (t.isShown()) b.append(t.getText()).append('|');
        return b.toString();
    }

    /** The text of the view with this id in the activity or under the view. */
    public static String text(Object in, int id) {
        View root = in instanceof MainActivity ? ((MainActivity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The non-empty texts shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The texts of the shown views with that id under the view, in order. */
    static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        for (TextView v : all(view, TextView.class)) if (v.getId() == id && v.isShown()) out.add(v.getText().toString());
        return out;
    }

    /** The page on top of MainActivity's back stack. */
    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** A home tab's page. */
    public static View page(HomeFragment home, Class<? extends Fragment> type) {
        for (Fragment f : home.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The shown row of a list with that adapter whose item (its tag) has the id. */
    static View row(Class<?> adapter, String id) {
        for (RecyclerView list : all(root, RecyclerView.class)) {
            if (!adapter.isInstance(list.getAdapter()) || !list.isShown()) continue;
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag();
                String tid = tag instanceof Article ? ((Article) tag).getId() : tag instanceof Album ? ((Album) tag).getId()
                        : tag instanceof NewsFeed ? ((NewsFeed) tag).getId() : tag instanceof Favorite ? ((Favorite) tag).getFavoriteId() : String.valueOf(tag);
                if (id.equals(tid)) return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The settings row whose item has the given id. */
    static View row(MainActivity a, String id) {
        ViewGroup list = a.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getChildAt(i).getTag();
            if (item instanceof SettingItem && id.equals(((SettingItem) item).getId())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + id);
    }

    /** Home's news feed tab, then the row of that playlist. */
    static void openNewsFeedRow(String id) throws Exception {
        all(root, ViewPager.class).get(0).setCurrentItem(2);
        until("news feed", () -> row(NewsFeedAdapter.class, id) != null);
        click(row(NewsFeedAdapter.class, id));
    }

    static <T> List<T> all(View v, Class<T> c) {
        List<T> out = new ArrayList<>();
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), c));
        return out;
    }
}
