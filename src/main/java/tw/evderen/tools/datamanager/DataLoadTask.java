/*
 * Runs a DataFetcher on a background thread with the given string parameters and hands the bytes
 * to a DataListener on the main thread. onPreExecute adds one unit of work to the optional
 * WorkerProgressBar. Either onPostExecute or onCancelled removes it, so each run balances its own
 * count. A null result is reported as onFailure.
 */
package tw.evderen.tools.datamanager;

import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask to load data and callback the result to the listener.
 * 
 */
class DataLoadTask extends AsyncTask<String, String, byte[]> {
	private DataListener callback;
	private Context context;
	/**
	 * Optional. When it is null, showProgress and hideProgress do nothing because the
	 * NullPointerException is caught.
	 */
	private WorkerProgressBar progressBar;

	public DataLoadTask(Context context) {
		this.context = context;
	}

	public DataLoadTask(Context context, WorkerProgressBar progressBar) {
		this.context = context;
		this.progressBar = progressBar;
	}

	@Override
	protected byte[] doInBackground(String... params) {
		return loadData(params);
	}

	@Override
	protected void onPostExecute(byte[] data) {
		deliverResult(data);
	}

	@SuppressWarnings("resource")
	protected byte[] loadData(String... params) {
		DataFetcher fetcher = new DataFetcher(context);
		byte[] data = fetcher.fetch(params);
		// The fetcher is closed before the bytes are returned, so nothing holds it after the load.
		fetcher.close();
		return data;
	}

	protected void deliverResult(byte[] data) {
		hideProgress();
		// Set the callback before execute. Without one, the result is dropped while the progress
		// count is still released.
		if (callback != null) if (data == null) callback.onFailure();
		else callback.onSuccess(data);
		super.onPostExecute(data);
	}

	@Override
	protected void onCancelled() {
		hideProgress();
	}

	@Override
	protected void onPreExecute() {
		showProgress();
	}

	protected void setCallback(DataListener callback) {
		this.callback = callback;
	}

	public void showProgress() {
		try {
			progressBar.addWork();
		} catch (NullPointerException ignored) {
		}
	}

	public void hideProgress() {
		try {
			progressBar.removeWork();
		} catch (NullPointerException ignored) {
		}
	}

	/**
	 * cancel(true) routes completion to onCancelled instead of onPostExecute. Clearing the
	 * callback keeps any late delivery from reaching the listener.
	 */
	public void cancelTask() {
		this.cancel(true);
		context = null;
		callback = null;
	}
}
