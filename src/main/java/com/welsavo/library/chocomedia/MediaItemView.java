/*
 * A RelativeLayout that builds its children in code: a full-size AspectImageView, a title
 * TextView, a play-icon ImageView and a ProgressBar, with the last two centered. Children are
 * added in that order, so each later one is drawn over the earlier ones; the image sits at the
 * bottom and the progress bar on top.
 */
package com.welsavo.library.chocomedia;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MediaItemView extends RelativeLayout {
    public ImageView thumbnail;
    public AspectImageView image;
    public TextView title;
    public ProgressBar progressBar;

    protected MediaItemView(Context context) {
        super(context);
        image = new AspectImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        addView(title);
        thumbnail = new ImageView(context);
        thumbnail.setImageResource(android.R.drawable.ic_media_play);
        addView(thumbnail, centered());
        progressBar = new ProgressBar(context);
        addView(progressBar, centered());
    }

    /**
     * Builds a fresh params object on each call, so the icon and the progress bar don't share one
     * instance and changing one child's rules won't move the other.
     */
    private static LayoutParams centered() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        return params;
    }
}
