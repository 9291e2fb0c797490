package com.renlenex.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renlenex.app.R;
import com.renlenex.app.listener.OnAddFavoriteClickListener;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.VideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's extra functions for the playing video: add it to one of my lists, report it, and
 * share it to the Facebook app.
 */
public class CreateMoreFunction {

    private static final String REPORT_URL = "https://api.example/api/v2/report";

    /**
     * Opens the same "add to list" dialog as the song rows, for this video.
     */
    public void createAddFunction(Activity activity, VideoInfo videoInfo) {
        View anchor = new View(activity);
        anchor.setTag(videoInfo);
        new OnAddFavoriteClickListener().onClick(anchor);
    }

    /**
     * Lists the report reasons; the chosen one is posted with the video to the backend as JSON
     * {vid, source, song, singer, reason}, with the member's authorization when logged in.
     */
    public void createReportFunction(final Activity activity, final VideoInfo videoInfo) {
        new MaterialDialog.Builder(activity)
                .title(R.string.report_title)
                .items(R.array.report_reasons)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, final CharSequence text) {
                        ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject body = new JSONObject();
                                try {
                                    body.put("vid", videoInfo.getVid());
                                    body.put("source", videoInfo.getVideoSource().name());
                                    body.put("song", videoInfo.getSong());
                                    body.put("singer", videoInfo.getSinger());
                                    body.put("reason", text.toString());
                                } catch (JSONException e) {
                                }
                                HttpHelper.startJSONConnection(REPORT_URL, body,
                                        MemberManager.getInstance().getAuthorization(), "POST");
                            }
                        });
                        Toast.makeText(activity, R.string.report_thanks, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Hands the same link as the share dialog to the Facebook app.
     */
    public void facebookPublish(Context context, VideoInfo videoInfo, String keyword) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.katana");
        intent.putExtra(Intent.EXTRA_SUBJECT, videoInfo.getSong());
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://renlenex.example/renleNex.html?renlenex://player/play?keyword=" + keyword);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
