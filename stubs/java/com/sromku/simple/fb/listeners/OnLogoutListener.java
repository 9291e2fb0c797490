package com.sromku.simple.fb.listeners;

/* Stand-in for the simple-fb library's OnLogoutListener (see SimpleFacebook). */
public interface OnLogoutListener {

    void onLogout();
}
