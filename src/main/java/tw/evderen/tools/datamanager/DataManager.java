package tw.evderen.tools.datamanager;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Loads the data behind a list of URLs, one after another, and hands each to a {@link DataCallback} on the UI
 * thread. Every download is kept on the device by {@link DataFetcher}: a failed download is answered from the stored
 * copy, and without a connection the stored copy is read first.
 * <p>
 * The request starts on the next pass of the UI thread, so the setters may come before or after {@link #execute}
 * in the same pass.
 */
public class DataManager {
	private static long defaultTimeout = 30000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DataCallback callback;
	private int progressBarId;
	private boolean forceRefresh;
	private boolean cancelled;
	private BasicHeader header;

	Context context;
	String[] params;
	// A download equal to the stored copy is reported as not modified.
	boolean validate = true;
	// Set when the cache is off: the request neither reads nor writes a stored copy.
	boolean cacheDisabled;
	// Set when there was no connection at the start, so the stored copy was read first.
	boolean offline;
	boolean busy;
	// Set to go on to the next URL once the stored copy answered offline, instead of trying the network.
	boolean keepLoading;
	DataLoadTask loadTask;
	long timeout = defaultTimeout;
	DataDownloadTask downloadTask;

	public DataManager(Context context) {
		this.context = context;
	}

	/**
	 * Sets the download timeout of every later request, in seconds.
	 */
	public static void init(Context context, int timeoutSeconds) {
		defaultTimeout = timeoutSeconds * 1000L;
	}

	/**
	 * The response as text (UTF-8).
	 */
	public static String getContent(Object data) {
		if (data instanceof byte[])
			return new String((byte[]) data, Charset.forName("UTF-8"));
		return data == null ? null : data.toString();
	}

	/**
	 * The response as a JSON object, or an empty one when it is not JSON.
	 */
	public static JSONObject toJSONObject(Object data) {
		try {
			return new JSONObject(getContent(data));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public DataManager setCallback(DataCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * The id of the activity's {@link WorkerProgressBar} that shows while the request works.
	 */
	public DataManager setProgressBarId(int id) {
		progressBarId = id;
		return this;
	}

	/**
	 * A refresh (pull to refresh) delivers the download as new, and a failed one as a miss-connect.
	 */
	public DataManager setForceRefresh(boolean refresh) {
		forceRefresh = refresh;
		return this;
	}

	public DataManager setCacheEnabled(boolean enabled) {
		cacheDisabled = !enabled;
		return this;
	}

	public DataManager addHeader(String name, String value) {
		header = new BasicHeader(name, value);
		return this;
	}

	public void execute(String... urls) {
		params = urls;
		handler.post(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});
	}

	/**
	 * Stops the request; its callback gets nothing more.
	 */
	public void cancel() {
		cancelled = true;
		callback = null;
		if (downloadTask != null)
			downloadTask.stop();
		if (loadTask != null)
			loadTask.cancelTask();
		busy = false;
	}

	private void start() {
		if (cancelled || params == null || params.length == 0)
			return;
		busy = true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		offline = info == null || !info.isConnected();
		loadTask = new DataLoadTask(context, getProgressBar());
		if (offline && !cacheDisabled) {
			loadTask.setCallback(new StoredCopyListener(this));
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			download(forceRefresh);
		}
	}

	private void download(boolean refresh) {
		downloadTask = new DataDownloadTask(getProgressBar());
		downloadTask.setHeader(header);
		downloadTask.setListener(new DownloadResultListener(this, refresh));
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		Thread timer = new Thread(new DownloadTimeout(this));
		timer.setDaemon(true);
		timer.start();
	}

	private WorkerProgressBar getProgressBar() {
		View view = context instanceof Activity ? ((Activity) context).findViewById(progressBarId) : null;
		return view instanceof WorkerProgressBar ? (WorkerProgressBar) view : null;
	}

	/**
	 * After the stored copy was read offline: tries to bring it up to date from the network, as a refresh when
	 * nothing was stored.
	 */
	void tryNetwork(boolean afterFailure) {
		loadTask = new DataLoadTask(context, getProgressBar());
		download(afterFailure || forceRefresh);
	}

	/**
	 * Goes on to the next URL of the request, if any.
	 */
	void scheduleNext() {
		if (!cancelled && params.length > 1) {
			params = Arrays.copyOfRange(params, 1, params.length);
			start();
		}
	}

	void deliver(boolean notModified, byte[] data) {
		if (!notModified && !cacheDisabled) {
			DataFetcher fetcher = new DataFetcher(context);
			fetcher.store(data, params);
			fetcher.close();
		}
		if (callback != null)
			callback.onGetData(notModified, data);
	}

	void handleMissConnect() {
		if (callback != null)
			callback.onMissConnect();
	}

	static class DownloadResultListener implements DownloadListener {
		final DataManager manager;
		final boolean refresh;

		DownloadResultListener(DataManager manager, boolean refresh) {
			this.manager = manager;
			this.refresh = refresh;
		}

		@Override
		public void onSuccess(byte[] data) {
			// Check the received data
			DataFetcher fetcher = new DataFetcher(manager.context);
			// Data counts as valid only if the fetcher verifies it against the params and validation
			// is turned on.
			boolean isValid = fetcher.verify(data, manager.params) && manager.validate;

			if (manager.cacheDisabled) {
				manager.deliver(false, data);
				manager.busy = false;
			} else if (isValid)
			{
				// Valid data is reported as not modified unless this load is a refresh.
				manager.deliver(refresh ? false : true, data);
				manager.busy = false;
			} else // invalid data
			if (!manager.offline || refresh)
			{
				manager.deliver(false, data);
				manager.busy = false;
			}
			fetcher.close();
			manager.scheduleNext();
		}

		@Override
		public void onFailure() {
			if (manager.cacheDisabled || refresh)
			{
				manager.handleMissConnect();
				manager.busy = false;
			} else if (manager.offline)
			{
				manager.busy = false;
			} else // Load the data again with the load task
			{
				// Otherwise retries through loadTask on the shared AsyncTask pool. The retry delivers
				// modified data or a miss-connect notice.
				manager.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, manager.params);
				manager.loadTask.setCallback(new DataListener() {
					@Override
					public void onSuccess(byte[] data)
					{
						manager.deliver(false, data);
						manager.busy = false;
					}

					@Override
					public void onFailure() {
						manager.handleMissConnect();
						manager.busy = false;
					}
				});
			}
		}
	}

	// Cancels the download task once the timeout has passed
	static class DownloadTimeout implements Runnable {
		final DataManager manager;

		DownloadTimeout(DataManager manager) {
			this.manager = manager;
		}

		@Override
		public void run() {
			try {
				// Waits manager.timeout milliseconds, then cancels downloadTask even if the wait was
				// interrupted.
				Thread.sleep(manager.timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			manager.downloadTask.cancel(true);
		}
	}

	static class StoredCopyListener implements DataListener {
		final DataManager manager;

		StoredCopyListener(DataManager manager) {
			this.manager = manager;
		}

		@Override
		public void onSuccess(byte[] data) {
			manager.deliver(false, data);
			manager.busy = false;

			// The stored copy answered: without keepLoading the network is tried next to bring it up
			// to date. With nothing stored, the network is tried as a refresh.
			if (!manager.keepLoading) {
				manager.tryNetwork(false);
			} else {
				manager.scheduleNext();
			}
		}

		@Override
		public void onFailure() {
			manager.tryNetwork(true);
		}
	}
}
