/*
 * Serializable album model filled by Gson, with several JSON keys mapped through SerializedName
 * and one constructor that copies fields from a Favorite. Many getters replace a missing value
 * with a fallback and store it back in the field, so the first read changes the object: id,
 * editor, singer, type and link text become empty strings, the image falls back to the first
 * sub-image, and the playlist and user list ids fall back to each other. Equality depends on the
 * id alone.
 */
package com.renlenex.app.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Album implements Serializable{
	@SerializedName("_id")
	private String id;
	
	@SerializedName("gaID")
	private int gaId;
	
	/**
	 * These fields use their own names as JSON keys.
	 */
	private String type, image, intro, name, singer, editor, linkText, link,
    youtubePlayListID, youtubeUserListID, startword;
	
	@SerializedName("songs")
	private LinkedList<VideoInfo> videoInfos;
	
	@SerializedName("otherAlbum")
	private String[] otherAlbumId;
	private boolean enableComment, enableSongComment;
	
	@SerializedName("category")
	private String categoryId;
	private String[] subImage;
	private long clickCounter, updatedAt;
	private LinkedList<Comment> comments;
	private int num;
	
	public Album(){}
	
	/**
	 * Only identity, text, songs and counters are copied; other fields keep their defaults.
	 */
	public Album(Favorite favorite){
		id = favorite.getFavoriteId();
		name = favorite.getName();
		singer = favorite.getSinger();
		type = favorite.getFavoriteType();
		image = favorite.getImageUrl();
		intro = favorite.getIntro();
		videoInfos = favorite.getSongs();
		updatedAt = favorite.getUpdatedAt();
		clickCounter = favorite.getClickCounter();
	}
	
	/**
	 * Null or empty id is turned into "" and written back.
	 */
	public String getId(){
		if(TextUtils.isEmpty(id)) id = "";
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getGaId(){
		return gaId;
	}
	public void setGaId(int gaId) {
		this.gaId = gaId;
	}

	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setClickCounter(long clickCounter) {
		this.clickCounter = clickCounter;
	}

	/**
	 * For example, image null and subImage {"a","b"} stores and returns "a"; with no sub-images it
	 * stores "".
	 */
	public String getImage(){
		if(TextUtils.isEmpty(image)){
			if(subImage != null && subImage.length > 0) image = subImage[0];
			else image = "";
		}
		return image;
	}
	
	public String getEditor(){
		if(TextUtils.isEmpty(editor)) editor = "";
		return editor;
	}
	
	public void setType(String type){
		this.type = type;
	}

	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * With no sub-images, a one-element array holding getImage() is stored, so the result is never
	 * empty.
	 */
	public String[] getSubImages(){
		if(subImage == null || subImage.length <= 0) subImage = new String[]{getImage()};
		return subImage;
	}

	/**
	 * A null or empty array throws into the catch, and the method falls back to getImage().
	 */
	public String getSubImage(){
        String retImage = null;
        try{
            retImage = subImage[0];
        }catch (Exception exception){

        }
        return TextUtils.isEmpty(retImage) ? getImage() : retImage;
    }
	
	public String getSinger(){
		if(TextUtils.isEmpty(singer)) singer = "";
		return singer;
	}
	
	public String getIntro(){
		return intro;
	}
	
	public String getType(){
		if(TextUtils.isEmpty(type)) type = "";
		return type;
	}
	
	/**
	 * Rewrites the profile URI form to the page form on each call; a second call changes nothing.
	 */
	public String getLink(){
		if(!TextUtils.isEmpty(link)) link = link.replace("fb://profile/", "fb://page/");
		return link;
	}
	
	public String getLinkText(){
		if(TextUtils.isEmpty(linkText)) linkText = "";
		return linkText;
	}
	
	public String getStartword(){
		return startword;
	}

    /**
     * An empty playlist id takes the user list id, which may itself be null.
     */
    public String getYoutubePlayListID(){
    	if(TextUtils.isEmpty(youtubePlayListID)) youtubePlayListID = youtubeUserListID;
    	return youtubePlayListID;
    }

    /**
     * Only null is checked here, so an empty user list id is kept, unlike the isEmpty check in the
     * playlist getter.
     */
    public String getYoutubeUserListID(){
        if(youtubeUserListID == null) youtubeUserListID = youtubePlayListID;
        return youtubeUserListID;
    }

    public boolean isEnableComment(){
    	return enableComment;
    }

    public boolean isEnableSongComment() {
        return enableSongComment;
    }

	public int getNum() {
		return num;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public long getClickCounter() {
		return clickCounter;
	}

	/**
	 * Never returns null; an absent value becomes an empty array.
	 */
	public String[] getOtherAlbumId() {
		if(otherAlbumId == null) otherAlbumId = new String[0];
		return otherAlbumId;
	}

	public LinkedList<VideoInfo> getVideoInfo() {
		return videoInfos;
	}
	
	public void setVideoInfos(LinkedList<VideoInfo> videoInfos){
		this.videoInfos = videoInfos;
	}

	public LinkedList<Comment> getComments() {
		if(comments == null) comments = new LinkedList<Comment>();
		return comments;
	}
	
	public void setComments(LinkedList<Comment> comments){
		this.comments = comments;
	}
	
	/**
	 * Two albums match when their raw ids are equal, and TextUtils.equals also treats two null ids
	 * as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Album album = (Album) o;

        return TextUtils.equals(id, album.id);
	}
}
