/*
 * Receives a load result, either the fetched bytes or a failure.
 */
package tw.evderen.tools.datamanager;

public interface DataListener {
	public void onSuccess(byte[] data);

	public void onFailure();
}
