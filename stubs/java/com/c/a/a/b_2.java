package com.c.a.a;

/*
 * Stand-in for an SDK that cannot be identified: the app only calls it by this scrambled name, as
 * the last step of RenlenexApplication.onCreate, and nothing else tells what it is. It does
 * nothing.
 */

import android.app.Application;

public class b_2 {

    public static void a(Application application) {
    }
}
