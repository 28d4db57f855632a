/*
 * Stand-in for the demo library's DemoActivity, which ships apart from the app in lib.jar and
 * can't be had here: a plain screen with the app's name and the lib version.
 */
package com.welvatro.demo.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvatro.demo.ActivityInterface;
import com.welvatro.util.SystemConfig;

public class DemoActivity implements ActivityInterface {
    protected Activity mActivity;

    @Override
    public String version() {
        return LibVersion.version;
    }

    @Override
    public void bindActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        show(SystemConfig.getApplicationName(mActivity) + "\nlib " + version());
    }

    protected void show(String text) {
        TextView view = new TextView(mActivity);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(24);
        view.setText(text);
        mActivity.setContentView(view);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onDestroy() {
        // true would make the host end the process
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }
}
