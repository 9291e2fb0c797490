/*
 * Serializable, so an item can travel in a Bundle; Gson fills the fields from the reply, and the
 * constructor builds one by hand.
 */
package com.renlenex.app.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a home category group, read by Gson; type is album, theme, singer or rank.
 */
public class CategoryItem implements Serializable {

    /**
     * The server sends the id under the key _id.
     */
    @SerializedName("_id")
    private String id;
    private String title, subtitle, type, image, subImage;

    public CategoryItem(String id, String title, String subtitle, String type, String image) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    /**
     * The constructor never sets subImage, so it is null unless Gson read it.
     */
    public String getSubImage() {
        return subImage;
    }
}
