package com.renlenex.app.view.article;

import android.content.Context;
import android.text.TextUtils;

import com.renlenex.app.R;

/**
 * Header of a "singer_interview" article: its title image, title and singer.
 */
public class SingerInterviewArticleHeaderView extends BaseArticleHeaderView {
	public SingerInterviewArticleHeaderView(Context context) {
		super(context, R.layout.v_article_header_singer_interview);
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

	@Override
	protected String getTtitle() {
		return article.getTitle();
	}

	@Override
	protected String getSinger() {
		return article.getSingerName();
	}
}
