package com.welvatro.util;

import android.content.Context;

/**
 * The app's persistent values live in the "vars" shared preferences, read by MainTab,
 * PermissionValidator and TimeSync.
 */
public class Persistence {

    public static void init(Context ctx) {
        // TimeSync reads "force_device_time" from "vars" through this context.
        TimeSync.setContext(ctx.getApplicationContext());
    }
}
