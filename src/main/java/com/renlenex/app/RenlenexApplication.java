/*
 * Sets up app-wide libraries and managers when the process starts, and hands out cached analytics
 * trackers. onCreate runs the init helpers in a fixed sequence after super.onCreate(), then prunes
 * stored history. The image loader step also fills the shared static noAnimationOptions, which
 * other code can use to display images without a fade. getTracker builds one Tracker per
 * TrackerName the first time it is asked and caches it.
 */
package com.renlenex.app;

import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.c.a.a.b_2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlenex.app.database.HistoryListDataBase;
import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.member.BaseMember.MemberType;
import com.renlenex.app.utils.Utils;
import com.parse.Parse;
import com.parse.ParseInstallation;

import io.branch.referral.Branch;

import java.util.HashMap;

public class RenlenexApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Branch.getAutoInstance(this);  // Initialize the Branch object

		MultiDex.install(getApplicationContext());
		Utils.init(getApplicationContext());
		io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

		initMemManager();
		initFavoriteOnlineManager();
		initImageLoader();
		initDataManager();
		initParse();
		deleteHistory();
		b_2.a(this);
	}

	/*-------------------- Analytics Setting --------------------*/
	public static DisplayImageOptions noAnimationOptions;

	private static final int GA_PROPERTY_ID = R.xml.global_tracker;

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Holds one Tracker per enum key, created on first request and reused afterwards. Access is
	 * serialized by getTracker's synchronized modifier, since HashMap itself is not thread-safe.
	 */
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Every TrackerName branch builds its tracker from the same global_tracker XML config, so the
	 * enum value only decides which cache slot is filled.
	 */
	synchronized public Tracker getTracker(TrackerName trackerName) {
		if (!mTrackers.containsKey(trackerName)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = (trackerName == TrackerName.APP_TRACKER) ? analytics
					.newTracker(GA_PROPERTY_ID)
					: (trackerName == TrackerName.GLOBAL_TRACKER) ? analytics
							.newTracker(GA_PROPERTY_ID) : analytics
							.newTracker(GA_PROPERTY_ID);
			mTrackers.put(trackerName, t);

		}
		return mTrackers.get(trackerName);
	}

	/*------------------------------------------------------------*/

	private void initParse() {
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		// saveInBackground registers this device installation without blocking onCreate.
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}

	private void initMemManager() {
		MemberManager.init(getApplicationContext(),
				MemberType.facebook);
	}

	private void initFavoriteOnlineManager() {
		FavoriteOnlineManager.getInstance().init(getApplicationContext());
	}

	private void initDataManager() {
		tw.evderen.tools.datamanager.DataManager.init(this, 30);

	}

	/**
	 * The default options cache in memory and on disk and honor EXIF orientation. They decode as
	 * RGB_565 (2 bytes per pixel instead of 4), scale to the exact target size, show no_image
	 * while loading and fade in over 500 ms.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.no_image)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500, true, true, false))
				.build();

		// Copies every setting from options but swaps in the library's default displayer, so
		// images appear at once without the fade.
		noAnimationOptions = new Builder().cloneFrom(options)
				.displayer(com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createBitmapDisplayer()).build();

		// The memory cache holds 10 * 1024 * 1024 = 10,485,760 bytes. The disk cache holds at most
		// 1000 files or 52,428,800 bytes. LIFO loads the most recently requested image first, and
		// denyCacheImageMultipleSizesInMemory keeps one decoded size per URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(10 * 1024 * 1024)) // 10 Mb
				.memoryCacheSize(10 * 1024 * 1024) // 10 Mb
				.diskCacheFileCount(1000)
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.defaultDisplayImageOptions(options).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// Must run before any ImageLoader.getInstance().displayImage call, such as the one in
		// ActionBarActivity.setActionBarIcon.
		ImageLoader.getInstance().init(config);
	}

	private void deleteHistory() {
		HistoryListDataBase db = new HistoryListDataBase(getApplicationContext());
		db.deleteData(1000);
	}
}
