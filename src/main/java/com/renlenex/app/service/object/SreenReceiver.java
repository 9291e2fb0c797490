/*
 * Pauses playback when the screen turns off, unless the screenLockPlay flag in VIDEOPLAYER_SETTING
 * is true, and records whether media was playing at that moment. Screen on and off broadcasts
 * reach only receivers registered at runtime, so register attaches this instance to the service.
 * unregister detaches it and clears the service, after which events are ignored. Screen on
 * currently only logs.
 */
package com.renlenex.app.service.object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.renlenex.app.MyLog;
import com.renlenex.app.service.MediaPlayerService;

public class SreenReceiver extends BroadcastReceiver{
	
	private MediaPlayerService mService;
	private boolean isPlaying;
	private int orientation;
	
	
	
	public SreenReceiver(MediaPlayerService service) {
		mService = service;
		isPlaying = false;
	}

	public void resetDisplayMetrics(){
		
		// Caches the service's current configuration orientation in the orientation field.
		orientation = mService.getResources().getConfiguration().orientation;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(mService != null){

			// If reading the setting fails, the code falls through to the default
			// pause-on-screen-off behavior.
			try {
				SharedPreferences preferences = context.getSharedPreferences("VIDEOPLAYER_SETTING", Context.MODE_PRIVATE);
				if(preferences.getBoolean("screenLockPlay", false)){

					return;
				}
			}catch (Exception e){

			}

			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				
				MyLog.info(getClass().getSimpleName(), "onReceive", "ACTION_SCREEN_OFF");
				// Captured before pauseMedia runs, so the value reflects the state just before the
				// screen went off.
				isPlaying = mService.isMediaPlayerPlaying();
				mService.pauseMedia();
				
				
			}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				MyLog.info(getClass().getSimpleName(), "onReceive", "ACTION_SCREEN_ON");
		         
				if(isPlaying){

				}

			}
		}
	}

	public void register(){
		MyLog.info(getClass().getSimpleName(), "register", "");
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	    mService.registerReceiver(this, intentFilter);
	    
	}
	public void unregister(){
		MyLog.info(getClass().getSimpleName(), "unregister", "");
		mService.unregisterReceiver(this);
		// After this line the instance holds no service, so a later register or unregister on the
		// same instance has nothing to act on.
		mService = null;
	}

}
