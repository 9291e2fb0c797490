package tw.evderen.tools.datamanager;

import android.os.AsyncTask;

class DataManager$1 implements DataListener2 {
	final DataManager manager;
	final boolean refresh;

	DataManager$1(DataManager manager, boolean refresh) {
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

		if (manager.localOnly) {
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
		if (manager.localOnly || refresh)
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
