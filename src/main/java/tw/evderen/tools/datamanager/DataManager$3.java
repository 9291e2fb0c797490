package tw.evderen.tools.datamanager;

class DataManager$3 implements DataListener {
	final DataManager manager;

	DataManager$3(DataManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(byte[] data) {
		manager.deliver(false, data);
		manager.busy = false;

		// Without keepLoading the cache is tried next. A failed load always falls back to the
		// cache.
		if (!manager.keepLoading) {
			manager.tryCache(false);
		} else {
			manager.scheduleNext();
		}
	}

	@Override
	public void onFailure() {
		manager.tryCache(true);
	}
}
