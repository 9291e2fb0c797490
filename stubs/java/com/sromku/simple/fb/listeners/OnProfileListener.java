package com.sromku.simple.fb.listeners;

/* Stand-in for the simple-fb library's OnProfileListener (see SimpleFacebook). */

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {

    void onComplete(Profile profile);

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
