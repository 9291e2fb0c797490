/*
 * Lays out a ranking category as large tiles first and smaller paired tiles after. findViewById
 * captures size and margins from the first two cells of the template's first row. setContentView
 * then clears the template and, for each item, picks or creates a horizontal row, inflates a tile
 * with image and title, and gives it copied params. Taps hand the item to the base class's
 * listener.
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

public class RankCategoryView extends BaseCategoryView {

	private LinearLayout viewCategoryLinearLayout;
	private LinearLayout.LayoutParams imageLayoutParams;
	private LinearLayout.LayoutParams imageLayoutParams_2;

	public RankCategoryView(Context context) {
		super(context, R.layout.fragment_category_rank_list_row);
	}

	@Override
	public void findViewById() {
		super.findViewById();
		viewCategoryLinearLayout = (LinearLayout) findViewById(R.id.viewCategoryLinearLayout);
		// Both templates are read before setContentView removes the template rows.
		imageLayoutParams = (LinearLayout.LayoutParams) ((LinearLayout) viewCategoryLinearLayout
				.getChildAt(0)).getChildAt(0).getLayoutParams();
		imageLayoutParams_2 = (LinearLayout.LayoutParams) ((LinearLayout) viewCategoryLinearLayout
				.getChildAt(0)).getChildAt(1).getLayoutParams();
	}

	@Override
	protected void setContentView() {
		viewCategoryLinearLayout.removeAllViews();
		viewCategoryLinearLayout.removeAllViews();;
		int count = 0;
		LinearLayout parent = null;
		for (CategoryItem categoryItem : categoryListItem.getCategoryItems()) {

			// The first two items get a row each; the rest are paired two per row
			if (count < 2 || count % 2  == 0) {
				parent = new LinearLayout(
						getContext());
				parent.setOrientation(LinearLayout.HORIZONTAL);
				parent.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				viewCategoryLinearLayout.addView(parent);
			} else {
				// Index count / 2 + 1 finds the row opened by the previous item: item 3 joins row
				// 2 beside item 2, and item 5 joins row 3 beside item 4.
				parent = (LinearLayout) viewCategoryLinearLayout
						.getChildAt(count / 2 + 1);
			}
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.category_rank_item, null);
			final ImageView albumImageView = (ImageView) view
					.findViewById(R.id.viewCagetoryImageView);
			final TextView albumNameTextView = (TextView) view
					.findViewById(R.id.viewCategoryAlbumName);

			albumImageView.setTag(AnimationManager.getTagKey(), "imageView");
			albumNameTextView.setTag(AnimationManager.getTagKey(), "actionBarTitle");

			view.setTag(categoryItem);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Activity activity = (Activity) getContext();
					AnimationManager.getInstance(activity).setFromViews(albumNameTextView);
					// Records the title as the animation's source view before passing the tapped
					// item on.
					mOnCategoryItemClickListener.onClick(v,
							(CategoryItem) v.getTag());
				}
			});
			String imgUrl = categoryItem.getImage();

			ImageLoader.getInstance().displayImage(imgUrl, albumImageView);
			albumNameTextView.setText(categoryItem.getTitle());
			// Fresh params copy width, height, weight and bottom margin, so tiles never share one
			// object. Items 0 and 1 use the first template and the rest use the second.
			LinearLayout.LayoutParams params = null;
			if (count < 2) {
				params = new LinearLayout.LayoutParams(
						imageLayoutParams.width, imageLayoutParams.height);
				params.weight = imageLayoutParams.weight;
				params.bottomMargin = imageLayoutParams.bottomMargin;
			} else {
				params = new LinearLayout.LayoutParams(
						imageLayoutParams_2.width, imageLayoutParams_2.height);
				params.weight = imageLayoutParams_2.weight;
				params.bottomMargin = imageLayoutParams_2.bottomMargin;
				// Only the second tile of a pair gets the left margin, keeping a gap between tiles
				// and none at the row's left edge.
				if(parent.getChildCount()> 0 ) params.leftMargin = imageLayoutParams_2.leftMargin;

			}
			view.setLayoutParams(params);
			parent.addView(view);
			count++;

		}
	}
}
