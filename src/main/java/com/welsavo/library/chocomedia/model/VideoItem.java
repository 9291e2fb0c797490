package com.welsavo.library.chocomedia.model;

/**
 * One playable stream: its format code (one of Resolutions.LEVELS) and its URL.
 */
public class VideoItem {
    private int info;
    private String url;

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
