package tw.evderen.tools.datamanager;

// Cancels the timeout task once the timeout has passed
class DataManager$2 implements Runnable {
	final DataManager manager;

	DataManager$2(DataManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			// Waits manager.timeout milliseconds, then cancels timeoutTask even if the wait was
			// interrupted.
			Thread.sleep(manager.timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		manager.timeoutTask.cancel(true);
	}
}
