package com.renlenex.app;

import android.graphics.Bitmap;
import android.support.b.a_2;
import android.support.b.e;

import com.c.a.a.b_2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.h.a.b.a.h;
import com.h.a.b.d_2;
import com.h.a.b.e_2;
import com.h.a.b.f_2;
import com.h.a.b.g_2;
import com.renlenex.app.database.HistoryListDataBase;
import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.member.BaseMember.MemberType;
import com.renlenex.app.utils.Utils;
import com.parse.Parse;
import com.parse.ParseInstallation;

import io.branch.referral.g;

import java.util.HashMap;

/**
 * Process-wide setup; runs once per process on the main thread before any activity starts.
 */
public class RenlenexApplication extends e {

	@Override
	public void onCreate() {
		super.onCreate();
		g.c(this);  // Initialize the Branch object

		a_2.a(getApplicationContext());
		Utils.init(getApplicationContext());
		io.a.a.a.e.a(this, new com.d.a.a_2());

		initMemManager();
		initFavoriteOnlineManager();
		initImageLoader();
		initDataManager();
		initParse();
		deleteHistory();
		b_2.a(this);
	}

	/*-------------------- Analytics Setting --------------------*/
	public static d_2 noAnimationOptions;

	private static final int GA_PROPERTY_ID = 2131099648;

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking for the same name cannot both create a Tracker; each name
	 * gets one instance, made on first request.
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
		tw.evderen.tools.datamanager.b_2.a(this, 30);

	}

	private void initImageLoader() {
		d_2 options = new e_2()
				.a(true).b(true).c(true)
				.a(Bitmap.Config.RGB_565)
				.a(com.h.a.b.a.e.EXACTLY)
				.a(2130837747)
				.a(new com.h.a.b.c.b_2(500, true, true, false))
				.a();

		// Copies the shared options and replaces only the display step; stays null until
		// initImageLoader runs from onCreate.
		noAnimationOptions = new e_2().a(options)
				.a(com.h.a.b.a_2.c()).a();

		// The shared options are the loader's defaults, so they must be built before this config.
		g_2 config = new com.h.a.b.h(getApplicationContext())
				.a(new com.h.a.a.b.a.b_2(10 * 1024 * 1024)) // 10 Mb
				.a(10 * 1024 * 1024) // 10 Mb
				.c(1000)
				.b(50 * 1024 * 1024) // 50 Mb
				.a(options).a().a(h.LIFO).b();

		// The loader is configured here, at start-up, before any view asks it for an image.
		f_2.a().a(config);
	}

	private void deleteHistory() {
		HistoryListDataBase db = new HistoryListDataBase(getApplicationContext());
		// Runs on every process start, on the main thread.
		db.deleteData(1000);
	}
}
