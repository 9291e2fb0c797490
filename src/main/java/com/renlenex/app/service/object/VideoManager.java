/*
 * Shows video in a floating overlay window and handles its gestures. A finger held for 100 ms
 * drags the window, a second finger pinches it larger or smaller, a single tap opens MainActivity
 * and a double tap goes to intentFullActivity. While a drag is under way, a close target appears
 * at the bottom of the screen, and lifting the finger inside its box stops the media through the
 * service. The control view inflated from media_controller moves between the floating
 * RelativeLayout and any host ViewGroup passed to setVideoViewGroup, and playback events are
 * forwarded to the VideoLayout wrapping it. The constructor builds the views and window
 * parameters, initVideoView then adds both windows, and destroy removes them.
 */
package com.renlenex.app.service.object;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.service.MediaPlayerService;

public class VideoManager implements OnTouchListener {
	/**
	 * Taps counted inside the 500 ms double-tap window; reset to 0 each time doubleClickRunnable
	 * runs.
	 */
	int clickCount = 0;
	private Handler videoHandler;
	private Vibrator myVibrator;
	DisplayMetrics metrics;
	WindowManager mWindowManager;
	LayoutParams wmParams;
	private LayoutParams closeWindowParams;
	ViewGroup window_closebtn;
	private ImageView player_closebtn;
	/**
	 * Set true only by canMoveRunnable 100 ms after ACTION_DOWN, so a drag needs the finger held
	 * that long; reset on every down and up.
	 */
	boolean canMove;
	private float motionEvent_x;
	private float motionEvent_y;
	/**
	 * Count of fingers down beyond the first, kept at 0 or above by isMultiPoint.
	 */
	private int pointCount = 0;
	private int oldDist;// 两个触摸点的距离（第二个点按下的时候）
	private ViewGroup.LayoutParams closebtnParams;

	/**
	 * Gate for the rest of a gesture: set true on ACTION_DOWN and replaced by each handler's
	 * return value, so a false makes onTouch ignore events until the next down.
	 */
	boolean canTouch = false;

	MediaPlayerService service;
	private ViewGroup videoControlView;
	ViewGroup videoGroup;
	VideoLayout videoLayout;

	private boolean fullView;

	/**
	 * Screen height over width, used to derive the window width from its height; about 1.78 on a
	 * 1080x1920 screen.
	 */
	private float ratio;
	private int closeHeight;
	/**
	 * Screen-space hit box of the close target, filled by initCloseXY when a drag first shows it.
	 */
	private int closeLeft, closeRight, closeTop, closeBottom;
	private Handler doubleClickHandler;
	private Runnable doubleClickRunnable;

	public VideoManager(MediaPlayerService service) {
		this.service = service;
		myVibrator = (Vibrator) service
				.getSystemService(Service.VIBRATOR_SERVICE);
		metrics = service.getResources().getDisplayMetrics();
		ratio = (float) metrics.heightPixels / metrics.widthPixels;
		// metrics and ratio must be set before initLayoutParams, and init must run before it too,
		// because initLayoutParams sizes player_closebtn and adds a listener to window_closebtn.
		init();
		initRunnable();
		initLayoutParams();
	}

	private void initLayoutParams() {
		wmParams = new LayoutParams();
		closeWindowParams = new LayoutParams();
		mWindowManager = (WindowManager) service.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);

		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.RIGHT;

		// The window starts 56 dp tall, with width equal to height times ratio; at density 3 on
		// 1080x1920 that is 168 x 298 px.
		wmParams.height = (int) (56 * metrics.density);
		wmParams.width = (int) (wmParams.height * ratio);

		// With TOP|RIGHT gravity, x is measured from the right edge; y puts the window's bottom 80
		// dp above the screen bottom, e.g. 1920 - 168 - 240 = 1512.
		wmParams.x = (int) (8 * metrics.density);
		wmParams.y = (int) (metrics.heightPixels - wmParams.height - 80
				* metrics.density);

		// The close icon's side is 8% of screen height, 153 px on a 1920 px screen.
		closeHeight = (int) (metrics.heightPixels * 0.08);

		closeWindowParams.type = LayoutParams.TYPE_PHONE;
		closeWindowParams.format = PixelFormat.RGBA_8888;
		closeWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		closeWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		closeWindowParams.x = 0;
		closeWindowParams.y = 0;

		closebtnParams = player_closebtn.getLayoutParams();
		closebtnParams.height = closeHeight;
		closebtnParams.width = closeHeight;
		player_closebtn.setLayoutParams(closebtnParams);

		// Tapping the close window only hides it; stopping media happens in onTouch.
		window_closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setWindowClosebtnGone();
			}
		});
	}

	/**
	 * Does nothing if the control view already has this parent. A host hides the floating window
	 * and takes the view with background play off; null returns the view to the floating group,
	 * resets to the small size, turns background play on and calls surfaceCreated(null).
	 */
	public void setVideoViewGroup(ViewGroup videoViewGroup) {
		if (videoControlView.getParent() != videoViewGroup) {
			removeVideoViewGroup();
			if (videoViewGroup != null) {
				videoGroup.setVisibility(View.GONE);
				videoLayout.setBackgroundPlay(false);
				videoViewGroup.addView(videoControlView);
			} else {
				onVideoSizeChange(false);
				videoGroup.setVisibility(View.VISIBLE);
				videoLayout.setBackgroundPlay(true);
				videoGroup.addView(videoControlView);
				videoLayout.surfaceCreated(null);
			}
		}
	}

	/**
	 * Clears the service's surface and display, then detaches the control view from its parent; a
	 * NullPointerException, such as after destroy, is swallowed.
	 */
	public void removeVideoViewGroup() {
		try {
			service.setSurfaceMediaPlayer(null);
			service.setDisplayMediaPlayer(null);
			ViewParent videoParent = videoControlView.getParent();
			if (videoParent instanceof ViewGroup) {
				((ViewGroup) videoParent).removeView(videoControlView);
			}
		} catch (NullPointerException e) {

		}
	}

	private void init() {
		videoControlView = (ViewGroup) View.inflate(service,
				R.layout.media_controller, null);
		videoGroup = new RelativeLayout(service);
		videoLayout = new VideoLayout(service, videoControlView);
		// Only one play-mode state is pushed: when random is on, single repeat is not applied
		// here.
		if (service.isRandom()) {
			videoLayout.onRandomChange(service.isRandom());
		} else {
			videoLayout.onSingleRepeatChange(service.isSingleRepeat());
		}
		videoLayout.onHighQualityChange(service.isHighQuality());

		window_closebtn = (ViewGroup) View.inflate(service,
				R.layout.window_closebtn, null);
		player_closebtn = (ImageView) window_closebtn
				.findViewById(R.id.player_closebtn);
	}

	/**
	 * Always returns false, which onTouch stores in canTouch, so the rest of a gesture after a
	 * full-view tap is ignored.
	 */
	public boolean onVideoClick() {
		videoLayout.onVideoClick();
		return false;
	}

	public void setSeekBarEnabled(boolean enabled) {
		videoLayout.setSeekBarEnabled(enabled);
	}

	public void onVideoSizeChange(boolean fullView) {
		this.fullView = fullView;
		if (videoLayout != null) {
			videoLayout.onVideoSizeChange(fullView);
		}
	}

	public boolean isfullVideoView() {
		return fullView;
	}

	/**
	 * Run after construction; the close target is added hidden and shown only once a drag starts.
	 */
	public void initVideoView() {
		videoGroup.setOnTouchListener(this);
		window_closebtn.setVisibility(View.GONE);
		mWindowManager.addView(videoGroup, wmParams);
		mWindowManager.addView(window_closebtn, closeWindowParams);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// While service.isBind is true, the floating window consumes no touches.
			if (service.isBind) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The down point is kept for tap-distance checks, and the drag is enabled only if
				// no ACTION_UP cancels this callback within 100 ms.
				videoHandler.postDelayed(canMoveRunnable, 100);
				canMove = false;

				motionEvent_x = event.getX();
				motionEvent_y = event.getY();
				canTouch = true;
			}
			if (!canTouch) {
				return false;
			}
			// In full view a tap is the only gesture; pinching and dragging apply only to the
			// small window.
			if (fullView) {
				if (isClick(event)) {
					canTouch = onVideoClick();
				}
			} else {
				// 0.双击判断
				isDoubleClick(event);
				// 1.小窗口变大窗口：第二个手指触屏幕，并拖动
				if (isMultiPoint(event)) {
					canTouch = multiPointControl(event);
				}
				// 2.小窗口移动
				else if (canMove && event.getAction() == MotionEvent.ACTION_MOVE) {
					canTouch = videoViewMove(v, event);
				}
			}
			// Every gesture ends here: the close target is hidden, and media stops only if the
			// finger was lifted inside its box while a drag showed it.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Cancelling the pending callback keeps it from setting canMove after the finger
				// is lifted.
				videoHandler.removeCallbacks(canMoveRunnable);
				canMove = false;
				motionEvent_x = 0;
				motionEvent_y = 0;
				try {
					if (window_closebtn.getVisibility() == View.VISIBLE && isInCloseBtn(event)) {
						service.stopMedia();
					}
					window_closebtn.setVisibility(View.GONE);
					mWindowManager.updateViewLayout(window_closebtn,
							closeWindowParams);
				} catch (Exception e) {
				}
			}
		} catch (NullPointerException e) {

		}
		return true;
	}

	private boolean videoViewMove(View v, MotionEvent event) {
		// Because of RIGHT gravity, x is the distance from the right edge; the window is placed so
		// the finger sits 45% of its width left of its right edge and 80% of its height below its
		// top, in raw coordinates.
		wmParams.x = (int) (metrics.widthPixels - event.getRawX() - v
				.getWidth() * 0.45);
		wmParams.y = (int) (event.getRawY() - v.getHeight() * 0.8);
		setVideoSize();

		if (window_closebtn.getVisibility() != View.VISIBLE) {
			initCloseXY();
			window_closebtn.setVisibility(View.VISIBLE);
			mWindowManager.updateViewLayout(window_closebtn, closeWindowParams);
		}

		// Entering the box enlarges the icon to 1.5 times and vibrates for 100 ms; the size check
		// makes this happen once per entry, and leaving restores the base size.
		if (isInCloseBtn(event)) {
			if (closebtnParams.height != (int) (closeHeight * 1.5)) {
				closebtnParams.height = (int) (closeHeight * 1.5);
				closebtnParams.width = (int) (closeHeight * 1.5);
				player_closebtn.setLayoutParams(closebtnParams);
				mWindowManager.updateViewLayout(window_closebtn,
						closeWindowParams);
				myVibrator.vibrate(100);
			}
		} else {
			if (closebtnParams.height != closeHeight) {
				closebtnParams.height = closeHeight;
				closebtnParams.width = closeHeight;
				player_closebtn.setLayoutParams(closebtnParams);
				mWindowManager.updateViewLayout(window_closebtn,
						closeWindowParams);
			}
		}
		return true;
	}

	private void initCloseXY() {
		// A square 1.5 times closeHeight, centred horizontally, with its top two box sides above
		// the screen bottom: closeHeight 153 on 1080x1920 gives closeWidth 229.5, x 425..654 and y
		// 1461..1690.
		float closeWidth = (closeHeight * 1.5f);
		closeLeft = (int) ((metrics.widthPixels - closeWidth) / 2f);
		closeRight = (int) (closeLeft + closeWidth);
		closeTop = (int) (metrics.heightPixels - closeWidth * 2);
		closeBottom = (int) (closeTop + closeWidth);
	}

	private boolean multiPointControl(MotionEvent event) {
		int newDist = getMultiPointRange(event);
		// Spread changes of 2 px or less are ignored; otherwise height changes by half the change,
		// e.g. fingers moving from 300 to 340 px apart add 20 px, and the new spread becomes the
		// baseline.
		if (Math.abs(newDist - oldDist) > 2) {
			changeVideoSize(event, (newDist - oldDist) / 2);
			oldDist = newDist;
		}
		return true;
	}

	private void changeVideoSize(MotionEvent event, int addSpace) {
		// Height never drops below the initial 56 dp; width follows from ratio, and if it would
		// exceed the screen it is capped there and height is recomputed to keep the aspect.
		wmParams.height = wmParams.height + addSpace;
		int minHeight = (int) (56 * metrics.density);
		if (wmParams.height < minHeight) {
			wmParams.height = minHeight;
		}
		wmParams.width = (int) (wmParams.height * ratio);

		if (wmParams.width > metrics.widthPixels) {
			wmParams.width = metrics.widthPixels;
			wmParams.height = (int) (wmParams.width / ratio);
		}

		setVideoSize();
	}

	public void setVideoSize() {
		// Posted to the UI thread; a non-positive width falls back to the screen width, and the
		// controls are hidden on every move or resize.
		ThreadManager.getInstance().postToUIThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (videoLayout != null) {
						if (wmParams.width <= 0) {
							wmParams.width = metrics.widthPixels;
						}
						videoLayout.setControlGONE();
					}
					mWindowManager.updateViewLayout(videoGroup, wmParams);
				} catch (NullPointerException e) {
				}
			}
		});
	}

	// 是否多点触屏操作
	private boolean isMultiPoint(MotionEvent event) {
		// ACTION_POINTER_DOWN arrives only for fingers after the first, so one added finger makes
		// pointCount 1 and the gesture counts as multi-point.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = getMultiPointRange(event);
			pointCount++;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pointCount--;
			break;
		}
		// Clamped so an unmatched pointer-up cannot leave the count negative.
		if (pointCount < 1) {
			if (pointCount < 0) {
				pointCount = 0;
			}
			return false;
		}
		return true;
	}

	private Runnable canMoveRunnable;

	private void initRunnable() {
		videoHandler = new Handler();
		// 标记可以移动
		canMoveRunnable = new Runnable() {
			@Override
			public void run() {
				canMove = true;
			}
		};
		// 双击判断
		doubleClickHandler = new Handler();
		// Runs 500 ms after the last tap: two or more taps go to intentFullActivity, whose result
		// becomes canTouch; one tap opens MainActivity, which needs FLAG_ACTIVITY_NEW_TASK when
		// started from a service context.
		doubleClickRunnable = new Runnable() {
			@Override
			public void run() {
				if (clickCount > 1) {
					canTouch = intentFullActivity();
				} else {
					try {
						Intent intent = new Intent(service, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service.startActivity(intent);
					} catch (Exception e) {
					}
				}
				clickCount = 0;
			}
		};
	}

	public boolean intentFullActivity() {
		return false;
	}

	private boolean isDoubleClick(MotionEvent event) {
		if (isClick(event)) {
			// Each tap restarts the 500 ms timer, so taps closer together than that accumulate in
			// clickCount.
			doubleClickHandler.removeCallbacks(doubleClickRunnable);
			doubleClickHandler.postDelayed(doubleClickRunnable, 500);
			clickCount++;
		}
		return false;
	}

	private boolean isInCloseBtn(MotionEvent event) {
		return event.getRawX() >= closeLeft && event.getRawX() <= closeRight
				&& event.getRawY() >= closeTop && event.getRawY() <= closeBottom;
	}

	private int getDefaultRange() {
		return (int) Math.sqrt(Math.pow(metrics.widthPixels, 2)
				+ Math.pow(metrics.heightPixels, 2));
	}

	// 是否是点击事件
	private boolean isClick(MotionEvent event) {
		// A tap is an ACTION_UP within diagonal/220 px of the down point; on 1080x1920 the
		// diagonal is 2202, giving 10 by integer division, so moves of up to 9 px count.
		return event.getAction() == MotionEvent.ACTION_UP
				&& getRange(event) < (getDefaultRange() / 220);
	}

	// 获取移动和点击的距离大小
	private int getRange(MotionEvent event) {
		double squaredRange = Math.pow(motionEvent_x - event.getX(), 2)
				+ Math.pow(motionEvent_y - event.getY(), 2);
		int moveRange = 0;
		try {
			moveRange = (int) Math.sqrt(squaredRange);
		} catch (Exception e) {
		}
		return moveRange;
	}

	// 获取触屏的距离大小
	private int getMultiPointRange(MotionEvent event) {
		int moveRange = 0;
		try {
			// Uses the first two pointers; if reading them throws, 0 is returned.
			moveRange = (int) Math.sqrt(Math.pow(event.getX(0) - event.getX(1),
					2) + Math.pow(event.getY(0) - event.getY(1), 2));
		} catch (Exception e) {

		}
		return moveRange;
	}

	/**
	 * Removes both overlay windows and destroys the layout before nulling fields; afterwards the
	 * forwarding methods below skip their work because videoLayout is null.
	 */
	public void destroy() {
		removeVideoViewGroup();
		if (mWindowManager != null && videoGroup != null) {
			mWindowManager.removeView(videoGroup);
		}
		if (mWindowManager != null && window_closebtn != null) {
			mWindowManager.removeView(window_closebtn);
		}
		if (videoLayout != null) {
			videoLayout.destroy();
		}
		videoGroup = null;
		window_closebtn = null;
		myVibrator = null;
		metrics = null;
		wmParams = null;
		mWindowManager = null;
		videoControlView = null;
		videoLayout = null;
		service = null;
	}

	/**
	 * Each forwarder below passes a playback event to the layout and does nothing once destroy has
	 * run.
	 */
	public void onVideoStart() {
		if (videoLayout != null) {
			videoLayout.onVideoStart();
		}
	}

	public void onVideoPause() {
		if (videoLayout != null) {
			videoLayout.onVideoPause();
		}
	}

	public void onVideoStop() {
		if (videoLayout != null) {
			videoLayout.onVideoStop();
		}
	}

	public void onSleepRunning(int second) {
		if (videoLayout != null) {
			videoLayout.onSleepRunning(second);
		}
	}

	public void onConnectComplete(VideoInfo info) {
		if (videoLayout != null) {
			videoLayout.onConnectComplete(info);
		}
	}

	public void onVideoPlaying(int position, int cache) {
		if (videoLayout != null) {
			videoLayout.onVideoPlaying(position, cache);
		}
	}

	public void onRandomChange(boolean isRandom) {
		if (videoLayout != null) {
			videoLayout.onRandomChange(isRandom);
		}
	}

	public void onSingleRepeatChange(boolean isSingleRepeat) {
		if (videoLayout != null) {
			videoLayout.onSingleRepeatChange(isSingleRepeat);
		}
	}

	public void onHighQualityChange(boolean isHighQuality) {
		if (videoLayout != null) {
			videoLayout.onHighQualityChange(isHighQuality);
		}
	}

	final void setWindowClosebtnGone() {
		// Posted to the UI thread; hides the close target and reapplies wmParams to the video
		// window, skipping whichever field is already null.
		ThreadManager.getInstance().postToUIThread(new Runnable() {
			@Override
			public void run() {
				if (window_closebtn != null) {
					window_closebtn.setVisibility(View.GONE);
				}
				if (mWindowManager != null) {
					mWindowManager.updateViewLayout(videoGroup, wmParams);
				}
			}
		});
	}

	public ProgressBar getProgressBar() {
		return videoLayout.getProgressBar();
	}

	public void onLiveNeedVideoClose() {
		if (videoLayout != null) {
			videoLayout.onLiveNeedVideoClose();
		}
	}
}
