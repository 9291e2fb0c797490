package com.renlenex.app.view.article;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.pojo.Article;

/**
 * The article body: its HTML content as styled text with working links, and the html_fb_share
 * button, which the adapter wires.
 */
public class HtmlTextView extends RelativeLayout {
	private TextView htmlText;

	public HtmlTextView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.v_article_html, this);
		htmlText = (TextView) findViewById(R.id.html_text);
		htmlText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setAticcle(Article article) {
		String html = article.getContentText();
		htmlText.setText(html == null ? "" : Html.fromHtml(html));
	}
}
