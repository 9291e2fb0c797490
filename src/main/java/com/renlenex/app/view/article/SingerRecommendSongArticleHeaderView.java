package com.renlenex.app.view.article;

import android.content.Context;

import com.renlenex.app.R;

/**
 * Header of a "singer_recommend_song" article: as a singer interview's, with the title reading as
 * the singer's recommendation, as in the article list.
 */
public class SingerRecommendSongArticleHeaderView extends SingerInterviewArticleHeaderView {
	public SingerRecommendSongArticleHeaderView(Context context) {
		super(context, R.layout.v_article_header_singer_recommend_song);
	}

	/**
	 * singer_recommend_song_title filled with the singer name and then the article title.
	 */
	@Override
	protected String getTtitle() {
		return getResources().getString(R.string.singer_recommend_song_title,
				article.getSingerName(), article.getTitle());
	}
}
