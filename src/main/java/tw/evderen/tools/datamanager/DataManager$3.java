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

		// The stored copy answered: without keepLoading the network is tried next to bring it up
		// to date. With nothing stored, the network is tried as a refresh.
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
