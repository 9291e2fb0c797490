package com.renlenex.app.view.article;

import android.content.Context;

import com.renlenex.app.R;

/**
 * Header of a "singer_interview" article: a theme header whose second line is the singer.
 */
public class SingerInterviewArticleHeaderView extends ThemeArticleHeaderView {
	public SingerInterviewArticleHeaderView(Context context) {
		this(context, R.layout.v_article_header_singer_interview);
	}

	protected SingerInterviewArticleHeaderView(Context context, int resource) {
		super(context, resource);
	}

	@Override
	protected String getSinger() {
		return article.getSingerName();
	}
}
