package com.sromku.simple.fb;

/*
 * Stand-in for the simple-fb library's Permission (see SimpleFacebook): the permissions the app
 * asks for.
 */
public enum Permission {
    PUBLISH_ACTION, EMAIL, USER_BIRTHDAY, USER_FRIENDS
}
