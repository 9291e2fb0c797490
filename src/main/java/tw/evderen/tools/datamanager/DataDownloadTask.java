/*
 * Downloads the bytes at one URL on a background thread and passes them to a DownloadListener on
 * the UI thread. onPreExecute adds a unit of work to the optional progress bar. The download runs
 * in doInBackground. Then onPostExecute or onCancelled removes that unit and calls onSuccess or
 * onFailure. A null result, from a caught exception or an empty body, counts as failure.
 */
package tw.evderen.tools.datamanager;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.http.Header;

class DataDownloadTask extends AsyncTask<String, Integer, byte[]> {
	private final String TAG = this.getClass().getSimpleName();
	private WorkerProgressBar progressBar;
	private DownloadListener listener;
	/**
	 * Optional extra request header, which must be set before execute; only its name and value are
	 * sent.
	 */
	private Header header;

	public DataDownloadTask() {
		super();
	}

	public DataDownloadTask(WorkerProgressBar progressBar) {
		super();
		this.progressBar = progressBar;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	// ////////////////// AsyncTask OVERRIDDEN FUNCTIONS //////////////////////
	@Override
	protected byte[] doInBackground(String... params) {
		return download(params);
	}

	@Override
	protected void onPostExecute(byte[] result) {
		deliverResult(result);
	}

	protected byte[] download(String... params) {
		HttpURLConnection httpCon = null;
		byte[] source = null;

		try {
			// Only the first parameter is used as the URL; with no parameters the index error is
			// caught and null is returned.
			httpCon = (HttpURLConnection) new URL(params[0]).openConnection();
			// Sends the default locale as language-country, for example en-US.
			httpCon.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-"
					+ Locale.getDefault().getCountry());
			if (header != null) {
				httpCon.setRequestProperty(header.getName(), header.getValue());
			}

			httpCon.connect();
			source = readStream(new BufferedInputStream(httpCon.getInputStream()));
			// an empty response is reported as a failure
			if (source.length == 0) {
				source = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (httpCon != null)
				httpCon.disconnect();
		}

		return source;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it and returns
	 * every byte read.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		int count;
		in = new BufferedInputStream(in);
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while ((count = in.read(buffer)) != -1) {
			baout.write(buffer, 0, count);
		}

		baout.close();

		in.close();

		return baout.toByteArray();
	}

	protected void setProgressBar(WorkerProgressBar bar) {
		progressBar = bar;
	}

	// ////////////////// METHODS //////////////////////
	protected void deliverResult(byte[] result) {
		hideProgress();

		if (listener != null) {
			if (result == null) {
				listener.onFailure();
			} else {
				listener.onSuccess(result);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onFailure();
		}
		hideProgress();
	}

	@Override
	protected void onPreExecute() {
		showProgress();
	}

	protected void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void showProgress() {
		// A missing progress bar is tolerated by swallowing the NullPointerException.
		try {
			progressBar.addWork();
		} catch (NullPointerException ex) {
		}
	}

	public void hideProgress() {
		try {
			progressBar.removeWork();
		} catch (NullPointerException ex) {
		}
	}

	public void stop() {
		cancel(true);
		listener = null;
	}
}
