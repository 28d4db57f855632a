package com.welvatro.demo;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * A service of the demo library, hosted by a ServiceShell, which forwards its lifecycle to it.
 */
public interface ServiceInterface {

    void bindService(Service service);

    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();

    IBinder onBind(Intent intent);

    boolean onUnbind(Intent intent);

    void onRebind(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();
}
