/*
 * Base header layout for an article, filled from the article through the getters that subclasses
 * supply. A subclass constructor inflates a layout and the views are looked up; setArticle then
 * redraws only when the new article differs by equals from the current one. setContentView loads
 * the image and banner, sets title and singer, attaches the stored play listener again and tags
 * the play button with -1. Image loads are skipped when the URL matches the last one shown, so an
 * article with the same pictures doesn't reload them.
 */
package com.renlenex.app.view.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.pojo.Article;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseArticleHeaderView extends RelativeLayout {

	protected ImageButton viewArticleHeaderPlay;
	protected ImageView viewArticleHeaderIamge;
	protected ImageView viewArticleHeaderBanner;
	protected TextView viewArticleTitle;
	protected TextView viewArticleSinger;

	private OnClickListener mOnClickListener;

	protected Article article;

	private String iamgeUrl;
	private String bannerUrl;

	public BaseArticleHeaderView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and binds the views; the one-argument form leaves
	 * every view field null.
	 */
	public BaseArticleHeaderView(Context context, int resource) {
		this(context);
		LayoutInflater.from(context).inflate(resource, this);
		findViewById();
	}

	public void setArticle(Article article) {
		// The argument must not be null; an article equal to the current one leaves the views
		// untouched.
		if (!article.equals(this.article)) {
			this.article = article;
			setContentView();
		}
	}

	public void setOnPlayButtonOnClickListener(final OnClickListener l) {
		// A null listener is ignored and any earlier one is kept; the stored listener lets
		// setContentView attach it again to the play button.
		if (null != l) {
			this.mOnClickListener = l;
			if (null != viewArticleHeaderPlay) {
				viewArticleHeaderPlay.setOnClickListener(this.mOnClickListener);
			}
		}
	}

	public void findViewById() {
		viewArticleHeaderPlay = (ImageButton) findViewById(R.id.imageButton);
		viewArticleHeaderIamge = (ImageView) findViewById(R.id.imageView);
		viewArticleHeaderBanner = (ImageView) findViewById(R.id.view_article_header_banner);
		viewArticleTitle = (TextView) findViewById(R.id.textView_info);
		viewArticleSinger = (TextView) findViewById(R.id.textView_info_sub);
		// The play button starts disabled, and nothing in this class enables it.
		viewArticleHeaderPlay.setEnabled(false);
	}

	protected void setContentView() {
		setArticleIamge();
		setArticleBanner();
		setArticleTitle();
		setArticleSinger();
		setOnPlayButtonOnClickListener(mOnClickListener);
		viewArticleHeaderPlay.setTag(-1);
	}

	protected void setArticleIamge() {
		if (null != viewArticleHeaderIamge) {
			String url = getImage();
			// getImage must not return null here; remembering the last URL avoids restarting the
			// load when a new article carries the same image.
			if (!url.equals(iamgeUrl)) {
				iamgeUrl = url;
				ImageLoader.getInstance().displayImage(url,
						viewArticleHeaderIamge);
			}
		}
	}

	protected void setArticleBanner() {
		if (null != viewArticleHeaderBanner) {
			String url = getBanner();
			// Same rule as the image: an unchanged banner URL is not loaded again.
			if (!url.equals(bannerUrl)) {
				bannerUrl = url;
				ImageLoader.getInstance().displayImage(url,
						viewArticleHeaderBanner);
			}
		}
	}

	protected void setArticleTitle() {
		if (null != viewArticleTitle) {
			String title = getTtitle();
			viewArticleTitle.setText(title);
		}
	}

	protected void setArticleSinger() {
		if (null != viewArticleSinger) {
			String singer = getSinger();
			viewArticleSinger.setText(singer);
		}
	}

	protected abstract String getSinger();

	/**
	 * The article's title, unless a header shows another.
	 */
	protected String getTtitle() {
		return article.getTitle();
	}

	protected abstract String getImage();

	/**
	 * The album's sub image, unless a header shows another.
	 */
	protected String getBanner() {
		return article.getAlbum().getSubImage();
	}
}
