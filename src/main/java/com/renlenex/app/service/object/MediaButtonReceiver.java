/*
 * Routes hardware media-button broadcasts and audio-becoming-noisy broadcasts to the
 * MediaPlayerService that register stored. The receiver is registered by component name, so the
 * system creates its own instance for delivery; the service reference is therefore kept in a
 * static field. register must run before any event can act, and unregister clears the field. While
 * the field is null, every broadcast is ignored.
 */
package com.renlenex.app.service.object;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.renlenex.app.service.MediaPlayerService;

public class MediaButtonReceiver extends BroadcastReceiver{
	
	private static MediaPlayerService mService;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if(mService != null){
			if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

	            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

	            if (event == null) return;

	            // react once per press, on key release
	            boolean keyUp = (event.getAction() == KeyEvent.ACTION_UP);
	            if (!keyUp) return;

	            switch (event.getKeyCode()) {
	                case KeyEvent.KEYCODE_HEADSETHOOK:
	                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	                	
	                	// The headset hook and the play/pause key both toggle. Playing media is
	                	// paused, and any other state starts playback.
	                	if(mService.isMediaPlayerPlaying())
	                		mService.pauseMedia();
	                	else
	                		mService.playMedia();
	                	
	                    break;

	                case KeyEvent.KEYCODE_MEDIA_STOP:
	                	mService.stopMedia();
	                    break;

	                case KeyEvent.KEYCODE_MEDIA_NEXT:
	                	mService.nextVideo();
	                    break;

	                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
	                	mService.previousVideo();
	                    break;
	                
	                case KeyEvent.KEYCODE_MEDIA_PLAY:
	                	mService.playMedia();
	                    break;
	                case KeyEvent.KEYCODE_MEDIA_PAUSE:
	                	mService.pauseMedia();
	                    break;
	            }

	            // Stops lower-priority receivers of the ordered media-button broadcast from also
	            // handling the key. This line runs for every key release, including key codes that
	            // no case above matches.
	            abortBroadcast();
	        }else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())){
        	
        	// Unplugging headphones pauses playback, so sound does not continue through the device
        	// speaker.
        	mService.pauseMedia();

		}
		}
		
	}
	
	public static void register(MediaPlayerService service){
		mService = service;
		AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		// AudioManager receives a component name, not this instance, so the static field set above
		// is the only way delivered broadcasts can reach the service.
		audioManager.registerMediaButtonEventReceiver(new ComponentName(service, MediaButtonReceiver.class));
	}
	public static void unregister(MediaPlayerService service){

		AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		
		audioManager.unregisterMediaButtonEventReceiver(new ComponentName(service, MediaButtonReceiver.class));
		
		// The field is cleared after unregistering, so the null check in onReceive ignores any
		// broadcast that arrives later.
		mService = null;
	}
	
}
