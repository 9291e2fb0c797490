/*
 * Lays out a category's items as a single row of album tiles, each inflated from an item layout
 * showing an image and a title. The tile size comes from the first child of the template row,
 * captured in findViewById before setContentView clears that row. Taps record the title view for
 * the shared animation and pass the item to the listener set on the base class.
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

public class AlbumCategoryView extends BaseCategoryView {
	private LinearLayout viewCategoryLinearLayout;
	private LinearLayout.LayoutParams imageLayoutParams;

	
	public AlbumCategoryView(Context context) {
		super(context,R.layout.fragment_category_row);
	}
	
	@Override
	public void findViewById() {
		super.findViewById();
		viewCategoryLinearLayout = (LinearLayout) findViewById(R.id.viewCategoryLinearLayout);
		// Read while the inflated template child still exists; every tile then shares this one
		// params object.
		imageLayoutParams = (LinearLayout.LayoutParams) 
				viewCategoryLinearLayout.getChildAt(0).getLayoutParams();
	}
	
	@Override
	protected void setContentView() {
		// Clearing first lets the view be refilled without keeping old tiles.
		viewCategoryLinearLayout.removeAllViews();
		for (CategoryItem categoryItem : categoryListItem.getCategoryItems()) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.category_gift_item, null);
			final ImageView albumImageView = (ImageView)view.findViewById(R.id.viewCagetoryImageView);
			final TextView albumNameTextView 	= (TextView)view.findViewById(R.id.viewCategoryAlbumName);
			
			albumImageView.setTag(AnimationManager.getTagKey(), "imageView");
			albumNameTextView.setTag(AnimationManager.getTagKey(), "actionBarTitle");
			
			view.setTag(categoryItem);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Activity activity = (Activity)getContext();
					AnimationManager.getInstance(activity).setFromViews(albumNameTextView);
					// The item comes from the tile's tag, so each tile reports its own item.
					mOnCategoryItemClickListener.onClick(v, (CategoryItem)v.getTag());
				}
			});
			String imgUrl = categoryItem.getImage();
			
			ImageLoader.getInstance()
					.displayImage(imgUrl, albumImageView);
			albumNameTextView.setText(categoryItem.getTitle());
			view.setLayoutParams(imageLayoutParams);
			viewCategoryLinearLayout.addView(view);
			
			
		}
	}

}
