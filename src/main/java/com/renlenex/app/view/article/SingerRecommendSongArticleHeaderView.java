package com.renlenex.app.view.article;

import android.content.Context;
import android.text.TextUtils;

import com.renlenex.app.R;

/**
 * Header of a "singer_recommend_song" article: the title reads as the singer's recommendation,
 * as in the article list.
 */
public class SingerRecommendSongArticleHeaderView extends BaseArticleHeaderView {
	public SingerRecommendSongArticleHeaderView(Context context) {
		super(context, R.layout.v_article_header_singer_recommend_song);
	}

	/**
	 * Falls back to the album's sub image when the article has no title image.
	 */
	@Override
	protected String getImage() {
		String img = article.getTitleImg();
		return TextUtils.isEmpty(img) ? article.getAlbum().getSubImage() : img;
	}

	@Override
	protected String getBanner() {
		return article.getAlbum().getSubImage();
	}

	/**
	 * singer_recommend_song_title filled with the singer name and then the article title.
	 */
	@Override
	protected String getTtitle() {
		return getResources().getString(R.string.singer_recommend_song_title,
				article.getSingerName(), article.getTitle());
	}

	@Override
	protected String getSinger() {
		return article.getSingerName();
	}
}
