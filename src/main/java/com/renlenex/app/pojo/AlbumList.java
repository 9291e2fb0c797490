package com.renlenex.app.pojo;

import java.util.List;

/**
 * One named group of albums in a category reply ("data" array), read by Gson.
 */
public class AlbumList {

    private String name;
    private List<Album> albums;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
