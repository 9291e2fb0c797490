/*
 * Implements a member on top of the SimpleFacebook library. init configures the library with the
 * app id, namespace and permissions, and must run before login or any other call. login either
 * reuses a live session or opens a new one; in both cases getProfile builds MemberData once,
 * caches it and reports it through onMemberLogin. Only a fresh login also posts the user's data to
 * the backend on a background thread. The hosting activity must pass its results to
 * onActivityResult so the library can finish the login flow.
 */
package com.renlenex.app.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlenex.app.R;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.MemberData;
import com.renlenex.app.utils.DeviceInfo;
import com.renlenex.app.utils.HttpHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class FacebookMember extends BaseMember {

    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    final String TAG = getClass().getSimpleName();

    @Override
    public void init(Context context) {
        super.init(context);
        initFacebook();
    }

    private void initFacebook() {
        Permission[] permissions = new Permission[] {
                Permission.PUBLISH_ACTION,
                Permission.EMAIL,
                Permission.USER_BIRTHDAY,
                Permission.PUBLISH_ACTION,
                Permission.USER_FRIENDS
        };
        // App id and namespace come from string resources, so the context from init is needed
        // here.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(context.getResources().getString(R.string.facebook_app_id))
                .setNamespace(context.getResources().getString(R.string.facebook_name_space))
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }

    @Override
    public void login() {
        // An existing session skips the login flow and passes false, so the profile is reported
        // but not uploaded again.
        if (SimpleFacebook.getInstance().isLogin()) {
            getProfile(false);
        } else {
            SimpleFacebook.getInstance().login(new OnLoginListener() {
                @Override
                public void onLogin(String accessToken, List<Permission> acceptedPermissions,
                        List<Permission> declinedPermissions) {
                    // Passing true makes a new login upload the user's data once the profile
                    // arrives.
                    getProfile(true);
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "FB login cancel");
                }

                @Override
                public void onException(Throwable throwable) {
                    throwable.printStackTrace();
                    Log.e(TAG, "FB login exception");
                }

                @Override
                public void onFail(String reason) {
                    Log.e(TAG, reason);
                }
            });
        }
    }

    @Override
    public void logout() {
        // Only a successful onLogout clears the member; on failure or exception the cached data
        // and listener state stay as they were.
        SimpleFacebook.getInstance().logout(new OnLogoutListener() {
            public void onThinking() {
            }

            @Override
            public void onLogout() {
                onMemberLogout();
            }

            public void onFail(String reason) {

            }

            public void onException(Throwable throwable) {

            }
        });
    }

    @Override
    public void invite() {
        SimpleFacebook.getInstance().invite(context.getString(R.string.facebook_invitation_message),
                new OnInviteListener() {
                    @Override
                    public void onFail(String reason) {

                    }

                    @Override
                    public void onException(Throwable throwable) {

                    }

                    @Override
                    public void onComplete(List<String> requestIds, String title) {
                        // A success toast is the only feedback; failures and cancels are silently
                        // dropped.
                        Toast.makeText(context,
                                context.getString(R.string.invite_toast_successful),
                                Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                context.getString(R.string.facebook_invitation_message));
    }

    @Override
    public boolean isLogin(){
        return SimpleFacebook.getInstance().isLogin();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Exceptions from the library are logged and swallowed, so a bad result can't crash the
        // calling activity.
        try {
            SimpleFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "SimpleFacebook onActivityResult() fail");
        }
    }

    final void getProfile(final boolean onLogin) {
        // Cached data skips the network request and is reported again through onMemberLogin.
        if (mMemberData == null) {
            PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
            // The same 300 by 300 square attributes are applied to both the profile picture and
            // the cover.
            pictureAttributes.setHeight(300);
            pictureAttributes.setWidth(300);
            pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);

            Profile.Properties properties = new Profile.Properties.Builder()
                    .add(Profile.Properties.ID)
                    .add(Profile.Properties.NAME)
                    .add(Profile.Properties.GENDER)
                    .add(Profile.Properties.BIRTHDAY)
                    .add(Profile.Properties.EMAIL)
                    .add(Profile.Properties.PICTURE, pictureAttributes)
                    .add(Profile.Properties.COVER, pictureAttributes)
                    .build();

            SimpleFacebook.getInstance().getProfile(properties, new OnProfileListener() {
                @Override
                public void onFail(String reason) {
                    Log.e(TAG, "SimpleFacebook get profile fail");
                }

                @Override
                public void onThinking() {
                    Log.e(TAG, "SimpleFacebook get profile onThinking()");
                }

                @Override
                public void onException(Throwable throwable) {
                    throwable.printStackTrace();
                    Log.e(TAG, "SimpleFacebook get profile exception");
                }

                @Override
                public void onComplete(Profile profile) {
                    // Save profile data
                    if (profile != null) {
                        mMemberData = new MemberData();
                        mMemberData.setId(profile.getId())
                                .setName(profile.getName())
                                .setGender(profile.getGender())
                                .setBirthday(profile.getBirthday())
                                .setEmail(profile.getEmail())
                                .setPicture(profile.getPicture())
                                .setCoverSource(profile.getCover() == null ? null : profile
                                        .getCover().getSource());

                        // Stores the access token of the current session together with the profile
                        // fields.
                        mMemberData.setToken(SimpleFacebook.getInstance().getToken());
                    }
                    onMemberLogin(mMemberData);
                    if (onLogin) {
                        uploadUserData();
                    }
                }
            });
        } else {
            onMemberLogin(mMemberData);
        }
    }

    @Override
    public void uploadUserData() {
        // Runs later on a background thread and reads mMemberData when it runs, so a logout before
        // then makes it skip the upload.
        ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
            @Override
            public void run() {
                if(mMemberData != null){
                    JSONObject userInfo = new JSONObject();
                    // Without an id no request is sent at all.
                    if (!TextUtils.isEmpty(mMemberData.getId())) {
                        try {
                            userInfo.put("facebook_id", mMemberData.getId());
                            userInfo.put("name", mMemberData.getName());
                            userInfo.put("type", "fb");
                            // Only the exact string "male" maps to "1"; "female", null or any
                            // other value gives "0".
                            userInfo.put("gender", "male".equals(mMemberData.getGender()) ? "1" : "0");
                            userInfo.put("device_id", DeviceInfo.getDeviceId(context));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // POSTs the JSON body to the backend's post_info action, with null passed
                        // as the third argument.
                        HttpHelper.startJSONConnection("http://service.example/rest/api.php?action=post_info", userInfo, null,
                                "POST");
                    }
                }
            }
        });

    }

    /**
     * Delegates straight to the library, so it only works after init has configured it.
     */
    public static void getFriends(OnFriendsListener listener) {
        SimpleFacebook.getInstance().getFriends(listener);
    }

    public static String getUserImageUrl(String user_id) {
        // Builds a public profile-picture URL on the Facebook graph host for the given id, asking
        // for the large size.
        return "http://graph.facebook.com/" + user_id + "/picture?type=large";
    }
}
