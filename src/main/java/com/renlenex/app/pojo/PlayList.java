/*
 * Holds a playable queue of VideoInfo entries with a current playIndex and descriptive metadata.
 * The setPlayList overloads fill it from an Album, Article or Favorite and pick listType and
 * albumType, and each constructor then resets playIndex to -1, meaning nothing is selected. A
 * Favorite's songs list is held by reference, so edits through this object affect the Favorite.
 * Accessors tolerate a null list: size gives 0, isEmpty is true and add(info) creates one. remove
 * and add(index, info) need an existing list. clone is shallow.
 */
package com.renlenex.app.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class PlayList implements Serializable, Cloneable {

    private String albumType;

    private String listName;
    private ListType listType;
    @SerializedName("chart")
    private LinkedList<VideoInfo> videoIdList;
    private String id;
    private String singer;
    private String listImageUrl;
    /**
     * -1 means no entry is selected, so getNowVideoInfo returns null.
     */
    private int playIndex;

    public PlayList(String id, ListType listType) {
        this.id = id;
        this.listType = listType;
        this.playIndex = -1;
    }

    public PlayList(String id, LinkedList<VideoInfo> videoIdList, ListType listType) {
        this.id = id;
        this.videoIdList = videoIdList;
        this.listType = listType;
        this.playIndex = -1;
    }

    public PlayList(Album dataAlbum) {
        setPlayList(dataAlbum);
        this.playIndex = -1;
    }

    public PlayList(Article article) {
        setPlayList(article);
        this.playIndex = -1;
    }

    public PlayList(Favorite dataFavorite) {
        setPlayList(dataFavorite);
        this.playIndex = -1;
    }

    public void setPlayList(Favorite dataFavorite) {
        // An empty favorite id keeps the current id, which is null when called from the
        // constructor.
        if (!TextUtils.isEmpty(dataFavorite.getFavoriteId()))
            this.id = dataFavorite.getFavoriteId();
        this.videoIdList = dataFavorite.getSongs();
        this.listType = ListType.favorite;
        this.listName = dataFavorite.getName();
        // Matches Favorite.my.
        this.albumType = "my";
        this.listImageUrl = dataFavorite.getImageUrl();
    }

    public void setPlayList(Album dataAlbum) {
        if (!TextUtils.isEmpty(dataAlbum.getId()))
            this.id = dataAlbum.getId();
        this.videoIdList = dataAlbum.getVideoInfo();
        this.listType = ListType.album;
        this.listName = dataAlbum.getName();
        this.albumType = dataAlbum.getType();
        this.listImageUrl = dataAlbum.getImage();
    }

    public void setPlayList(Article article) {
        if (article.isArticle()) {
            if (!TextUtils.isEmpty(article.getId()))
                this.id = article.getId();
            // A real article still takes its videos from its album but keeps the article's id,
            // title and image.
            this.videoIdList = article.getAlbum().getVideoInfo();
            this.listType = ListType.album;
            this.listName = article.getTitle();
            this.albumType = "article";
            this.listImageUrl = article.getTitleImg();
        } else {
            // A non-article entry is handled exactly as its album, including listType album.
            setPlayList(article.getAlbum());
        }
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    /**
     * Finds the entry by VideoInfo.equals (vid and source), so a different instance with the same
     * vid matches, then copies info's uri list onto the stored entry. Any exception, such as index
     * -1 when info is absent or a null uri list in the second branch, is swallowed and playIndex
     * keeps the found value.
     */
    public void setPlayIndex(VideoInfo info) {
        this.playIndex = videoIdList.indexOf(info);
        try {
            if (info.getDownloadUrl() != null && info.getVideoUri() == null)
                videoIdList.get(this.playIndex).setVideoUri(info.getVideoUri());
            else if (info.getVideoUri().size() > 0)
                videoIdList.get(this.playIndex).setVideoUri(info.getVideoUri());
        } catch (Exception e) {

        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        // A null or empty id is replaced by "" and stored.
        if (TextUtils.isEmpty(id))
            id = "";
        return id;
    }

    public LinkedList<VideoInfo> getVideoIdList() {
        return videoIdList;
    }

    public VideoInfo getNowVideoInfo() {
        VideoInfo info = null;
        try {
            // Any playIndex out of range, including -1, or a missing list gives null.
            info = videoIdList.get(playIndex);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            info = null;
        }
        return info;
    }

    /**
     * Empties the list object before dropping it, so a list shared with a Favorite's songs is
     * emptied there too.
     */
    public void clear() {
        if (videoIdList != null)
            videoIdList.clear();
        videoIdList = null;
    }

    public int size() {
        try {
            return videoIdList.size();
        } catch (NullPointerException e) {
        }
        return 0;
    }

    /**
     * Throws when the list is null or the index is out of range.
     */
    public void remove(int index) {
        videoIdList.remove(index);
    }

    public void add(VideoInfo info) {
        if (videoIdList == null)
            videoIdList = new LinkedList<VideoInfo>();
        videoIdList.add(info);
    }

    public void add(int index, VideoInfo info) {
        videoIdList.add(index, info);
    }

    /**
     * Any exception is caught, e.g. with 3 entries get(7) returns the entry at 2; a null or empty
     * list gives null.
     */
    public VideoInfo get(int index) {
        try {
            return videoIdList.get(index);
        } catch (Exception e) {
        }
        // Out of range: fall back to the last entry, if any
        return videoIdList != null && videoIdList.size() > 0 ? videoIdList.get(videoIdList.size() - 1) : null;
    }

    public boolean isEmpty() {
        return videoIdList == null || videoIdList.isEmpty();
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public ListType getListType() {
        return listType;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    public String getAlbumType() {
        return albumType;
    }

    public void setAlbumType(String albumType) {
        this.albumType = albumType;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public void setListImageUrl(String listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    @Override
    public PlayList clone(){
        PlayList copy = null;
        try {
            copy = (PlayList)super.clone();
        } catch (CloneNotSupportedException e){
        }
        return copy;
    }

    /**
     * setPlayList chooses favorite or album; the other values are set through the id-based
     * constructors or setListType.
     */
    public enum ListType {
        comment,
        favorite,
        search,
        album,
        history,
        rank,
        youtube,
        pushLish,
        deeplink
    }
}
