/*
 * Shows a singer's recommended song with the singer's photo and a title combining singer name and
 * article title; the cover falls back to the album's sub image when the title image is null or
 * empty.
 */
package com.renlenex.app.view.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;

public class SingerRecommendSongArticleView extends BaseArticleView {

    private ImageView viewArticleSingerImage;

    public SingerRecommendSongArticleView(Context context) {
        super(context, R.layout.item_article_singer_recommend_song);
    }

    @Override
    public void findViewById() {
        super.findViewById();
        viewArticleSingerImage = (ImageView) findViewById(R.id.viewArticleSingerImage);
    }

    @Override
    protected void setContentView() {
        // The base binding runs first, and its setArticleTitle call already dispatches to the
        // override below.
        super.setContentView();
        if (viewArticleSingerImage != null)
            ImageLoader.getInstance().displayImage(article.getSingerImg(), viewArticleSingerImage);

    }

    @Override
    protected void setArticleTitle() {
        if (viewArticleTitle != null) {
            viewArticleTitle.setText(getResources().getString(R.string.singer_recommend_song_title, article.getSingerName(), article.getTitle()));
        }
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
