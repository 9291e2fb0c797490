/*
 * Holds the application Context in a static singleton for code without a view; init must run
 * before any getContext call.
 */
package com.welsavo.library.chocomedia;

import android.content.Context;

public class AppContextHolder {

    private static AppContextHolder instance;
    private Context context;

    public static Context getContext() {
        return instance.context;
    }

    /**
     * Called by ChocoVideoBaseControllerView when it is built.
     */
    static void init(Context context) {
        instance = new AppContextHolder();
        instance.context = context.getApplicationContext();
    }
}
