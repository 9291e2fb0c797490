/*
 * Serializable article or recommendation card that wraps an Album, filled by Gson or built from an
 * id, an album or a Favorite. Most getters fall back to the album's value when the article's own
 * is empty and cache it in the field. isArticle() decides whether comments and the click count
 * come from the article or from the album. addOtherAlbum keeps an ordered list of related albums,
 * and the live fields are passed through unchanged.
 */
package com.renlenex.app.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Article implements Serializable {
	private Album album;
	private LinkedList<Album> otherAlbums;
	
	@SerializedName("_id")
	private String id;
	
	private String type, title, singerImg, singerName, singerTitle, linkText, link,
    bgColor, area, editor, subtitle, propertyName, contentText, titleImg;
	
	private LinkedList<Comment> comments;
	
	private String[] tag;
	@SerializedName("otherAlbum")
	private String[] otherAlbumId;
	private String[] contentImg;
	private boolean show, enableComment,  enableSongComment;
	private long clickCounter, createdAt;

	//live
	private String roomId, startTime, vid, liveisEnd, serverTime;
	
	/**
	 * The blank Album keeps album-based fallbacks from hitting a null album; the type is
	 * "theme_recommend" from the delegated constructor.
	 */
	public Article(String id){
		this(new Album());
		this.id = id;
	}

    public Article(Album album){
        this.album = album;
        type = "theme_recommend";
    }

    /**
     * Only favorites of type "article" take its id and type; others get an empty type and keep a
     * null id, which getId() reports as "".
     */
    public Article(Favorite favorite){
        this(new Album(favorite));
        if("article".equals(favorite.getFavoriteType())){
            id = favorite.getFavoriteId();
            type = favorite.getFavoriteType();
        }else{
            type = "";
        }
    }
	
	/**
	 * Only albums of type "my" or "user" are refreshed, and the article's content text becomes the
	 * favorite's intro.
	 */
	public void reset(Favorite favorite){
		// Album.getType() never returns null, so the equals calls below cannot fail on it.
		String albumType = album != null ? album.getType() : null;
		if(album != null && (albumType.equals("my") || albumType.equals("user"))){
			album.setName(favorite.getName());
			album.setSinger(favorite.getSinger());
			album.setImage(favorite.getImageUrl());
			album.setIntro(favorite.getIntro());
			album.setVideoInfos(favorite.getSongs());
			album.setClickCounter(favorite.getClickCounter());
			
			contentText = favorite.getIntro();
		}
	}
	
	public void setPropertyName(String propertyName){
		this.propertyName = propertyName;
	}
	
	public String getId(){
		if(TextUtils.isEmpty(id)) id = "";
		return id;
	}
	
	public String getType(){
		if(TextUtils.isEmpty(type)) type = "";
		return type;
	}
	
	/**
	 * These three types count as articles; every other type defers comments and click count to the
	 * album.
	 */
	public boolean isArticle(){
		return "singer_interview".equals(getType())
				|| "singer_recommend_song".equals(getType())
				|| "article".equals(getType());
	}
	
	public String getTitle(){
		// Unlike most getters here, the fallback title is not stored back.
		return TextUtils.isEmpty(title) ? album.getName() : title;
	}
	
	public String getSubtitle(){
		return subtitle;
	}
	
	public String getPropertyName(){
		if(TextUtils.isEmpty(propertyName)) propertyName = album.getName();
		return propertyName;
	}

	public String getTitleImg(){
		if(TextUtils.isEmpty(titleImg)) titleImg = "";
		return titleImg;
	}
	
	/**
	 * Text made only of paragraph tags counts as empty; for example "<p></p>" is replaced by the
	 * album intro.
	 */
	public String getContentText(){
		if(contentText == null || TextUtils.isEmpty(contentText.replace("<p>", "").replace("</p>", ""))) 
			contentText = album.getIntro();
		return contentText;
	}
	
	public String[] getContentImg(){
		if(contentImg == null || contentImg.length <= 0) contentImg = album.getSubImages();
		return contentImg;
	}
	
	public String getSingerName(){
		if(TextUtils.isEmpty(singerName)) singerName = album.getSinger();
		return singerName;
	}
	
	public String getSingerTitle(){
		return singerTitle;
	}
	
	public String getSingerImg(){
		if(TextUtils.isEmpty(singerImg)) singerImg = album.getImage();
		return singerImg;
	}
	
	/**
	 * The album's link has already had the same profile-to-page rewrite applied by
	 * Album.getLink().
	 */
	public String getLink(){
		if(TextUtils.isEmpty(link)) link = album.getLink();
		else link = link.replace("fb://profile/", "fb://page/");
		return link;
	}
	
	public String getLinkText(){
		if(TextUtils.isEmpty(linkText)) linkText = album.getLinkText();
		return linkText;
	}
	
	public String getBgColor(){
		return bgColor;
	}
	
	public String getArea(){
		return area;
	}
	
	public String getEditor(){
		if(TextUtils.isEmpty(editor)) editor = album.getEditor();
		return editor;
	}
	
	public String[] getTag(){
		return tag;	
	}

    public String[] getOtherAlbumId(){
        if (otherAlbumId == null || otherAlbumId.length == 0)
            otherAlbumId = album.getOtherAlbumId();
        return otherAlbumId;
    }

	public boolean isShow(){
		return show;
	}

	public boolean isEnableComment() {
		return enableComment;
	}

    public boolean isEnableSongComment(){
        return enableSongComment;
    }

	/**
	 * The long counter is cast to int.
	 */
	public int getClickCounter() {
		return (int)(isArticle() ? clickCounter : album.getClickCounter());
	}

	public long getCreatedAt(){
		// A createdAt of 0 is treated as unset.
		return 0L == createdAt ? album.getUpdatedAt() : createdAt;
	}
	
	public Album getAlbum(){
		return album;
	}
	
	public LinkedList<Album> getOtherAlbums(){
		return otherAlbums;
	}

	// Albums go to the front, singers to the end, others before the first non-album entry
	public int addOtherAlbum(Album album){
		// Traced cases: an album already present is removed and reinserted at its old index; a new
		// "album" goes to index 0; a new "singer" keeps -1 and is appended; any other type goes
		// before the first non-album entry, or at the end if all are albums. For example [A album,
		// B album, S singer] plus a "song" gives index 2 and [A, B, song, S]. The insert index is
		// returned.
		int index = 0;

		if(otherAlbums == null) otherAlbums = new LinkedList<Album>();

		index = otherAlbums.indexOf(album);

		if(index >= 0){
			otherAlbums.remove(album);
		}else if(!"album".equals(album.getType())){
			if(!"singer".equals(album.getType())){
				int albumAmount = otherAlbums.size();
				for(index = 0; index < albumAmount; index++){
					if(!"album".equals(otherAlbums.get(index).getType())) break;
				}
			}
		}else{
			index = 0;
		}

		// Only a new "singer" reaches here with -1.
		if(-1 == index) index = otherAlbums.size();

		otherAlbums.add(index, album);

		return index;
	}

	/**
	 * Articles use their own comments and fall back to the album's when they have none; other
	 * types always use the album's list.
	 */
	public LinkedList<Comment> getComments() {
		if(isArticle()){
			if(comments == null || comments.size() == 0) comments = album.getComments();
			return comments;
		}else{
			return album.getComments();
		}
	}

	public void setComments(LinkedList<Comment> comments){
		this.comments = comments;
	}

    public String getLiveisEnd(){
        return liveisEnd;
    }

	public String getRoomId(){
		return roomId;
	}

	public String getStartTime(){
		return startTime;
	}

	public String getVid() {
		return vid;
	}

	public String getServerTime() {
		return serverTime;
	}
}
