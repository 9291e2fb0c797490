/*
 * Shows a mood-recommend article with its own layout; the findViewById and setContentView
 * overrides only delegate to the base class.
 */
package com.renlenex.app.view.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.renlenex.app.R;

public class MoodRecommendArticleView extends BaseArticleView {
    public MoodRecommendArticleView(Context context) {
        super(context, R.layout.item_article_mood_recommend);
    }

    @Override
    public void findViewById() {
        super.findViewById();
    }

    @Override
    protected void setContentView() {
        super.setContentView();
    }


    /**
     * The title image is preferred, falling back to the album image when it is null or empty.
     */
    @Override
    protected String getImage() {
        String img = article.getTitleImg();
        if (TextUtils.isEmpty(img)) {
            img = article.getAlbum().getImage();
        }
        return img;
    }
}
