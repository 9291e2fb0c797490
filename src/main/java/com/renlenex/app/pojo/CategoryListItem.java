package com.renlenex.app.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One group of the home category page, read by Gson; type picks the row view.
 */
public class CategoryListItem {

    private String name;
    @SerializedName("_id")
    private String id;
    private String type;
    private CategoryItem[] categoryItems;

    public CategoryListItem(String name, String id, String type, CategoryItem[] categoryItems) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.categoryItems = categoryItems;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public CategoryItem[] getCategoryItems() {
        return categoryItems;
    }
}
