/*
 * Calls library code the way its callers would. It covers the video controller resolving and
 * playing a YouTube link, reporting bad data, sizing its overlay image and picking a stream by
 * connection quality. It also covers the app updater's store and download paths, sticky headers
 * during a row removal, and the live chat adapter. Connection quality comes from the connection
 * class singleton, which bandwidth resets before each setting, so a test sees only the bandwidth
 * it set. Playback runs on Robolectric's shadow MediaPlayer, and the waits poll in 500 ms steps at
 * most 30 times.
 */
package com.renlenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privetix.widget.HeaderAdapter;
import com.privetix.widget.StickyHeaderDecoration;
import com.renlenex.app.adapter.LiveChatAdapter;
import com.renlenex.app.pojo.ChatMessage;
import com.welsavo.library.chocomedia.ChocoVideoBaseControllerView;
import com.welsavo.library.chocomedia.MediaItemView;
import com.welsavo.library.chocomedia.model.VideoItem;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import tw.evderen.tools.appversionmanager.AppUpdater;
import tw.evderen.tools.appversionmanager.DialogCancelListener;
import tw.evderen.tools.appversionmanager.DownloadService;
import stub.server.StubServer;

/** The maker's libraries that the app doesn't call, each called as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesJobTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    /** The next test's application initialises Parse again, in this JVM. */
    @After
    public void forgetParse() throws Exception {
        AppRunner.endParse();
    }

    /** Sets the measured bandwidth, in kbit/s (0: none, so the quality is UNKNOWN). */
    private static void bandwidth(int kbps) {
        // Resetting first keeps earlier samples out of the average.
        ConnectionClassManager.getInstance().reset();
        // kbit/s times 125 gives bytes per second, added as one sample over 1000 ms; 300 kbit/s
        // becomes 37500 bytes.
        if (kbps > 0) ConnectionClassManager.getInstance().addBandwidth(kbps * 125L, 1000);
    }

    @Test
    public void videoControllerResolvesAYouTubeVideoAndPlaysIt() throws Exception {
        // Every data source gets 215 s of media, so whatever URL the controller resolves can be
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
        Activity activity = AppRunner.launch(null).get();
        ChocoVideoBaseControllerView video = new ChocoVideoBaseControllerView(activity);
        activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        bandwidth(300); // MODERATE: 360p
        AppRunner.settle(200);
        video.playVideo("https://www.youtube.com/watch?v=vid01", "晴天的歌", "http://i1.ytimg.com/vi/vid01/0.jpg",
                "video_youtube", "1");
        // Waits at most 15 s (30 × 500 ms) for playback to start.
        for (int i = 0; i < 30 && !video.isPlaying(); i++) AppRunner.settle(500);
        // The player's source is the media URL resolved for vid01, not the watch page link.
        assertEquals(DataSource.toDataSource("http://api.example/media/vid01/1.wav"),
                shadowOf(video.getMediaPlayer()).getDataSource());
        assertTrue(video.isPlaying());
        assertEquals(215000, video.getDuration());
        assertEquals(View.GONE, video.getChildAt(video.getChildCount() - 1).getVisibility()); // loading overlay
    }

    @Test
    public void videoControllerShowsADataErrorAndTheTapAsksAgain() throws Exception {
        Activity activity = AppRunner.launch(null).get();
        ChocoVideoBaseControllerView video = new ChocoVideoBaseControllerView(activity);
        activity.addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // The controller's last child is its MediaItemView overlay, holding the progress bar and
        // the thumbnail.
        MediaItemView overlay = (MediaItemView) video.getChildAt(video.getChildCount() - 1);
        String error = activity.getString(R.string.video_error_data);
        // a video the watch page doesn't know
        video.playVideo("https://www.youtube.com/watch?v=gone", "不在了", "http://i1.ytimg.com/vi/vid01/0.jpg",
                "video_youtube", "9");
        // Waits for the data error toast; after it, the spinner is hidden and the thumbnail is
        // shown again.
        for (int i = 0; i < 30 && !ShadowToast.showedToast(error); i++) AppRunner.settle(500);
        assertTrue(ShadowToast.showedToast(error));
        assertEquals(View.GONE, overlay.progressBar.getVisibility());
        assertEquals(View.VISIBLE, overlay.thumbnail.getVisibility());

        // a video without a URL: a tap on the thumbnail asks again
        int shown = ShadowToast.shownToastCount();
        video.playVideo(null, "沒有網址", "http://i1.ytimg.com/vi/vid01/0.jpg", "video_mp4", "2");
        for (int i = 0; i < 30 && ShadowToast.shownToastCount() < shown + 1; i++) AppRunner.settle(500);
        overlay.thumbnail.performClick();
        // A second new toast shows that the thumbnail tap tried again and failed the same way.
        for (int i = 0; i < 30 && ShadowToast.shownToastCount() < shown + 2; i++) AppRunner.settle(500);
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, overlay.thumbnail.getVisibility());
    }

    @Test
    public void videoOverlayImageFitsADrawableWithOnlyAWidth() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ChocoVideoBaseControllerView video = new ChocoVideoBaseControllerView(activity);
        ImageView image = ((MediaItemView) video.getChildAt(video.getChildCount() - 1)).image;
        GradientDrawable bar = new GradientDrawable();
        // Width 200 and -1 for the height, the value Drawable uses for no intrinsic size.
        bar.setSize(200, -1);
        image.setImageDrawable(bar);
        image.setAdjustViewBounds(true);
        // The image may be at most 400 wide and must be exactly 300 high; the assertions expect it
        // to take the full 400 by 300.
        image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(400, image.getMeasuredWidth());
        assertEquals(300, image.getMeasuredHeight());
    }

    @Test
    public void videoControllerPicksTheResolutionForEachConnectionQuality() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ChocoVideoBaseControllerView video = new ChocoVideoBaseControllerView(activity);
        List<VideoItem> items = new ArrayList<>();
        for (int code : new int[]{17, 22, 18}) { // 144p, 720p, 360p, as the video api answers
            VideoItem item = new VideoItem();
            item.setInfo(code);
            item.setUrl("u" + code);
            items.add(item);
        }
        int[] kbps = {5000, 1000, 300, 100, 0};
        ConnectionQuality[] quality = {ConnectionQuality.EXCELLENT, ConnectionQuality.GOOD, ConnectionQuality.MODERATE,
                ConnectionQuality.POOR, ConnectionQuality.UNKNOWN};
        // Expected picks, row by row: EXCELLENT and GOOD take 720p, MODERATE takes 360p, and POOR
        // and UNKNOWN take 144p.
        String[] picked = {"u22", "u22", "u18", "u17", "u17"};
        for (int i = 0; i < kbps.length; i++) {
            bandwidth(kbps[i]);
            // Checks that the library classes each bandwidth as expected before the pick is
            // tested.
            assertEquals(quality[i], ConnectionClassManager.getInstance().getCurrentBandwidthQuality());
            assertEquals(quality[i].name(), picked[i], video.selectVideoUrl(items));
        }
        // The last bandwidth set was 0, so the quality is UNKNOWN; with only 720p and 360p left,
        // the pick is 360p.
        assertEquals("u18", video.selectVideoUrl(items.subList(1, 3))); // no 144p: the worst stream there is
    }

    @Test
    public void appUpdaterOffersTheNewVersionFromTheStoreOrByDownload() throws Exception {
        Activity activity = AppRunner.launch(null).get();
        AppUpdater updater = new AppUpdater();
        final boolean[] cancelled = {false};
        updater.setListener(new DialogCancelListener() {
            @Override
            public void onDialogCancel() {
                cancelled[0] = true;
            }
        });
        updater.setMessage("4.6 is out");
        updater.setDownloadUrl("http://api.example/media/vid01/0.wav");
        // No newer version code has been set yet, so no update is offered.
        assertFalse(updater.checkUpdate(activity));
        // One above the installed version code makes checkUpdate show the dialog.
        updater.setLatestVersionCode(updater.getVersionCode(activity) + 1);
        assertTrue(updater.checkUpdate(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(tw.evderen.tools.appversionmanager.R.id.dialog_update_content);
        assertEquals("4.6 is out", message.getText().toString());
        dialog.findViewById(tw.evderen.tools.appversionmanager.R.id.dialog_update_enter).performClick();
        // The enter button sends the user to the store, and the cancel listener firing marks the
        // end of that flow.
        for (int i = 0; i < 30 && !cancelled[0]; i++) AppRunner.settle(500);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store link carries the app's package name.
        assertEquals("market://details?id=com.renlenex.app", market.getDataString());
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());

        // Without the store the update is downloaded and offered to the installer.
        updater.checkUpdate(activity);
        StubServer.stop();
        ShadowDialog.getLatestDialog().findViewById(tw.evderen.tools.appversionmanager.R.id.dialog_update_enter).performClick();
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog().isShowing(); i++) AppRunner.settle(500);
        StubServer.start();
        List<Intent> services = shadowOf(activity.getApplication()).getAllStartedServices();
        // The most recently started service is the download, and it carries the update URL.
        Intent download = services.get(services.size() - 1);
        assertEquals("http://api.example/media/vid01/0.wav", download.getStringExtra("url"));
        // Robolectric only records started services, so the download service is created and given
        // its start command by hand.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Intent install = null;
        // Polls until the service starts the installer activity.
        for (int i = 0; i < 30 && install == null; i++) {
            AppRunner.settle(500);
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data is a content URI under the app's updates authority.
        assertEquals("com.renlenex.app.updates", install.getData().getAuthority());
        // The file is the 44-byte WAV header plus 8000 data bytes.
        assertEquals(44 + 8000, new File(activity.getCacheDir(), "update.apk").length()); // the stand-in's 8 kHz file
    }

    /** A list of names without headers. */
    private static class Names extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderAdapter<RecyclerView.ViewHolder> {
        /**
         * Mutable, so the removal test can drop a row before notifying the adapter.
         */
        final List<String> names = new ArrayList<>(Arrays.asList("Ann", "Bob", "Cid", "Dee"));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView name = new TextView(parent.getContext());
            // With 100 px rows, all four fit in the 1280 px list, so every row is laid out.
            name.setHeight(100);
            return new RecyclerView.ViewHolder(name) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(names.get(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        /**
         * Returns -1 for every position; the header callbacks below reuse the row view only to
         * complete the interface.
         */
        @Override
        public long getHeaderId(int position) {
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return onCreateViewHolder(parent, 0);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position);
        }
    }

    @Test
    public void stickyHeadersDrawNoneWhileARowIsRemoved() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Names names = new Names();
        list.setAdapter(names);
        list.addItemDecoration(new StickyHeaderDecoration(names));
        activity.setContentView(list);
        AppRunner.settle(500);
        // Removes Bob and notifies, so the next layout runs a removal animation.
        names.names.remove(1);
        names.notifyItemRemoved(1);
        // Measures and lays out by hand so that this layout pass runs now.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(4, list.getChildCount()); // Bob is still there, fading out
        // Drawing runs the sticky header decoration while the removed row is still a child.
        list.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        // Once the animation time has passed, Bob's view is gone.
        AppRunner.settle(1000);
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void liveChatListsTheMessages() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        LiveChatAdapter adapter = new LiveChatAdapter(activity);
        // Gson reads this lenient JSON with unquoted keys and single quotes; the first message has
        // me set to true, and the second leaves it unset.
        adapter.messageList = new Gson().fromJson("[{message:'嗨',username:'Ann',userId:'1001',me:true},"
                + "{message:'好聽',username:'Bob',userId:'1002'}]", new TypeToken<List<ChatMessage>>() {
                }.getType());
        list.setAdapter(adapter);
        activity.setContentView(list);
        AppRunner.settle(1500);
        assertEquals(2, list.getChildCount());
        // The second row holds the other user's message.
        View other = list.getChildAt(1);
        assertEquals("Bob", ((TextView) other.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("好聽", ((TextView) other.findViewById(R.id.tv_dummy)).getText().toString());
        assertNotNull(((ImageView) other.findViewById(R.id.iv_user)).getDrawable());
        // View type 0 is for my message and 1 for another user's, following the me flag.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
    }
}
