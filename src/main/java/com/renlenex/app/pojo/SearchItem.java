package com.renlenex.app.pojo;

/**
 * One album hit of a keyword search with its match score, read by Gson.
 */
public class SearchItem {

    private float score;
    private Album album;

    public float getScore() {
        return score;
    }

    public Album getAlbum() {
        return album;
    }
}
