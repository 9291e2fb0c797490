/*
 * Adds member login and logout handling to the player screen. During view setup it registers with
 * MemberManager and calls login() again if a member is already logged in. On login it looks for a
 * cached "hash" in a preferences file named after the member id. If there is none, it asks
 * ChocoRegister for one, stores it and fetches the online favorites, and posts the member data as
 * JSON on a background thread. On logout the cached hash is blanked and the local favorites stored
 * under "my" are deleted.
 */
package com.renlenex.app.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.OnChocoActionCompleteListener;
import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.member.BaseMember.OnMemberStatusChangeListener;
import com.renlenex.app.pojo.MemberData;
import com.renlenex.app.utils.HttpHelper;
import com.renlenex.app.utils.http.push.ChocoRegister;
import com.sromku.simple.fb.SimpleFacebook;

import org.json.JSONObject;

public abstract class MemberActivity extends PlayerActivity implements OnMemberStatusChangeListener {

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        SimpleFacebook.initialize(this);
        MemberManager.getInstance().addOnMemberStatusChangeListener(this);
        // The listener is registered before this call, so any status change that login() produces
        // can reach onMemberLogin.
        checkAndLogin();
    }

    private void checkAndLogin() {
        // login() is called only when a member is already logged in; otherwise nothing happens
        // here.
        if (MemberManager.getInstance().isLogin()) { // already login
            MemberManager.getInstance().login();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the manager from calling back into a
        // destroyed activity.
        MemberManager.getInstance().removeOnMemberStatusChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onMemberLogin(final MemberData data) {
        setActionBarIcon(data.getPicture());

        ChocoRegister register = new ChocoRegister(this);
        // The preferences file is named by member id, so each member keeps a separate cached hash.
        SharedPreferences sp = getSharedPreferences(data.getId(), MODE_PRIVATE);
        String hash = sp.getString("hash", null);
        // The empty check covers both a hash that was never set (null) and one blanked by
        // onMemberLogout (""), so either case registers again.
        if (TextUtils.isEmpty(hash)) {
            register.setOnChocoActionCompleteListener(new OnChocoActionCompleteListener() {

                @Override
                public void onChocoActionComplete(String chocoHash) {
                    if (!TextUtils.isEmpty(chocoHash)) {
                        MemberManager.getInstance().getMemberData().setChocoHash(chocoHash);
                        // The file is looked up again from the manager's current member id rather
                        // than from the captured data.
                        SharedPreferences sp = getSharedPreferences(MemberManager.getInstance().getMemberData().getId(), MODE_PRIVATE);
                        sp.edit().putString("hash", chocoHash).commit();

                        // Favorites are fetched only once a non-empty hash is stored; an empty
                        // result leaves nothing cached, so the next login registers again.
                        FavoriteOnlineManager.getInstance().getFavoriteList();
                    }
                }
            });
            register.sendRegister(data);

            // The profile upload runs only on the no-hash path and off the main thread.
            ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
                @Override
                public void run() {
                    String authorization = MemberManager.getInstance().getAuthorization();
                    Gson gson = new Gson();
                    String json;
                    JSONObject obj = null;
                    try {
                        // Gson serialises MemberData to a string, which is re-parsed as a
                        // JSONObject for HttpHelper; if either step throws, obj stays null.
                        json = gson.toJson(data);
                        obj = new JSONObject(json);
                    } catch (Exception e) {
                    }
                    HttpHelper.startJSONConnection(
                            "https://api.musicapp.example/api/v2/userProfile",
                            obj,
                            authorization,
                            "POST"
                    );
                }
            });
        } else {
            // A cached hash is reused without registering or posting the profile.
            MemberManager.getInstance().getMemberData().setChocoHash(hash);
        }
    }

    @Override
    public void onMemberLogout(MemberData data) {
        // The preferences file needs a name, so a null member or id skips the reset.
        if (data != null && data.getId() != null) {
            SharedPreferences sp = getSharedPreferences(data.getId(), MODE_PRIVATE);
            // An empty string is written instead of removing the key; onMemberLogin's isEmpty
            // check treats both the same.
            sp.edit().putString("hash", "").commit();
        }
        setActionBarIcon("");
        FavoriteDataBase fdb = new FavoriteDataBase(this);
        fdb.deleteData("my");
    }
}
