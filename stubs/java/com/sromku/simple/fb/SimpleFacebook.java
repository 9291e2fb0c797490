package com.sromku.simple.fb;

/*
 * Stand-in for the simple-fb library's SimpleFacebook (a Facebook sign-in service, not served and
 * not rebuilt). login() signs in the member that a settings file describes: by default
 * stubs/facebook/profile.properties under the working directory, or the file that the system
 * property "simplefb.profile" names. logout() clears the session. The profile, token, friends,
 * invites and posts all answer from that file; nothing is sent anywhere.
 */

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SimpleFacebook {

    public static final String PROFILE_PROPERTY = "simplefb.profile";

    private static final SimpleFacebook instance = new SimpleFacebook();
    private static SimpleFacebookConfiguration configuration;

    /** The signed-in member's settings, or null when nobody is signed in. */
    private Properties session;
    /** Posts published in this session. */
    private int posts;

    public static SimpleFacebook initialize(Activity activity) {
        return instance;
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    public boolean isLogin() {
        return session != null;
    }

    public void login(OnLoginListener listener) {
        File file = new File(System.getProperty(PROFILE_PROPERTY, "stubs/facebook/profile.properties"));
        Properties member = new Properties();
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                member.load(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            listener.onFail("No member profile at " + file.getPath());
            return;
        }
        session = member;
        posts = 0;
        List<Permission> accepted = configuration == null ? new ArrayList<Permission>()
                : Arrays.asList(configuration.permissions);
        listener.onLogin(getToken(), accepted, new ArrayList<Permission>());
    }

    public void logout(OnLogoutListener listener) {
        session = null;
        listener.onLogout();
    }

    public String getToken() {
        return session == null ? null : session.getProperty("token");
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        if (session == null) {
            listener.onFail("Not logged in");
        } else {
            listener.onComplete(new Profile(session, properties));
        }
    }

    public void getFriends(OnFriendsListener listener) {
        if (session == null) {
            listener.onFail("Not logged in");
        } else {
            listener.onComplete(friends());
        }
    }

    /** Every friend in the file counts as invited. */
    public void invite(String message, OnInviteListener listener, String data) {
        if (session == null) {
            listener.onFail("Not logged in");
            return;
        }
        List<String> invited = new ArrayList<String>();
        for (Profile friend : friends()) {
            invited.add(friend.getId());
        }
        listener.onComplete(invited, message);
    }

    /** Nothing is sent; the post is logged and gets the member's id and its number in this session. */
    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        if (session == null) {
            listener.onFail("Not logged in");
        } else {
            android.util.Log.i("SimpleFacebook", "post by " + session.getProperty("id") + ": " + feed);
            listener.onComplete(session.getProperty("id") + "_" + (++posts));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The "friends" setting lists id:name pairs separated by commas. */
    private List<Profile> friends() {
        List<Profile> friends = new ArrayList<Profile>();
        for (String entry : session.getProperty("friends", "").split(",")) {
            String[] idName = entry.trim().split(":", 2);
            if (idName[0].length() > 0) {
                Map<String, String> values = new HashMap<String, String>();
                values.put(Profile.Properties.ID, idName[0]);
                values.put(Profile.Properties.NAME, idName.length > 1 ? idName[1] : "");
                friends.add(new Profile(values, null));
            }
        }
        return friends;
    }
}
