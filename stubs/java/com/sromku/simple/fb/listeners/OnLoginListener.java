package com.sromku.simple.fb.listeners;

/* Stand-in for the simple-fb library's OnLoginListener (see SimpleFacebook). */

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnLoginListener {

    void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    void onCancel();

    void onException(Throwable throwable);

    void onFail(String reason);
}
