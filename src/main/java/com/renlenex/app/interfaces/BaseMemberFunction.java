/*
 * Declares member account operations: member data, login state, login, logout, invite, and
 * forwarding activity results.
 */
package com.renlenex.app.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.renlenex.app.pojo.MemberData;

public interface BaseMemberFunction {
    public MemberData getMemberData();

    public boolean isLogin();

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public void login();

    public void logout();

    public void invite();
}
