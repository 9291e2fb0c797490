package com.renlenex.app.view.article;

import android.content.Context;
import android.text.TextUtils;

import com.renlenex.app.R;

/**
 * Header of a theme album, and of every article no other header takes: its image, title and
 * subtitle.
 */
public class ThemeArticleHeaderView extends BaseArticleHeaderView {
	public ThemeArticleHeaderView(Context context) {
		this(context, R.layout.v_article_header_theme);
	}

	protected ThemeArticleHeaderView(Context context, int resource) {
		super(context, resource);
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
	protected String getSinger() {
		return article.getSubtitle();
	}
}
