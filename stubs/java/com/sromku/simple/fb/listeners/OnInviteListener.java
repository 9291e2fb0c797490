package com.sromku.simple.fb.listeners;

/* Stand-in for the simple-fb library's OnInviteListener (see SimpleFacebook). */

import java.util.List;

public interface OnInviteListener {

    void onComplete(List<String> invitedIds, String message);

    void onCancel();

    void onException(Throwable throwable);

    void onFail(String reason);
}
