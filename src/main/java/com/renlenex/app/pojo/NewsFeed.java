package com.renlenex.app.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Feed entry filled by Gson. The JSON keys albumId and image map to id and imageUrl. Keys missing
 * from the JSON leave null, 0 or false.
 */
public class NewsFeed {
    //albumId	String	news id
    //name	String	news name
    //intro	String	news description
    //image	String	news image url
    //owner	String	user id
    //ownername	String	user name
    //clickCounter	long	Click count
    //likeCounter	long	Like count
    //collectCounter	long	Collection count

    //commentCount	long	Comment count
    //songCount	int	Song numbers

    @SerializedName("albumId")
    private String id;
    private String name;
    private String intro;
    @SerializedName("image")
    private String imageUrl;
    private String owner;
    private String ownername;
    private boolean show;
    private long clickCounter;
    private long likeCounter;
    private long collectCounter;

    private long createdAt;
    private long updatedAt;
    private long commentCount;
    private int songCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnername() {
        return ownername;
    }

    public boolean isShow() {
        return show;
    }

    public long getClickCounter() {
        return clickCounter;
    }

    public long getLikeCounter() {
        return likeCounter;
    }

    public long getCollectCounter() {
        return collectCounter;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getSongCount() {
        return songCount;
    }
}
