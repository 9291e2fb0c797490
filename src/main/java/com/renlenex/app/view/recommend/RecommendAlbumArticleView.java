/*
 * Shows a recommended album with a numbered song list below the title, filled in after the base
 * binding.
 */
package com.renlenex.app.view.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.renlenex.app.R;

public class RecommendAlbumArticleView extends BaseArticleView {
    private TextView viewArticleList;

    public RecommendAlbumArticleView(Context context) {
        super(context, R.layout.item_article_with_list);
    }

    @Override
    public void findViewById() {
        super.findViewById();
        viewArticleList = (TextView) findViewById(R.id.viewArticleList);
    }

    @Override
    protected void setContentView() {
        super.setContentView();
        int size;
        String listStr = "";
        // When both YouTube list ids are null or empty, each video's song goes on its own line, so
        // songs A and B give "1.A\n2.B\n", and the title is kept to one line. Otherwise the list
        // is cleared and the title may wrap. The title and list views are used without null
        // checks, so the layout must contain both.
        if (TextUtils.isEmpty(article.getAlbum().getYoutubePlayListID()) &&
                TextUtils.isEmpty(article.getAlbum().getYoutubeUserListID())) {
            size = article.getAlbum().getVideoInfo().size();
            for (int i = 0; i < size; i++) {
                listStr += (i + 1) + "." + article.getAlbum().getVideoInfo().get(i).getSong() + "\n";
            }
            viewArticleTitle.setSingleLine(true);
        } else {
            viewArticleTitle.setSingleLine(false);
        }
        viewArticleList.setText(listStr);
    }

    @Override
    protected String getImage() {
        String img = article.getTitleImg();
        if (TextUtils.isEmpty(img)) {
            img = article.getAlbum().getImage();
        }
        return img;
    }

}
