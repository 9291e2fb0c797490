/*
 * Shows a singer interview, adding the singer's photo and the article's text to the base fields;
 * the cover falls back to the album's sub image when the title image is null or empty.
 */
package com.renlenex.app.view.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;

public class SingerInterviewArticleView extends BaseArticleView {
    private ImageView viewArticleSingerImage;
    private TextView viewArticleContent;

    public SingerInterviewArticleView(Context context) {
        super(context, R.layout.item_article_singer_interview);
    }

    @Override
    public void findViewById() {
        super.findViewById();
        viewArticleSingerImage = (ImageView) findViewById(R.id.viewArticleSingerImage);
        viewArticleContent = (TextView) findViewById(R.id.viewArticleContent);
    }

    @Override
    protected void setContentView() {
        super.setContentView();
        if (viewArticleSingerImage != null)
            ImageLoader.getInstance().displayImage(article.getSingerImg(), viewArticleSingerImage);
        if (viewArticleContent != null) {
            // Only the exact tags <p> and </p> are removed, so "<p>Hi</p><p>Yo</p>" becomes "HiYo"
            // and any other markup stays; getContentText() must be non-null.
            String content = article.getContentText().replace("<p>", "").replace("</p>", "");
            viewArticleContent.setText(content);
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
