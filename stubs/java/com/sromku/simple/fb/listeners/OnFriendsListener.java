package com.sromku.simple.fb.listeners;

/*
 * Stand-in for the simple-fb library's OnFriendsListener (see SimpleFacebook). Callers override
 * only onComplete, so a failure is ignored unless onFail is overridden too.
 */

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public abstract class OnFriendsListener {

    public abstract void onComplete(List<Profile> friends);

    public void onFail(String reason) {
    }
}
