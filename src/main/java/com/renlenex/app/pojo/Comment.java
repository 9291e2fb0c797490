/*
 * Serializable comment model filled by Gson, with replies nested as further Comments under
 * "replys" and an optional video under "video". The reply list getter never returns null, and a
 * video without a vid is treated as absent and cleared from the object.
 */
package com.renlenex.app.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Comment implements Serializable {
	@SerializedName("_id")
	private String id;
	private String content, username, parentId, type, memberId, hide;
	@SerializedName("replys")
	private LinkedList<Comment> replyComment; 
	private long createdAt;
	@SerializedName("video")
	private VideoInfo videoInfo;
	
	public Comment(){}
	
	/**
	 * Builds a local comment holding only its text and author; the other fields stay unset.
	 */
	public Comment(String content, String username){
		this.content = content;
		this.username = username;
	}
	
	public void setVideoInfo(VideoInfo videoInfo){
		this.videoInfo = videoInfo;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getType() {
		return type;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getContent() {
		return content;
	}

	public String getUsername() {
		return username;
	}

	public LinkedList<Comment> getReplyComment() {
		if(replyComment == null) replyComment = new LinkedList<Comment>();
		return replyComment;
	}

	public String getHide() {
		return hide;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * A video whose vid is empty is dropped for good, so later calls also return null.
	 */
	public VideoInfo getVideoInfo() {
		if(videoInfo != null && TextUtils.isEmpty(videoInfo.getVid())) videoInfo = null;
		return videoInfo;
	}
}
