/*
 * Pages through the content images of one Article, one ImageView per page. setArticle swaps the
 * source and refreshes the pager, getCount reads the image array length, instantiateItem builds
 * and attaches the view for a page and returns that view as its key, and destroyItem detaches it
 * again.
 */
package com.renlenex.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlenex.app.pojo.Article;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePagerAdapter extends PagerAdapter{

    private Article article;

    public void setArticle(Article article){
        this.article = article;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Assumes setArticle was called first; the pager only asks for positions below
            // getCount, so the index stays inside the image array.
            ImageLoader.getInstance().displayImage(article.getContentImg()[position],imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        int count = 0;
        // With no article or no image array, the NullPointerException is swallowed and the pager
        // shows zero pages.
        try {
            count = article.getContentImg().length;
        } catch (NullPointerException e) {

        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
