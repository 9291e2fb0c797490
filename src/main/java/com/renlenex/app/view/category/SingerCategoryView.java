/*
 * Lists a singer category as a vertical run of tiles, each inflated from an item layout with the
 * singer's image, name and subtitle. setContentView clears the container and rebuilds one tile per
 * item, using the layout's own sizing rather than copied params. Taps record the name and subtitle
 * as animation source views and pass the item to the base class's listener.
 */
package com.renlenex.app.view.category;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.pojo.CategoryItem;

import tw.evderen.animation.AnimationManager;

public class SingerCategoryView extends BaseCategoryView {
	private LinearLayout viewCategoryLinearLayout;

	public SingerCategoryView(Context context) {
		super(context, R.layout.fragment_category_singer_list_row);
	}

	@Override
	public void findViewById() {
		super.findViewById();
		viewCategoryLinearLayout = (LinearLayout) findViewById(R.id.viewCategoryLinearLayout);

	}

	@Override
	protected void setContentView() {
		// Clearing first means calling setCategoryListItem again replaces tiles instead of
		// appending.
		viewCategoryLinearLayout.removeAllViews();
		for (CategoryItem categoryItem : categoryListItem.getCategoryItems()) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.category_singer_item, null);
			final ImageView singerImageView = (ImageView) view
					.findViewById(R.id.viewCagetoryImageView);
			final TextView singerNameTextView = (TextView) view
					.findViewById(R.id.viewCategoryAlbumName);
			final TextView singerGalleryTextView = (TextView) view
					.findViewById(R.id.viewCategorySingerGallery);

			singerImageView.setTag(AnimationManager.getTagKey(), "imageView");
			singerNameTextView.setTag(AnimationManager.getTagKey(), "title");
			singerGalleryTextView.setTag(AnimationManager.getTagKey(), "subTitle");


			// The item rides on the tile's tag, so the shared handler passes exactly the tapped
			// item.
			view.setTag(categoryItem);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Activity activity = (Activity) getContext();
					AnimationManager.getInstance(activity).setFromViews(
							singerNameTextView, singerGalleryTextView);
					mOnCategoryItemClickListener.onClick(v,
							(CategoryItem) v.getTag());
				}
			});
			String imgUrl = categoryItem.getImage();
			ImageLoader.getInstance().displayImage(imgUrl, singerImageView);

			singerNameTextView.setText(categoryItem.getTitle());
			singerGalleryTextView.setText(categoryItem.getSubtitle());

			// Added with the item layout's own params, since no template is captured here.
			viewCategoryLinearLayout.addView(view);

		}
	}

}
