package tw.evderen.tools.datamanager;

/**
 * Receives data from the data manager, or a miss-connect notice when loading fails.
 */
public interface DataCallback {
    public void onGetData(boolean notModified, Object data);

    /**
     * Called when the data manager fails to get the data.
     */
    public void onMissConnect();
}
