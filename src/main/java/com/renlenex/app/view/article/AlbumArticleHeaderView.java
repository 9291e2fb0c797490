/*
 * Fills an article header from the article's album, taking the album's image, sub image, name and
 * singer. The banner shows a semi-transparent black background instead of a loaded picture.
 */
package com.renlenex.app.view.article;

import android.content.Context;

import com.renlenex.app.R;

public class AlbumArticleHeaderView extends BaseArticleHeaderView {
	public AlbumArticleHeaderView(Context context) {
		super(context,R.layout.v_article_header);
	}

	@Override
	protected void setArticleBanner() {
		// Overriding this skips the base banner load, so the URL from getBanner is never shown by
		// this header.
		if (viewArticleHeaderBanner != null) {
			viewArticleHeaderBanner.setBackgroundColor(getResources().getColor(
					R.color.black_transparent));
		}
	}

	@Override
	protected String getImage() {
		return article.getAlbum().getImage();
	}

	@Override
	protected String getBanner() {
		return article.getAlbum().getSubImage();
	}

	@Override
	protected String getTtitle() {
		return article.getAlbum().getName();
	}

	@Override
	protected String getSinger() {
		return article.getAlbum().getSinger();
	}
}
