/*
 * Stand-in for the demo library's Lib, which ships apart from the app in lib.jar and can't be had
 * here: init only keeps the application context.
 */
package com.welvatro.demo.lib;

import android.content.Context;

public class Lib {

    /** The application context, null until init. */
    public static Context appContext;

    public static void init(Context ctx) {
        appContext = ctx;
    }
}
