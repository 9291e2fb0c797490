package com.welsavo.library.chocomedia;

import android.content.Context;

public class AppContextHolder {

    private static AppContextHolder instance;
    private Context context;

    /**
     * instance must be set before the first call.
     */
    public static Context getContext() {
        return instance.context;
    }
}
