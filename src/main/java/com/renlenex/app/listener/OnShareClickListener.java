/*
 * Handles a share tap on a view whose tag holds a VideoInfo. It builds a plain-text ACTION_SEND
 * intent whose text is a link carrying the video's URL-encoded JSON keyword. If the intent
 * resolves to the Facebook package, a bottom-anchored dialog offers a Facebook post or the regular
 * send intent; otherwise the intent is started directly. The same instance also listens for the
 * dialog's two buttons and its cancel, so the fields set by the first tap are read by the later
 * button clicks.
 */
package com.renlenex.app.listener;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renlenex.app.R;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.utils.CreateMoreFunction;
import com.renlenex.app.utils.TrackerUtils;
import com.renlenex.app.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnShareClickListener implements DialogInterface.OnCancelListener, View.OnClickListener {

	private Dialog dialog;
	private Intent shareIntent;
	private VideoInfo videoInfo;
	private String keyword;

	/**
	 * Clears the share state that is kept between the first tap and the dialog buttons.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		this.dialog = null;
		shareIntent = null;
		videoInfo = null;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		switch (v.getId()) {
		// Any view id other than the two dialog buttons counts as the share trigger. A missing or
		// wrongly typed tag leaves videoInfo null, and the click ends silently.
		default:
			videoInfo = null;
			try {
				videoInfo = (VideoInfo) v.getTag();
			} catch (Exception e) {

			}
			if (videoInfo == null)
				return;

			keyword = getKeyword(videoInfo);			
			PackageManager manager = v.getContext().getPackageManager();
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, videoInfo.getSong());
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					"https://renlenex.example/renleNex.html?renlenex://player/play?keyword="
							+ keyword);
			// queryIntentActivities lists the activities able to take the send intent; only a
			// match on the Facebook package opens the custom dialog.
			ActivityInfo activityInfo = getFacebookActivityInfo(manager.queryIntentActivities(shareIntent, 0));
			if (activityInfo != null) {
				showFacebookDailog(v.getContext(), manager, activityInfo);
			} else {
				try {
					v.getContext().startActivity(shareIntent);
				} catch (ActivityNotFoundException ex) {
				}
			}
			break;
		// Dialog button: publishes through CreateMoreFunction with the keyword from the earlier
		// tap, then sends an analytics event labelled "song-vid".
		case R.id.share_facebook:
			dialog.cancel();
			new CreateMoreFunction().facebookPublish(context, videoInfo, keyword);
			TrackerUtils.sendGAEven(context, context.getString(R.string.GA_player_share_facebook),
					context.getString(R.string.GA_share_action),
					videoInfo.getSong() + "-" + videoInfo.getVid());
			break;
		// Dialog button: starts the stored send intent so the system picks the handler.
		case R.id.more:
			dialog.cancel();
			context.startActivity(shareIntent);
			TrackerUtils.sendGAEven(context, context.getString(R.string.GA_player_share_facebook),
					context.getString(R.string.GA_share_more_action),
					videoInfo.getSong() + "-" + videoInfo.getVid());
			break;
		}

	}

	private void showFacebookDailog(Context mContext, PackageManager manager, ActivityInfo activityInfo) {
		dialog = new Dialog(mContext, R.style.Facebook_Dialog);
		dialog.setContentView(R.layout.dialog_share_facebook);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.facebook_icon);
		imageView.setImageDrawable(activityInfo.loadIcon(manager));

		dialog.findViewById(R.id.share_facebook).setOnClickListener(this);
		dialog.findViewById(R.id.more).setOnClickListener(this);

		dialog.setOnCancelListener(this);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// Sets the dialog to the full screen width so that, with bottom gravity, it sits along the
		// bottom edge.
		params.width = metrics.widthPixels;
		window.setAttributes(params);
		dialog.show();
	}

	/**
	 * Serialises singer, song, source and vid into a JSON object and URL-encodes the text. On a
	 * JSON or encoding error the result stays null.
	 */
	private String getKeyword(VideoInfo videoInfo) {
		JSONObject jsonObject = new JSONObject();
		String result = null;
		try {
			jsonObject.put("singer", videoInfo.getSinger());
			jsonObject.put("song", videoInfo.getSong());
			jsonObject.put("source", videoInfo.getVideoSource());
			jsonObject.put("vid", videoInfo.getVid());
			String keyword = jsonObject.toString();
			result = Utils.getURLEncode(keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the first resolved activity from the Facebook package, or null when no activity
	 * matches or the list is empty.
	 */
	private ActivityInfo getFacebookActivityInfo(List<ResolveInfo> resolveInfos) {
		for (ResolveInfo resolveInfo : resolveInfos) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if ("com.facebook.katana".equals(activityInfo.packageName))
				return activityInfo;
		}
		return null;
	}
}
