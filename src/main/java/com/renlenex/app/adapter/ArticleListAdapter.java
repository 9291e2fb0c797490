/*
 * Feeds a RecyclerView with a banner at position 0 followed by one row per article, so every
 * article lookup uses adapter position minus one. getItemViewType maps each article's type string
 * to a view type, onCreateViewHolder builds the matching article view, and onBindViewHolder hands
 * the article to it. As a header adapter it also groups rows by the calendar day of each article's
 * creation time, giving one date header per day. setArticles and addArticles replace or extend the
 * list, and binding the last article notifies a scroll listener.
 */
package com.renlenex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.interfaces.OnScrollLastItemListener;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.view.BannerView;
import com.renlenex.app.view.recommend.BaseArticleView;
import com.renlenex.app.view.recommend.MoodRecommendArticleView;
import com.renlenex.app.view.recommend.RecommendAlbumArticleView;
import com.renlenex.app.view.recommend.RecommendSingerArticleView;
import com.renlenex.app.view.recommend.SingerInterviewArticleView;
import com.renlenex.app.view.recommend.SingerRecommendSongArticleView;
import com.renlenex.app.view.recommend.ThemeRecommendArticleView;
import com.privetix.widget.HeaderAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class ArticleListAdapter extends ItemClickBaseAdapter<ArticleListAdapter.ViewHolder> implements HeaderAdapter<ArticleListAdapter.ViewHolder> {

    /**
     * Held by reference: the list passed to setArticles is stored as is, so addArticles later
     * appends into that same caller-owned object.
     */
    private LinkedList<Article> articles;
    /**
     * Told when the final article is bound; set through setOnScrollLastItemListener.
     */
    private OnScrollLastItemListener mOnScrollLastItemListener;

    public void setArticles(LinkedList<Article> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    public void addArticles(LinkedList<Article> articles) {
        // With no list yet, the incoming list itself becomes the backing list rather than being
        // copied into a new one.
        if (this.articles != null) {
            this.articles.addAll(articles);
            notifyDataSetChanged();
        } else {
            setArticles(articles);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // View type 0 is the banner and types 2 to 6 get their own views. Both type 1
        // (theme_recommend) and the -1 returned for an unknown type fall to the default, so
        // unrecognised articles render as theme recommendations.
        switch (viewType) {
            case 0:
                view = new BannerView(parent.getContext(), "articleBanner");
                break;
            case 2:
                view = new MoodRecommendArticleView(parent.getContext());
                break;

            case 3:
                view = new RecommendAlbumArticleView(parent.getContext());
                break;

            case 4:
                view = new RecommendSingerArticleView(parent.getContext());
                break;

            case 5:
                view = new SingerInterviewArticleView(parent.getContext());
                break;

            case 6:
                view = new SingerRecommendSongArticleView(parent.getContext());
                break;
            default:
                view = new ThemeRecommendArticleView(parent.getContext());
                break;

        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        super.onBindViewHolder(viewHolder, position);
        // Position 0 is the banner, which gets no article binding here.
        if (position > 0) {
            final int positionReset = position - 1;
            if (viewHolder.itemView instanceof BaseArticleView) {
                BaseArticleView view = (BaseArticleView) viewHolder.itemView;
                // For positions inside the list the modulo leaves the index unchanged, e.g. 5
                // articles and position 3 give index 2.
                view.setArticle(articles.get(positionReset % articles.size()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read on each click rather than captured, so one set
                        // after binding is still used; the clicked view's tag is passed on as the
                        // item.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(v, v.getTag());
                        }

                    }
                });
            }
            // Only layouts that contain view_line are adjusted: its top margin becomes twice its
            // left margin. The cast assumes a RelativeLayout parent.
            View lineView = viewHolder.itemView.findViewById(R.id.view_line);
            if (lineView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
                if (positionReset == 0) {
                    layoutParams.topMargin = layoutParams.leftMargin * 2;
                } else {
                    layoutParams.topMargin = layoutParams.leftMargin * 2;
                }
                lineView.setLayoutParams(layoutParams);
            }

            // Fires when the last article binds, e.g. position 5 with 5 articles, so the listener
            // can fetch the next page.
            if (positionReset == articles.size() - 1) {
                if (mOnScrollLastItemListener != null) {
                    mOnScrollLastItemListener.onLastItem(viewHolder.itemView, viewHolder.itemView.getTag());
                }
            }

        }

    }


    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        // Any position up to 0 is the banner slot.
        if (position <= 0) {
            viewType = 0;
        } else {
            // getType must not return null here, since equals is called on it.
            String type = articles.get(position - 1).getType();
            if (type.equals("theme_recommend")) {
                viewType = 1;
            } else if (type.equals("mood_recommend")) {
                viewType = 2;
            } else if (type.equals("recommend_album")) {
                viewType = 3;
            } else if (type.equals("recommend_singer")) {
                viewType = 4;
            } else if (type.equals("singer_interview")) {
                viewType = 5;
            } else if (type.equals("singer_recommend_song")) {
                viewType = 6;
            }
        }
        return viewType;
    }

    @Override
    public long getHeaderId(int position) {
        // -1 is returned for the banner slot.
        long headerId = -1;
        if (position > 0) {
            Article article = articles.get(position - 1);
            // The creation time is formatted as an eight-digit year-month-day number in the
            // default time zone. Articles from the same local day therefore share one header id,
            // and rows from different days get different ids.
            String format = new SimpleDateFormat("yyyyMMdd").format(new Date(article.getCreatedAt()));
            headerId = Integer.valueOf(format);
        }

        return headerId;
    }

    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflated without a parent, so the layout root's own layout params are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_date_item, null);
        return new ViewHolder(view);

    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder viewHolder, int position) {
        // The banner position gets no date text.
        if (position > 0) {
            Article article = articles.get(position - 1);
            String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date(article.getCreatedAt()));
            ((TextView) viewHolder.itemView.findViewById(R.id.tv_date)).setText(format);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the banner; with no list set, the adapter still shows the banner
        // alone.
        return articles != null ? articles.size() + 1 : 1;
    }

    public void setOnScrollLastItemListener(OnScrollLastItemListener onScrollLastItemListener) {
        this.mOnScrollLastItemListener = onScrollLastItemListener;
    }

    public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


}
