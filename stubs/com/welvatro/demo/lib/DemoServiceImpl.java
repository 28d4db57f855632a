/*
 * Stand-in for the demo library's service, which ships apart from the app in lib.jar and can't be
 * had here: it logs what its DemoService host forwards and keeps running.
 */
package com.welvatro.demo.lib;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.welvatro.demo.ServiceInterface;

public class DemoServiceImpl implements ServiceInterface {
    private static final String LOG_ID = "DemoServiceImpl";

    @Override
    public void bindService(Service service) {
        Log.i(LOG_ID, "bound to " + service);
    }

    @Override
    public void onCreate() {
        Log.i(LOG_ID, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_ID, "onStartCommand " + intent);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_ID, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
