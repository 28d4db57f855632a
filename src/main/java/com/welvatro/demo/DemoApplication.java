/*
 * Sets the app up when its process starts: runs AppInit, creates a DockStatusWatcher for this
 * application, then starts DemoService.
 */
package com.welvatro.demo;

import android.app.Application;
import android.content.Intent;

import com.welvatro.demo.actions.AppInit;
import com.welvatro.util.DockStatusWatcher;

public class DemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new AppInit(this).run();
        new DockStatusWatcher(this);
        startService(new Intent(this, DemoService.class));
    }
}
