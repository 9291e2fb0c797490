package com.renlenex.app.fragment;

import static com.renlenex.app.JobUi.click;
import static com.renlenex.app.JobUi.page;
import static com.renlenex.app.JobUi.text;
import static com.renlenex.app.JobUi.texts;
import static com.renlenex.app.JobUi.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.privetix.widget.StickyHeaderDecoration;
import com.renlenex.app.AppRunner;
import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.pojo.AlbumList;
import com.renlenex.app.pojo.CategoryItem;
import com.renlenex.app.pojo.CategoryListItem;
import com.renlenex.app.view.category.ThemeCategoryView;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Browsing the home screen's categories, and the server reached through the app's
 * own request code: a category list, then a comment posted and listed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class BrowseJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @After
    public void endProcess() throws Exception {
        AppRunner.endParse();
    }

    @Test
    public void browseACategoryOfEachType() throws Exception {
        MainActivity activity = AppRunner.launch(null).get();
        RecyclerView groups = page((HomeFragment) top(activity), CategoryFragment.class).findViewById(R.id.recycle_view);

        click(groups, "華語專輯");
        AppRunner.settle(3000);
        AlbumFragment album = (AlbumFragment) top(activity);
        assertEquals("華語專輯", text(activity, R.id.titleView));
        List<String> shown = texts(album.getView());
        assertTrue(shown.containsAll(Arrays.asList("晴天", "海邊", "白日")));
        // the server's groups M, F, G, each a row under its name's header
        RecyclerView rows = album.getView().findViewById(R.id.album_main_listView);
        StickyHeaderDecoration names = (StickyHeaderDecoration) rows.getItemDecorationAt(0);
        assertEquals(activity.getString(R.string.category_m), text(names.getHeaderView(rows, 0), R.id.tv_item_header_name));
        assertEquals(activity.getString(R.string.category_f), text(names.getHeaderView(rows, 1), R.id.tv_item_header_name));
        assertEquals(activity.getString(R.string.category_g), text(names.getHeaderView(rows, 2), R.id.tv_item_header_name));
        // a group with no albums takes no row
        album.listAdapter.setAlbumList(new Gson().fromJson(
                "[{\"name\":\"M\",\"albums\":[]},{\"name\":\"F\",\"albums\":[{\"name\":\"海邊\"}]}]", AlbumList[].class));
        AppRunner.settle(500);
        assertEquals(1, rows.getChildCount());
        assertTrue(texts(album.getView()).contains("海邊"));
        activity.onBackPressed();
        AppRunner.settle(1000);

        opens(activity, groups, "心情", ThemeFragment.class, "放鬆一下", "跑步歌單");
        groups.scrollToPosition(4);
        AppRunner.settle(500);
        // each singer's row with the count of that singer's albums in the data
        opens(activity, groups, "台灣歌手", SingerFragment.class, "林小安|1 張專輯", "陳雨|1 張專輯", "阿吉|0 張專輯");
        opens(activity, groups, "華語新歌榜", RankFragment.class, "林小安-晴天的歌", "白日樂團-放空");

        // themes in a multiple of three fill whole rows of three
        ThemeCategoryView themes = new ThemeCategoryView(activity);
        CategoryItem theme = new CategoryItem("cat_theme_mood", "心情", "", "theme", "");
        themes.setCategoryListItem(new CategoryListItem("主題", "home_theme", "theme", new CategoryItem[]{theme, theme, theme}));
        assertEquals(1, ((ViewGroup) themes.findViewById(R.id.viewCategoryLinearLayout)).getChildCount());
    }

    /** Opens the category from the categories tab: a page of that type showing those texts (a|b: b right after a); then back. */
    private static void opens(MainActivity activity, RecyclerView groups, String category, Class<?> type, String... shown)
            throws Exception {
        click(groups, category);
        AppRunner.settle(3000);
        assertTrue(type.isInstance(top(activity)));
        String all = "|" + String.join("|", texts(top(activity).getView())) + "|";
        for (String s : shown) assertTrue(all, all.contains("|" + s + "|"));
        activity.onBackPressed();
        AppRunner.settle(1000);
    }

    /** A category list, then a comment posted on one of its albums by a logged-in member, listed back. */
    @Test
    public void commentPostedOnAnAlbumIsListedBack() throws Exception {
        MainActivity activity = AppRunner.launch(null).get();
        RecyclerView groups = page((HomeFragment) top(activity), CategoryFragment.class).findViewById(R.id.recycle_view);
        click(groups, "華語專輯");
        AppRunner.settle(3000);
        click(top(activity).getView(), "海邊");
        AppRunner.settle(3000);
        assertTrue(top(activity) instanceof ArticleFragment);

        EditText box = top(activity).getView().findViewById(R.id.articleBottomEditText);
        box.setText("海邊真好聽");
        top(activity).getView().findViewById(R.id.articleBottomSendButton).performClick();
        AppRunner.settle(2000);
        assertTrue(MemberManager.getInstance().isLogin()); // the first send logs in, keeping the text
        top(activity).getView().findViewById(R.id.articleBottomSendButton).performClick();
        AppRunner.settle(3000);
        assertTrue(comments(activity).contains("海邊真好聽"));
        assertEquals("", box.getText().toString());

        activity.onBackPressed();
        AppRunner.settle(1000);
        click(top(activity).getView(), "海邊");
        AppRunner.settle(3000);
        List<String> shown = comments(activity);
        assertTrue(shown.toString(), shown.contains("海邊真好聽"));
        assertTrue(shown.contains(MemberManager.getInstance().getMemberData().getName()));
    }

    /** The texts at the end of the open page, where its comments are. */
    private static List<String> comments(MainActivity activity) throws Exception {
        RecyclerView list = top(activity).getView().findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRunner.settle(500);
        return texts(list);
    }
}
