package com.renlenex.app.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the banner slot shown as the first row of the category, chart and article lists.
 * The banner service that fills a placement (e.g. "categoryBanner", "articleBanner") is not part
 * of this project, so the slot stays empty and takes no room.
 */
public class BannerView extends FrameLayout {
    public BannerView(Context context, String placement) {
        super(context);
    }
}
