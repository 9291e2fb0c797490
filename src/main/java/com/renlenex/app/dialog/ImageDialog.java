/*
 * Full-screen translucent dialog that shows one image, loaded from a URI through Universal Image
 * Loader or from a resource. Tapping the image dismisses it unless a countdown is running. When
 * the countdown ends, the dialog dismisses itself.
 */
package com.renlenex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;

public class ImageDialog extends Dialog implements View.OnClickListener{

	ImageView imageView;
	boolean countdown;
	
	public ImageDialog(Context context) {
		super(context,  android.R.style.Theme_Translucent);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		imageView = new ImageView(context);
		setContentView(imageView);
		init();
	}

	public ImageDialog(Context context, int layoutResId) {
		super(context,  android.R.style.Theme_Translucent);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		imageView = (ImageView) findViewById(R.id.image);
		init();
	}

	private void init(){
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// An ImageView created in code has no layout params, so it is set to fill the dialog. A
		// view inflated from a layout keeps its own params.
		if(imageView.getLayoutParams() == null){
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		imageView.setOnClickListener(this);
		countdown = false;
	}
	
	public void startCountdown(int ms){
		countdown = true;
		// The Handler binds to the calling thread's looper, so this must be called from a thread
		// that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				countdown = false;
				onClick(imageView);
			}
		}, ms);
	}

	public void showImage(String uri){
		ImageLoader.getInstance().displayImage(uri,imageView);
		show();
	}

	public void showImage(int resId){
		imageView.setImageResource(resId);
		try{
			show();
		}catch(Exception e){}
	}

	@Override
	public void onClick(View v) {
		// Taps during a countdown are ignored. The timer clears the flag before calling this, so
		// the timed call does cancel.
		if(!countdown){
			try{
				cancel();
			}catch(Exception e){}
		}
	}
}
