/*
 * Binds a video player's on-screen controls to a MediaPlayerService and keeps them in step with
 * playback. The constructor looks up the views, sets the play button icon from the service's
 * state, wires the click and seek listeners, and schedules the controls to hide after 5 seconds.
 * The service drives the public on... methods, which post their view changes to the UI thread so
 * they can be called from other threads. User taps call back into the service and restart a
 * 7-second auto-hide timer. Video goes to either a SurfaceView or a TextureView, chosen by the
 * backgroundPlay flag, and the surface callbacks hand the matching surface to the service.
 */
package com.renlenex.app.service.object;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.service.MediaPlayerService;

/**
 * Listens to both a SurfaceHolder and a TextureView because playback can target either one;
 * mediaPlayerSetSurface decides which callback actually reaches the service.
 */
public class VideoLayout implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener{
	private SurfaceView surfaceView;
	private TextureView textureView;
	private SurfaceHolder surfaceHolder;
	
	RelativeLayout video_layout_control,video_layout_function,video_layout_moreFunction;
	SeekBar video_layout_control_seekBar;
	TextView video_layout_title_textview, video_layout_control_timeNow,video_layout_control_timeEnd;
	ImageView video_layout_logo;
	private ImageButton video_layout_title_function,video_layout_moreFunction_close;
	private ImageButton video_layout_function_3, video_layout_function_5;
	private View video_layout_hd, video_layout_report;
	ImageButton video_layout_function_1,video_layout_function_2,video_layout_function_4;
	private ImageButton video_layout_control_previous, video_layout_control_next;
	ImageButton video_layout_control_start;
	private ImageButton video_layout_control_fullscreen;
	private Button video_layout_title_close;
	private ObjectAnimator fadeAnimator;
    private ProgressBar video_layout_progressBar;
    private TextView video_layout_sleep_text;
    
	MediaPlayerService service;
	
	/**
	 * Starts false, so until setBackgroundPlay(true) is called only the Surface overload of
	 * mediaPlayerSetSurface forwards anything to the service.
	 */
	private boolean backgroundPlay = false;
	public boolean isBackgroundPlay(){
		return backgroundPlay;
	}
	/**
	 * After this call exactly one of the two display views is visible: true shows the SurfaceView,
	 * hides the TextureView and fades out the controls; false does the reverse and leaves the
	 * controls alone.
	 */
	public void setBackgroundPlay(boolean backgroundPlay) {
		this.backgroundPlay = backgroundPlay;
		if(this.backgroundPlay == true){
			setControlGONE();
			surfaceView.setVisibility(View.VISIBLE);
			textureView.setVisibility(View.GONE);
		}else{
			surfaceView.setVisibility(View.GONE);
			textureView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes the SurfaceView's holder to the service only in background mode; any exception, such
	 * as a null service after destroy, is swallowed so a late surface callback has no effect.
	 */
	public void mediaPlayerSetSurface(SurfaceHolder holder) {
		try{
			if(isBackgroundPlay()){
				service.setDisplayMediaPlayer(holder);
			}
		}catch (Exception e){
		}
	}
	
	/**
	 * TextureView counterpart: the Surface is forwarded only when not in background mode, so the
	 * two overloads never both reach the service for the same flag value.
	 */
	public void mediaPlayerSetSurface(Surface surface) {
		try{
			if(!isBackgroundPlay()){
				service.setSurfaceMediaPlayer(surface);
			}
		}catch (Exception e){
		}
	}
	
	/**
	 * Hides the controls when the screen is wider in pixels than the new surface, e.g. a
	 * 1080-pixel-wide display and a 720-pixel-wide surface; a null service after destroy throws
	 * NullPointerException, which is ignored.
	 */
	private void onVideoSizeChange(int width, int height) {
		try{
			if (service.getResources().getDisplayMetrics().widthPixels > width) {
				setControlGONE();
			}
		}catch (NullPointerException e){
		}
	}
	/**
	 * Fades out the control bar first and then stops playback, skipping the stop if destroy has
	 * already cleared the service.
	 */
	public void onLiveNeedVideoClose(){
		setControlGONE(video_layout_control);
    	if(service != null){
    		service.stopMedia();
    	}
	}
	/**
	 * onCreateView must run first because the icon choice and onCreated both use the views it
	 * looks up.
	 */
	public VideoLayout(MediaPlayerService service, ViewGroup viewGroup) {
		this.service = service;
		onCreateView(viewGroup);
		if(this.service.isMediaPlayerPlaying()){
			video_layout_control_start.setImageResource(R.drawable.ic_play_btn_pause);
		}else{
			video_layout_control_start.setImageResource(R.drawable.ic_play_btn_play);
		}
		onCreated();
	}
	/**
	 * Posting runs the icon change on the button's UI thread, so the service may call this from a
	 * player thread.
	 */
	public void onVideoStart() {
		if(video_layout_control_start != null){
			video_layout_control_start.post(new Runnable() {
				@Override
				public void run() {
					try {
						video_layout_control_start.setImageResource(R.drawable.ic_play_btn_pause);
					} catch (Exception e) {
					}
				}
			});
		}
	}
	public void onVideoPause(){
		if(video_layout_control_start != null){
			video_layout_control_start.post(new Runnable() {
				@Override
				public void run() {
					try {
						video_layout_control_start.setImageResource(R.drawable.ic_play_btn_play);
					} catch (Exception e) {
					}
				}
			});
		}
	}
	public void onVideoStop() {
		onSleepStop();
	}

	/**
	 * Both updates are posted to views, so this may be called off the UI thread; the info object
	 * is captured as final for the runnables.
	 */
	public void onConnectComplete(final VideoInfo info) {
		
		video_layout_title_textview.post(new Runnable() {
			@Override
			public void run() {
				try{
					video_layout_title_textview.setText(info.getVideoTitle());
				}catch (Exception e) {
				}
			}
		});
		video_layout_logo.post(new Runnable() {
			@Override
			public void run() {
				try {
					// a missing video source skips showing the logo
					switch (info.getVideoSource()) {
					case youtube:
						break;
					}
					
					video_layout_logo.setVisibility(View.VISIBLE);
					// This Handler is created inside a posted runnable, so it binds to the UI
					// thread's looper; the logo goes INVISIBLE after 3000 ms, keeping its layout
					// space.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							video_layout_logo.setVisibility(View.INVISIBLE);
						}
					}, 3000);
				} catch (Exception e) {
				}
				
			}
		});
	
	}
	
	/**
	 * Only swaps the fullscreen button icon; the actual screen change is triggered elsewhere
	 * through onFunctionClick(6).
	 */
	protected void onVideoSizeChange(boolean isFullScreen) {
		if(isFullScreen){
			video_layout_control_fullscreen.setImageResource(R.drawable.ic_play_btn_smallscreen);
		}else{
			video_layout_control_fullscreen.setImageResource(R.drawable.ic_play_btn_fullscreen);
		}
		
	}	
	/**
	 * Uses the service's main looper instead of view.post, so the change lands on the UI thread
	 * wherever the call comes from.
	 */
	public void setSeekBarEnabled(final boolean enabled) {
		(new Handler(service.getMainLooper())).post(new Runnable() {
			@Override
			public void run() {
				video_layout_control_seekBar.setEnabled(enabled);
			}
		});
	}
	/**
	 * Positions are milliseconds, matching setMax with the service's duration; calls arriving
	 * while the user drags the seek bar are dropped so the thumb is not pulled away from the
	 * finger.
	 */
	public void onVideoPlaying(final int updatePosition,final int currentPosition) {
		if(!seekBarChanging)
		video_layout_control_seekBar.post(new Runnable() {
			@Override
			public void run() {
				try{
				// A duration of 0 or less leaves the bar and times unchanged; e.g. duration 125000
				// sets max 125000 and the end label to 02:05.
				if(service.getVideoDuration() >0){
					video_layout_control_seekBar.setMax(service.getVideoDuration());
					video_layout_control_seekBar.setSecondaryProgress(updatePosition);
					setVideo_layout_control_time(video_layout_control_timeEnd, service.getVideoDuration());
					
					video_layout_control_seekBar.setProgress(currentPosition);
					setVideo_layout_control_time(video_layout_control_timeNow, currentPosition);
				}
				// Live streams hide the end time and seek bar and show LIVE instead; the whole
				// block is guarded because getVideoInfoNow may be null.
				if(service.getVideoInfoNow().isLive()){
					setVideoTimeTextVisable(false);
				}else{
					setVideoTimeTextVisable(true);
				}
				}catch (Exception e) {
				}
			}
		});
	}
	/**
	 * The random icon takes priority over the repeat icons, since onSingleRepeatChange skips its
	 * update while random is on.
	 */
	public void onRandomChange(final boolean isRandom){
		if(video_layout_function_1 != null)
			video_layout_function_1.post(new Runnable() {
				@Override
				public void run() {
					try{
					if(isRandom){
						video_layout_function_1.setImageResource(R.drawable.ic_play_more_btn_rollingplay);
					}else{
						video_layout_function_1.setImageResource(R.drawable.ic_play_more_btn_shuffle);
					}
					}catch (Exception e) {
					}
				}
			});	
	}
	public void onSingleRepeatChange(final boolean isSingleRepeat){
		if(!service.isRandom() && video_layout_function_1 != null)
		video_layout_function_1.post(new Runnable() {
			@Override
			public void run() {
				try{
				if(isSingleRepeat){
					video_layout_function_1.setImageResource(R.drawable.ic_play_more_btn_shuffle);
				}else{
					video_layout_function_1.setImageResource(R.drawable.ic_play_more_btn_listnormal);
				}
				}catch (Exception e) {
				}
			}
		});
	}
	public void onHighQualityChange(final boolean highQuality){
		if(video_layout_function_2 != null)
		video_layout_function_2.post(new Runnable() {
			@Override
			public void run() {
				try{
				if(highQuality){
					video_layout_function_2.setImageResource(R.drawable.ic_play_more_btn_hd_on);
				}else{
					video_layout_function_2.setImageResource(R.drawable.ic_play_more_btn_hd);
				}
				}catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Looks up every widget by id once; later methods assume these fields are set, and several
	 * check them for null before posting.
	 */
	private void onCreateView(ViewGroup viewGroup) {
		surfaceView = (SurfaceView) viewGroup.findViewById(R.id.video_layout_display);
		textureView = (TextureView) viewGroup.findViewById(R.id.video_layout_display_texture);
		video_layout_control = (RelativeLayout) viewGroup.findViewById(R.id.video_layout_control);
		video_layout_function = (RelativeLayout) viewGroup.findViewById(R.id.video_layout_function);
		video_layout_moreFunction = (RelativeLayout) viewGroup.findViewById(R.id.video_layout_moreFunction);
		
		video_layout_title_textview = (TextView) viewGroup.findViewById(R.id.video_layout_title_textview);
		video_layout_title_close = (Button) viewGroup.findViewById(R.id.video_layout_title_close);
		video_layout_title_function = (ImageButton) viewGroup.findViewById(R.id.video_layout_title_function);
		video_layout_moreFunction_close = (ImageButton) viewGroup.findViewById(R.id.video_layout_moreFunction_close); 
		
		video_layout_function_1 = (ImageButton) viewGroup.findViewById(R.id.video_layout_function_1);
		video_layout_function_2 = (ImageButton) viewGroup.findViewById(R.id.video_layout_function_2);
		video_layout_function_3 = (ImageButton) viewGroup.findViewById(R.id.video_layout_function_3);
		video_layout_function_4 = (ImageButton) viewGroup.findViewById(R.id.video_layout_function_4);
		video_layout_function_5 = (ImageButton) viewGroup.findViewById(R.id.video_layout_function_5);
		video_layout_hd = viewGroup.findViewById(R.id.video_layout_hd);
		video_layout_report = viewGroup.findViewById(R.id.video_layout_report);
		
		video_layout_control_previous = (ImageButton) viewGroup.findViewById(R.id.video_layout_control_previous);
		video_layout_control_start = (ImageButton) viewGroup.findViewById(R.id.video_layout_control_start);
		video_layout_control_next = (ImageButton) viewGroup.findViewById(R.id.video_layout_control_next);
		video_layout_control_fullscreen = (ImageButton) viewGroup.findViewById(R.id.video_layout_control_fullscreen);
		video_layout_control_seekBar = (SeekBar) viewGroup.findViewById(R.id.video_layout_control_seekBar);
		video_layout_progressBar = (ProgressBar) viewGroup.findViewById(R.id.video_layout_progressBar);
		video_layout_control_timeNow = (TextView) viewGroup.findViewById(R.id.video_layout_control_timeNow);
		video_layout_control_timeEnd = (TextView) viewGroup.findViewById(R.id.video_layout_control_timeEnd);
		video_layout_sleep_text = (TextView) viewGroup.findViewById(R.id.video_layout_sleep_text);
		video_layout_logo = (ImageView) viewGroup.findViewById(R.id.video_layout_logo_image);
		
	}
	
	/**
	 * Fade duration in milliseconds, shared by the show and hide animations.
	 */
	private int animTime = 300;
	Handler autoHideHandler = null;
	Runnable autoHideRunnable = null;
	/**
	 * The first auto-hide uses 5000 ms, while later restarts use 7000 ms.
	 */
	private void onCreated() {
		setupViewComponent();
		autoHideRunnable = new Runnable() {
			@Override
			public void run() {
				setControlGONE(video_layout_control);
			}
		};
		autoHideHandler = new Handler();
		autoHideHandler.postDelayed(autoHideRunnable, 5000);
	}

	/**
	 * Registers this object for both display views so whichever surface becomes ready reaches
	 * mediaPlayerSetSurface.
	 */
	private void setupViewComponent() {
		textureView.setSurfaceTextureListener(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		video_layout_title_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setControlGONE(video_layout_control);
		    	if(service != null){
		    		service.stopMedia();
		    	}
			}
		});
		
		video_layout_title_function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				video_layout_function.setVisibility(View.GONE);
				video_layout_moreFunction.setVisibility(View.VISIBLE);
				restartAutoHide();
			}
		});
		video_layout_moreFunction_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				video_layout_function.setVisibility(View.VISIBLE);
				video_layout_moreFunction.setVisibility(View.GONE);
				restartAutoHide();
			}
		});
		video_layout_control_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				service.previousVideo();
				restartAutoHide();
			}
		});

		// Cycles the play mode: random goes to single repeat, single repeat goes to normal, and
		// normal goes to random; the icons update when the service reports the change back through
		// onRandomChange and onSingleRepeatChange.
		video_layout_function_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(service.isRandom()){
					service.setRandom(false);
					service.setSingleRepeat(true);
				}else if(service.isSingleRepeat()){
					service.setRandom(false);
					service.setSingleRepeat(false);
				}else{
					service.setRandom(true);
					service.setSingleRepeat(false);
				}
				restartAutoHide();
			}
		});
		
		// One listener serves both the function button and the separate HD view, flipping the
		// service's current quality setting.
		View.OnClickListener onHighQualityListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				service.changeVideoQuality(!service.isHighQuality());
				restartAutoHide();
			}
		};
		video_layout_function_2.setOnClickListener(onHighQualityListener);
		video_layout_hd.setOnClickListener(onHighQualityListener);
		video_layout_function_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				service.onFunctionClick(2);
				restartAutoHide();
			}
		});
		
		video_layout_function_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PopupMenu popupMenu = new PopupMenu(service,video_layout_function_4);
				MenuInflater inflater = popupMenu.getMenuInflater();
				inflater.inflate(R.menu.sleep_time_menu,popupMenu.getMenu());
				
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// An item not matched below leaves minutes at 0, which onSleepStart treats
						// as cancelling the sleep timer.
						int minutes = 0;
						switch(menuItem.getItemId()){
						case R.id.sleep_time_10:
							minutes = 10;
							break;
						case R.id.sleep_time_20:
							minutes = 20;
							break;
						case R.id.sleep_time_30:
							minutes = 30;
							break;
						case R.id.sleep_time_60:
							minutes = 60;
							break;
						case R.id.sleep_time_120:
							minutes = 120;
							break;
						case R.id.sleep_time_180:
							minutes = 180;
							break;
						}
						onSleepStart(minutes);
						// Returning false reports the menu click as not consumed by this listener.
						return false;
					}
				});
				popupMenu.show();
				restartAutoHide();
			}
		});
		// Shared by the function button and the report view so both trigger the same service
		// action.
		View.OnClickListener onReportListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				service.onFunctionClick(4);
				restartAutoHide();
			}
		};
		video_layout_function_5.setOnClickListener(onReportListener);
		video_layout_report.setOnClickListener(onReportListener);
		
		
		
		// Pausing stops the auto-hide timer so the controls stay on screen while paused; resuming
		// restarts it.
		video_layout_control_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (service.isMediaPlayerPlaying()) {
					service.pauseMedia();
					autoHideHandler.removeCallbacks(autoHideRunnable);
				} else {
					service.playMedia();
					restartAutoHide();
				}
			}
		});
		video_layout_control_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				service.nextVideo();
				restartAutoHide();
			}
		});
		video_layout_control_fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				service.onFunctionClick(6);
				restartAutoHide();
			}
		});
		// Dragging suspends both auto-hide and position updates; releasing resumes playback at the
		// chosen millisecond and re-arms the hide after 7000 ms.
		video_layout_control_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						autoHideHandler.postDelayed(autoHideRunnable, 7000);
						service.playMedia(seekBar.getProgress());
						seekBarChanging = false;
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						autoHideHandler.removeCallbacks(autoHideRunnable);
						seekBarChanging = true;
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if(fromUser){
							setVideo_layout_control_time(video_layout_control_timeNow, progress);
						}
					}
				});
	}
	/**
	 * A positive value sets the stop icon, starts the service timer and shows the initial
	 * countdown, e.g. 30 minutes shows 1800 seconds; zero or less cancels instead.
	 */
	protected void onSleepStart(final int minutes) {
		if(minutes > 0){
			video_layout_function_4.setImageResource(R.drawable.ic_sleep_stop_selector);
			service.startSleepTime(minutes);
			onSleepRunning(minutes * 60);
		}else{
			onSleepStop();
		}
	}
	/**
	 * Passing 0 to startSleepTime clears the service timer; the label is emptied and the icon set
	 * back to start.
	 */
	protected void onSleepStop() {
		video_layout_function_4.setImageResource(R.drawable.ic_sleep_start_selector);
		service.startSleepTime(0);
		if(video_layout_sleep_text != null){
			video_layout_sleep_text.setText("");
		}
	}
	/**
	 * Odd seconds are skipped, and each shown value alternates between the number and its unit
	 * using the view's Boolean tag. With no tag, unboxing null throws, isSecond stays false, and
	 * 600 seconds shows "10"; the next even call shows "min". Below one minute it shows seconds
	 * and "sec".
	 */
	protected void onSleepRunning(int seconds) {
		if(seconds % 2 != 1){
			if (video_layout_sleep_text != null) {
				boolean isSecond = false;
				try {
					isSecond = !(Boolean) video_layout_sleep_text.getTag();
				} catch (Exception e) {
				}
				int minutes = seconds / 60;
				if (isSecond) {
					video_layout_sleep_text.setText(minutes > 0 ? "min" : "sec");
				} else {
					video_layout_sleep_text.setText(minutes > 0 ? minutes
							+ "" : seconds + "");
				}
				video_layout_sleep_text.setTag(isSecond);
			}
		}
	}
	
	/**
	 * Visible restores the end time and seek bar; hidden replaces the current-time label with LIVE
	 * and removes both views from layout.
	 */
	public void setVideoTimeTextVisable(boolean visible) {
		if(visible){
			video_layout_control_timeEnd.post(new Runnable() {
				@Override
				public void run() {
					video_layout_control_timeEnd.setVisibility(View.VISIBLE);
					video_layout_control_seekBar.setVisibility(View.VISIBLE);
				}
			});
		}else{
			video_layout_control_timeEnd.post(new Runnable() {
				@Override
				public void run() {
					SpannableStringBuilder builder = new SpannableStringBuilder("LIVE"); 
					StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); 
					ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
					// Spans cover indexes 0 to 4, the four characters of "LIVE", in red and bold.
					builder.setSpan(redSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					builder.setSpan(boldSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
					video_layout_control_timeNow.setText(builder);
					video_layout_control_timeEnd.setVisibility(View.GONE);
					video_layout_control_seekBar.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Cancelling a hide fade fires its cancel listener, which sets GONE, so the visibility check
	 * then sees hidden controls and shows them again. A tap on visible controls hides them, and
	 * every tap cancels the pending auto-hide first.
	 */
	protected void onVideoClick() {
		autoHideHandler.removeCallbacks(autoHideRunnable);
		if(fadeAnimator != null){
			fadeAnimator.cancel();
		}
		if(video_layout_control.getVisibility() != View.VISIBLE){
			video_layout_function.setVisibility(View.VISIBLE);
			video_layout_moreFunction.setVisibility(View.GONE);
			setControlVISIBLE(video_layout_control);
		}else{
			setControlGONE(video_layout_control);
		}
	}
	
	
	protected ProgressBar getProgressBar() {
		return video_layout_progressBar;
	}

	/**
	 * Removing before posting leaves a single pending hide, always 7000 ms after the latest
	 * interaction.
	 */
	final void restartAutoHide(){
		autoHideHandler.removeCallbacks(autoHideRunnable);
		autoHideHandler.postDelayed(autoHideRunnable, 7000);
	}
	
	/**
	 * Fades from the current alpha to 1, so a view left at alpha 0 by a hide fade animates back
	 * in; the 7000 ms hide is posted even when the view was already visible.
	 */
	protected void setControlVISIBLE(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			fadeAnimator = ObjectAnimator.ofFloat(view, "alpha",
					new float[] { view.getAlpha(), 1f });
			fadeAnimator.setDuration(animTime);
			fadeAnimator.start();
		}
		autoHideHandler.postDelayed(autoHideRunnable, 7000);
	}

	protected void setControlGONE() {
		setControlGONE(video_layout_control);
	}

	/**
	 * Fades from the current alpha to 0 and sets GONE on either end or cancel, so an interrupted
	 * fade still leaves the view hidden. The service is notified only when a fade actually starts,
	 * and any pending auto-hide is always removed.
	 */
	protected void setControlGONE(final View view) {
		if (view.getVisibility() != View.GONE) {
			fadeAnimator = ObjectAnimator.ofFloat(view, "alpha",
					new float[] { view.getAlpha(), 0f });
			fadeAnimator.setDuration(animTime);
			fadeAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					view.setVisibility(View.GONE);
				}
			});
			fadeAnimator.start();
			service.callbackOnAction(CallbackAction.onControlGONE);
		}
		autoHideHandler.removeCallbacks(autoHideRunnable);
	}

	/**
	 * Cancels the pending hide and the fade before clearing references; cancel runs a hide fade's
	 * listener, which sets GONE. Clearing service makes later calls fail inside their try blocks
	 * instead of reaching the service.
	 */
	protected void destroy() {
		if (autoHideHandler != null && autoHideRunnable != null) {
			autoHideHandler.removeCallbacks(autoHideRunnable);
		}
		if(fadeAnimator != null){
			fadeAnimator.cancel();
			fadeAnimator.end();
		}
		if(surfaceHolder != null){
			surfaceHolder.removeCallback(this);
		}
		fadeAnimator = null;
		autoHideHandler = null;
		autoHideRunnable = null;
		surfaceView = null;
		surfaceHolder = null;
		service = null;
	}
	/**
	 * Set while the user holds the seek bar; read by onVideoPlaying to skip progress updates.
	 */
	boolean seekBarChanging = false;
	/**
	 * Converts milliseconds to mm:ss with no hours field, e.g. 3725000 becomes 3725 seconds, 62
	 * minutes and 5 seconds, shown as 62:05.
	 */
	final void setVideo_layout_control_time(TextView textView,int mSec) {
		int second = mSec / 1000;
		int min = second / 60;
		second %= 60;
		if(textView != null)
		textView.setText((min < 10 ? "0" + min : Integer.toString(min)) + ":" + (second < 10 ? "0" + second : Integer.toString(second)));
	}
	/**
	 * Falls back to the holder stored in setupViewComponent when the callback passes null.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(holder == null){
			holder = surfaceHolder;
		}
		mediaPlayerSetSurface(holder);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		onVideoSizeChange(width, height);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Wraps the texture in a new Surface for the service; a null texture passes null through.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mediaPlayerSetSurface((surface != null)?(new Surface(surface)):null);
	}
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		onVideoSizeChange(width, height);
	}
	/**
	 * Returning false tells TextureView not to release the SurfaceTexture when it is destroyed.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
