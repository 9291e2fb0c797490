/*
 * A mutable row model: id, type and title come from the constructor, while content, image URL,
 * image resource and visibility are set afterwards. Until set, content and imageUrl are null and
 * imageRes is 0.
 */
package com.renlenex.app.pojo;

/**
 * One row of the settings list; type picks the row layout. Rows are shown until setShow(false).
 */
public class SettingItem {

    private String id;
    private int type;
    private String title;
    private String content;
    private String imageUrl;
    private int imageRes;
    private boolean show = true;

    public SettingItem(String id, int type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Title and content can be replaced after creation, so a row can show new text without
     * building a new item.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * The flag is stored only; hiding the row is left to whoever reads isShow.
     */
    public void setShow(boolean show) {
        this.show = show;
    }
}
