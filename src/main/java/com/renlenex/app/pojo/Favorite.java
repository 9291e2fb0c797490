/*
 * Holds one saved collection of videos (an album, article, user list or local list) as a
 * serializable record that Gson can fill, with the JSON key "albumId" going into favoriteId. The
 * short constructors chain down to the seven-argument one, which sets both comment flags to true
 * and defaults createdAt to now and index to -1. The PlayList, Album, NewsFeed and Article
 * constructors copy their fields from those objects. Equality and hashCode depend only on
 * favoriteId, and compare orders by index. getSinger and getPublicity write derived values back
 * into their fields when called.
 */
package com.renlenex.app.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renlenex.app.utils.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

public class Favorite implements Serializable, Comparator<Favorite> {

    /**
     * Type values; getSinger compares against my and user.
     */
    public final static String youtube = "youtube";
    public final static String user = "user";
    public final static String my = "my";

    private String favoriteType;
    @SerializedName("albumId")
    private String favoriteId;
    private String name;
    private String singer;
    private String imageUrl;
    /**
     * Sort key used by compare; the shorter constructors leave it at -1.
     */
    private int index;

    private String owner;
    private String ownername;
    private String publicity;
    private String[] tags;
    private String intro;
    private long collectCounter;
    private long likeCounter;
    private long clickCounter;

    private long createdAt;
    private long updatedAt;
    private boolean enableComment;
    private boolean enableSongComment;

    /**
     * Only setSongs ties this to the list size; the NewsFeed and long constructors, and direct
     * setters, set it on their own.
     */
    private int songCount;

    private LinkedList<VideoInfo> songs;

    /**
     * Hashes "Fav" plus the current time in milliseconds, e.g. "Fav" + 1500000. If hashing throws
     * either checked exception, the id stays an empty string.
     */
    public static String createFavoriteId() {
        String favoriteId = "";
        try {
            favoriteId = Utils.getHash1("Fav" + new Date().getTime());
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return favoriteId;
    }

    /**
     * The chain stamps createdAt with the current time and sets index to -1.
     */
    public Favorite(PlayList playList) {
        this(playList.getId(), playList.getListName(), playList.getSinger(), playList.getListImageUrl(),
                playList.getAlbumType());
    }

    public Favorite(Album dataAlbum) {
        this(dataAlbum.getId(), dataAlbum.getName(), dataAlbum.getSinger(), dataAlbum.getImage(), dataAlbum.getType());
    }

    /**
     * The type is always user and the feed's ownername goes into singer, while the feed's own
     * createdAt is kept rather than now.
     */
    public Favorite(NewsFeed newsFeed) {
        this(newsFeed.getId(), newsFeed.getName(), newsFeed.getOwnername(), newsFeed.getImageUrl(), user,
                newsFeed.getCreatedAt());
        songCount = newsFeed.getSongCount();
    }

    /**
     * Fields are set directly rather than through the chain, so createdAt and songCount stay 0
     * here.
     */
    public Favorite(Article article) {
        if (article.isArticle()) {
            favoriteId = article.getId();
            name = article.getTitle();
            singer = article.getSingerName();
            intro = article.getContentText();
            imageUrl = article.getTitleImg();
            favoriteType = "article";
        } else {
            Album album = article.getAlbum();
            favoriteId = album.getId();
            name = album.getName();
            singer = album.getSinger();
            intro = album.getIntro();
            imageUrl = album.getImage();
            favoriteType = album.getType();
        }
        index = -1;
        enableComment = true;
        enableSongComment = true;
    }

    /**
     * Builds a new list with a freshly hashed id; singer and image start null.
     */
    public Favorite(String name, String favoriteType) {
        this(createFavoriteId(), name, null, null, favoriteType);
    }

    public Favorite(String favoriteId, String name, String singer, String imageUrl, String favoriteType) {
        this(favoriteId, name, singer, imageUrl, favoriteType, (new Date()).getTime(), -1);
    }

    public Favorite(String favoriteId, String name, String singer, String imageUrl, String favoriteType, long createdAt) {
        this(favoriteId, name, singer, imageUrl, favoriteType, createdAt, -1);
    }

    public Favorite(String favoriteId, String name, String singer, String imageUrl, String favoriteType, long createdAt,
                    int index) {

        this.favoriteId = favoriteId;
        this.name = name;
        this.singer = singer;
        this.imageUrl = imageUrl;
        this.favoriteType = favoriteType;
        this.index = index;
        enableComment = true;
        enableSongComment = true;
        this.createdAt = createdAt;
    }

    /**
     * Takes tags as one space-separated string and both comment flags as strings, parsing them
     * through the String overloads.
     */
    public Favorite(String favoriteId, String name, String singer, String imageUrl, String favoriteType, int index,
                    String owner, String ownername, String publicity, String tag, String intro, long collectCounter,
                    long likeCounter, long clickCounter, long createdAt, long updatedAt, String enableComment,
                    String enableSongComment, int songCount) {
        this.favoriteId = favoriteId;
        this.name = name;
        this.singer = singer;
        this.imageUrl = imageUrl;
        this.favoriteType = favoriteType;
        this.index = index;
        this.owner = owner;
        this.ownername = ownername;
        this.publicity = publicity;
        // A null tag string leaves tags null.
        this.setTags(tag);
        this.intro = intro;
        this.collectCounter = collectCounter;
        this.likeCounter = likeCounter;
        this.clickCounter = clickCounter;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.setEnableComment(enableComment);
        this.setEnableSongComment(enableSongComment);
        this.songCount = songCount;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFavoriteType() {
        return favoriteType;
    }

    public void setFavoriteType(String favoriteType) {
        this.favoriteType = favoriteType;
    }

    public String getSinger() {
        // For my and user types every call overwrites singer with ownername, so setSinger has no
        // lasting effect there, and a null ownername yields null.
        if (my.equals(getFavoriteType()) || user.equals(getFavoriteType())) {
            singer = ownername;
        }
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    @Override
    public int compare(Favorite favorite, Favorite other) {
        // Subtraction gives ascending index order, e.g. indexes 2 and 5 give -3, so 2 sorts first.
        return favorite.getIndex() - other.getIndex();
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnername() {
        return ownername;
    }

    public String getPublicity() {
        // A null publicity is replaced by "public" and stored.
        if (publicity == null) {
            publicity = "public";
        }
        return publicity;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Joins tags with spaces, e.g. {"pop","rock"} gives "pop rock"; a null or empty array gives
     * null, and leading empty tags are dropped because tag stays empty.
     */
    public String getTag() {
        String tag = null;
        if (tags != null) {
            for (String s : tags) {
                if (!TextUtils.isEmpty(tag)){
                    s = tag + " " + s;
                }
                tag = s;
            }
        }
        return tag;
    }

    public LinkedList<VideoInfo> getSongs() {
        return songs;
    }

    public String getIntro() {
        return intro;
    }

    public long getCollectCounter() {
        return collectCounter;
    }

    public long getLikeCounter() {
        return likeCounter;
    }

    public long getClickCounter() {
        return clickCounter;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isEnableComment() {
        return enableComment;
    }

    public boolean isEnableSongComment() {
        return enableSongComment;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPublicity(String publicity) {
        this.publicity = publicity;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setTags(String tags) {
        // Splits on single spaces, e.g. "pop rock" gives {"pop","rock"}; null leaves tags
        // unchanged.
        if (tags != null) this.tags = tags.split(" ");
    }

    public void setSongs(LinkedList<VideoInfo> songs) {
        this.songs = songs;
        // A null list clears songs but keeps the previous songCount.
        if (songs != null) {
            songCount = songs.size();
        }
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setCollectCounter(long collectCounter) {
        this.collectCounter = collectCounter;
    }

    public void setLikeCounter(long likeCounter) {
        this.likeCounter = likeCounter;
    }

    public void setClickCounter(long clickCounter) {
        this.clickCounter = clickCounter;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }

    public void setEnableComment(String enabled) {
        // True for "1" or "true" in any letter case; null, "0", "yes" and everything else give
        // false.
        if ("1".equals(enabled) || Boolean.valueOf(enabled)) {
            enableComment = true;
        } else {
            enableComment = false;
        }
    }

    public void setEnableSongComment(boolean enableSongComment) {
        this.enableSongComment = enableSongComment;
    }

    /**
     * Same parsing rule as setEnableComment(String).
     */
    public void setEnableSongComment(String enabled) {
        if ("1".equals(enabled) || Boolean.valueOf(enabled)) {
            enableSongComment = true;
        } else {
            enableSongComment = false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) return false;

        Favorite favorite = (Favorite) o;

        // Identity is favoriteId alone; name, songs and counters are ignored, matching hashCode.
        if (!favoriteId.equals(favorite.favoriteId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return favoriteId != null ? favoriteId.hashCode() : 0;
    }
}
