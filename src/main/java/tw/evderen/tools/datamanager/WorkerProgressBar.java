package tw.evderen.tools.datamanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ProgressBar which can be used to track worker status. Every time you start a work, call {@link #addWork()}, and call {@link #removeWork()} for
 * every work finishes. When any work starts, WorkerProgressBar will show. When all works are done, WorkerProgressBar will hide.
 * 
 */
public class WorkerProgressBar extends ProgressBar {
	private int works = 0;

	public WorkerProgressBar(Context context) {
		super(context);
	}

	public WorkerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkerProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Call this when a work is scheduled
	 */
	public synchronized void addWork() {
		works++;
		// Posted through the view's queue so that addWork can be called from a worker thread.
		if (works > 0) post(new Runnable() {
			@Override
			public void run() {
				setVisibility(VISIBLE);
			}
		});
	}

	/**
	 * Call this when a work is finished
	 */
	public synchronized void removeWork() {
		works--;
		// Extra removeWork calls clamp the count at 0 instead of going negative, so an unmatched
		// call never holds back the next show.
		if (works <= 0) {
			works = 0;
			post(new Runnable() {
				@Override
				public void run() {
					setVisibility(GONE);
				}
			});
		}
	}

	/**
	 * Get the amount of scheduled works
	 * 
	 * @return the amount of scheduled works
	 */
	public int getWorks() {
		return works;
	}
}
