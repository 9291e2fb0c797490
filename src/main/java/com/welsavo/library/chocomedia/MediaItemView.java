package com.welsavo.library.chocomedia;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Child views are public fields that callers read and assign directly.
 */
public class MediaItemView extends RelativeLayout {
    public ImageView thumbnail;
    public AspectImageView image;
    public TextView title;
    public ProgressBar progressBar;

    protected MediaItemView() {
        super(null);
    }
}
