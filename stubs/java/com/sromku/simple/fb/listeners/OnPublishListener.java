package com.sromku.simple.fb.listeners;

/*
 * Stand-in for the simple-fb library's OnPublishListener (see SimpleFacebook). Callers override
 * only onComplete, so a failure is ignored unless onFail is overridden too.
 */
public abstract class OnPublishListener {

    public abstract void onComplete(String postId);

    public void onFail(String reason) {
    }
}
