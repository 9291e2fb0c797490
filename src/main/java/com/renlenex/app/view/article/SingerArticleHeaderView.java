package com.renlenex.app.view.article;

import android.content.Context;

import com.renlenex.app.R;

/**
 * Header of a "recommend_singer" article or a singer album: the singer's image, the title and
 * the singer's name.
 */
public class SingerArticleHeaderView extends BaseArticleHeaderView {
	public SingerArticleHeaderView(Context context) {
		super(context, R.layout.v_article_header_singer);
	}

	/**
	 * The singer image, which falls back to the album's image.
	 */
	@Override
	protected String getImage() {
		return article.getSingerImg();
	}

	@Override
	protected String getSinger() {
		return article.getSingerName();
	}
}
