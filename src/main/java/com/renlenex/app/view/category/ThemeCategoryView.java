/*
 * Lays out a theme category in rows of up to three tiles, with any short row placed first.
 * findViewById captures the first template cell's size and margins. setContentView clears the
 * template and, for each item, reuses the current row or opens a new one, then inflates a tile
 * with image and title and copies those params into it. Taps pass the item to the base class's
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

public class ThemeCategoryView extends BaseCategoryView {
	private LinearLayout viewCategoryLinearLayout;
	private LinearLayout.LayoutParams imageLayoutParams;
	private final static int ROW_CELL = 3;

	public ThemeCategoryView(Context context) {
		super(context, R.layout.fragment_category_theme_list_row);
	}

	@Override
	public void findViewById() {
		super.findViewById();
		viewCategoryLinearLayout = (LinearLayout) findViewById(R.id.viewCategoryLinearLayout);
		imageLayoutParams = (LinearLayout.LayoutParams) ((LinearLayout) viewCategoryLinearLayout
				.getChildAt(0)).getChildAt(0).getLayoutParams();
	}

	@Override
	protected void setContentView() {
		// Clearing removes the template too, so only the params captured earlier survive.
		viewCategoryLinearLayout.removeAllViews();
		viewCategoryLinearLayout.removeAllViews();
		// With 7 items this is 1, and rows
		// get 1, 3, 3. With 8 items it is 2, and rows get 2, 3, 3. With 6 items it is 3.
		int firstRowCellCount = (categoryListItem.getCategoryItems().length - 1) % ROW_CELL + 1;
		int rowIndex = 0;
		LinearLayout row = null;
		for (CategoryItem categoryItem : categoryListItem.getCategoryItems()) {
			
			// The first row takes the remainder of items, the other rows up to ROW_CELL
			row = (LinearLayout) viewCategoryLinearLayout
					.getChildAt(rowIndex);
			// A row is reused only while it has fewer than ROW_CELL tiles, and row 0 also closes
			// once it holds firstRowCellCount. With 7 items, item 1 finds row 0 holding 1 and
			// opens row 1.
			if (row == null || row.getChildCount() > ROW_CELL - 1) {
				row = null;
			} else if (row.getChildCount() >= firstRowCellCount && rowIndex == 0) {
				row = null;
			}
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// The child count before adding is the new row's index, so the next item looks at
				// this row.
				rowIndex = viewCategoryLinearLayout.getChildCount();
				viewCategoryLinearLayout.addView(row);
				
			}
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.category_theme_item, null);
			final ImageView themeImageView = (ImageView) view
					.findViewById(R.id.viewCagetoryImageView);
			final TextView themeNameTextView = (TextView) view
					.findViewById(R.id.viewCategoryAlbumName);

			themeImageView.setTag(AnimationManager.getTagKey(), "imageView");
			themeNameTextView.setTag(AnimationManager.getTagKey(), "title");
			
			
			view.setTag(categoryItem);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Activity activity = (Activity) getContext();
					AnimationManager.getInstance(activity).setFromViews(themeNameTextView);
					mOnCategoryItemClickListener.onClick(v,
							(CategoryItem) v.getTag());
				}
			});
			String imgUrl = categoryItem.getImage();
			ImageLoader.getInstance().displayImage(imgUrl, themeImageView);
			themeNameTextView.setText(categoryItem.getTitle());
			
			// Each tile gets its own copy of width, height, weight and bottom margin. Only tiles
			// after the first in a row get the left margin, so rows start flush.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					imageLayoutParams.width, imageLayoutParams.height);
			params.weight = imageLayoutParams.weight;
			params.bottomMargin = imageLayoutParams.bottomMargin;
			if (row.getChildCount() > 0)
				params.leftMargin = imageLayoutParams.leftMargin;			
			view.setLayoutParams(params);
			row.addView(view);

		}
	}
}
