/*
 * Shows a theme-recommend article with its own layout and the unchanged base binding; the cover
 * falls back to the album's sub image when the title image is null or empty.
 */
package com.renlenex.app.view.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.renlenex.app.R;

public class ThemeRecommendArticleView extends BaseArticleView {
    public ThemeRecommendArticleView(Context context) {
        super(context, R.layout.item_article_theme_recommend);
    }

    @Override
    public void findViewById() {
        super.findViewById();
    }

    @Override
    protected void setContentView() {
        super.setContentView();
    }

    @Override
    protected String getImage() {
        String img = article.getTitleImg();
        if (TextUtils.isEmpty(img)) {
            img = article.getAlbum().getSubImage();
        }
        return img;
    }
}
