package com.renlenex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.renlenex.app.adapter.NewsFeedAdapter;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.NewsFeed;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper: finds, clicks and reads the views of the screen on top, and waits while the main looper runs on its clock. */
final class JobUi {
    static View root;

    /** Runs the main looper's tasks as their time comes (delayed posts included) while the app's threads work. */
    static void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void until(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; settle(100))
            if (done.call()) return;
        fail("timed out waiting for " + what + " on " + text());
    }

    static void click(View v) throws InterruptedException {
        v.performClick();
        settle(100);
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
