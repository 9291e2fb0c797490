/*
 * Callback pair through which a download reports its bytes or failure.
 */
package tw.evderen.tools.datamanager;

public interface DownloadListener {
	public void onSuccess(byte[] result);

	public void onFailure();
}
