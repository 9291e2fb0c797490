/*
 * Base row view for recommendation articles: a subclass passes its layout id, the shared child
 * views are cached, and setArticle fills them from an Article through the setContentView hook that
 * subclasses extend, with getImage choosing the cover URL. While attached to a window the view is
 * registered with FavoriteDataBase as an Observer, and each update re-queries the Favorite tagged
 * on the button to set its selected state.
 */
package com.renlenex.app.view.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnFavoriteClickListener;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Favorite;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseArticleView extends RelativeLayout implements Observer {
    protected ImageView viewArticleIamge;
    protected TextView viewArticleTitle;
    protected TextView viewArticleDate;
    protected ImageButton viewArticleAddFavorite;
    protected TextView viewPropertyName;
    protected Article article;

    /**
     * Nothing is inflated here, so every cached child view stays null and the setters that check
     * for null skip their views.
     */
    public BaseArticleView(Context context) {
        super(context);
    }

    /**
     * findViewById is overridable and runs inside this superclass constructor, before any subclass
     * constructor body; subclass fields it assigns keep their values only because they have no
     * initializers, which would otherwise overwrite them afterward.
     */
    public BaseArticleView(Context context, int layoutId) {
        this(context);
        LayoutInflater.from(context).inflate(layoutId, this);
        findViewById();

    }

    public void setArticle(Article article) {
        this.article = article;
        // getType() must be non-null because equals is called on it; each known type maps to a
        // label stored on the article as its property name, and any other type gets the
        // theme-recommend label.
        String type = article.getType();
        if (type.equals("theme_recommend")) {
            this.article.setPropertyName(getContext().getString(R.string.theme_recommend));
        } else if (type.equals("mood_recommend")) {
            this.article.setPropertyName(getContext().getString(R.string.data_mood_recommend));
        } else if (type.equals("recommend_album")) {
            this.article.setPropertyName(getContext().getString(R.string.data_recommend_ablum));
        } else if (type.equals("recommend_singer")) {
            this.article.setPropertyName(getContext().getString(R.string.data_recommend_singer));
        } else if (type.equals("singer_interview")) {
            this.article.setPropertyName(getContext().getString(R.string.data_singer_interview));
        } else if (type.equals("singer_recommend_song")) {
            this.article.setPropertyName(getContext().getString(R.string.data_singer_recommend_song));
        } else {
            this.article.setPropertyName(getContext().getString(R.string.theme_recommend));
        }
        setContentView();
    }

    public void findViewById() {
        viewArticleIamge = (ImageView) findViewById(R.id.viewArticleIamge);
        viewArticleTitle = (TextView) findViewById(R.id.viewArticleTitle);
        viewArticleDate = (TextView) findViewById(R.id.viewArticleDate);
        viewArticleAddFavorite = (ImageButton) findViewById(R.id.viewArticleAddFavorite);
        viewPropertyName = (TextView) findViewById(R.id.viewPropertyName);
    }

    protected void setCategoryName() {
    }

    /**
     * initFavoriteButton must run first because it stores the Favorite tag that update() reads.
     * The click counter is written into the date view, so a later setArticleDate call would
     * replace it.
     */
    protected void setContentView() {
        initFavoriteButton(new Favorite(article), viewArticleAddFavorite);
        setTag(article);
        setArticleIamge(getImage());
        setArticleTitle();
        setArticleCount(article.getClickCounter());
        setPropertyName();
    }

    protected abstract String getImage();

    protected void setArticleIamge(String imgUrl) {
        if (viewArticleIamge != null)// maybe the layout has no this imageview;
            ImageLoader.getInstance().displayImage(imgUrl, viewArticleIamge);
    }

    protected void setPropertyName() {
        if (viewPropertyName != null)
            viewPropertyName.setText(article.getPropertyName());
    }

    protected void setArticleTitle() {
        if (viewArticleTitle != null)
            viewArticleTitle.setText(article.getTitle());
    }

    protected void setArticleCount(long count) {
        if (viewArticleDate != null)
            viewArticleDate.setText(getResources().getString(R.string.clickCount, count));
    }

    /**
     * subTime is treated as epoch milliseconds and shown as year-month-day in the default locale
     * and time zone.
     */
    protected void setArticleDate(long subTime) {
        if (viewArticleDate != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            viewArticleDate.setText(simpleDateFormat.format(new Date(subTime)));
        }
    }

    /**
     * A new FavoriteDataBase is created on each call, and the button's selected state is set from
     * the isDataExist callback.
     */
    protected void initFavoriteButton(Favorite favorite, final ImageButton button) {
        FavoriteDataBase dataBase = new FavoriteDataBase(button.getContext());
        button.setTag(favorite);
        button.setOnClickListener(new OnFavoriteClickListener());
        dataBase.isDataExist(favorite, new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean isExist) {
                button.setSelected(isExist);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering and then calling update() brings the button in line with favorite changes
        // made while the view was detached.
        super.onAttachedToWindow();
        FavoriteDataBase.registerObserver(this);
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FavoriteDataBase.removeObserver(this);
    }

    @Override
    public void update() {
        // A NullPointerException, for example from a layout without the favorite button, is caught
        // and leaves the button unchanged.
        try {
            FavoriteDataBase dataBase = new FavoriteDataBase(getContext());
            dataBase.isDataExist((Favorite) viewArticleAddFavorite.getTag(),
                    new OnGetItemListener<Boolean>() {
                        @Override
                        public void onGetItem(Boolean isExist) {
                            viewArticleAddFavorite.setSelected(isExist);
                        }
                    });
        } catch (NullPointerException e) {

        }
    }
}
