/*
 * The constructor sets only id and name, so followed is false and both counts are 0 unless Gson
 * fills them from a reply.
 */
package com.renlenex.app.pojo;

import java.io.Serializable;

/**
 * A member as the follow lists and the member page show it, read by Gson.
 */
public class UserProfile implements Serializable {

    private String memberId;
    private String name;
    private boolean followed;
    private int followCount;
    private int followerCount;

    public UserProfile(String memberId, String name) {
        this.memberId = memberId;
        this.name = name;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * followed is the only field with a setter; the follow counts are not changed with it.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }
}
