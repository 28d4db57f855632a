package com.welvatro.demo;

import android.app.Service;

/**
 * The app's background service: the demo library's service, started with the app.
 */
public class DemoService extends ServiceShell {

    public DemoService() {
        super("DemoService", "demoServiceClass", "com.welvatro.demo.lib.DemoServiceImpl", Service.START_NOT_STICKY);
    }
}
