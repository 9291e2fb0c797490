/*
 * Base row for a titled category. The layout constructor inflates into itself and calls the no-arg
 * findViewById, which subclasses extend to bind their own views, so those overrides run inside
 * this constructor. setCategoryListItem then stores the data, sets the name and calls the
 * subclass's setContentView to build the items.
 */
package com.renlenex.app.view.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.pojo.CategoryItem;
import com.renlenex.app.pojo.CategoryListItem;

public abstract class BaseCategoryView extends RelativeLayout{
	protected CategoryListItem categoryListItem;
	protected TextView viewCategoryName;
	protected ItemClickBaseAdapter.OnItemClickListener<CategoryItem> mOnCategoryItemClickListener;
	public BaseCategoryView(Context context) {
		super(context);
	}
	
	public BaseCategoryView(Context context, int layout) {
		this(context);
		LayoutInflater.from(context).inflate(layout, this);
		findViewById();
	}
	
	public void setCategoryListItem(CategoryListItem categoryListItem) {
		this.categoryListItem = categoryListItem;
		setCategoryName();
		setContentView();
	}
	
	public void findViewById(){
		viewCategoryName = (TextView)findViewById(R.id.viewCategoryName); 
	}
	
	protected void setCategoryName(){
		if (viewCategoryName != null) {
			viewCategoryName.setText(categoryListItem.getName());
		}
	}
	
	/**
	 * Must be set before any item is tapped, as the subclasses' click handlers call it without a
	 * null check.
	 */
	public void setOnItemClickListener(ItemClickBaseAdapter.OnItemClickListener listener) {
		mOnCategoryItemClickListener = listener;
	}
	
	protected abstract void setContentView();
	

}
