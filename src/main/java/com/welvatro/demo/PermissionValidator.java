/*
 * Activity that asks the user for fine location, phone state and external storage write
 * permissions, then relaunches the app. onCreate acquires a wake lock that turns the screen on,
 * dismisses the keyguard, sets an empty layout, and stores the activity and application context in
 * static fields that the static helpers and dialogs read. onStart reads the
 * permission_request_displayed flag from the "vars" preferences: if it is unset, it requests
 * whatever is missing; otherwise it finishes. The permission result either schedules a relaunch
 * through AlarmManager and exits the process, or shows a dialog that clears the flag and finishes.
 * MainTab uses the static checkAppPermissions(Context) to decide whether to start this screen.
 */
package com.welvatro.demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welvatro.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionValidator extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private final static String LOG_ID = "PermissionValidator";
    private AlertDialog mDenialDialog;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, so results for any
     * other request code are ignored.
     */
    private final static int REQUEST_PERMISSIONS = 6669;
    private static Context aContext;
    /**
     * Holds the activity set in onCreate; checkAppPermissions(Context, Activity) and showMessageOK
     * read it, so they rely on some instance's onCreate having run.
     */
    private static Context mContext;


    private int _wakelockCount;

    private PowerManager.WakeLock     _wakelock;
    private Activity _activity = this;
    /**
     * Static copy of the stored flag; refreshed in onStart and set true just before a request is
     * made.
     */
    private static boolean permRequested;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(LOG_ID, "onCreate():");
        try
        {
            PowerManager powerManager = (PowerManager) _activity.getSystemService(Context.POWER_SERVICE);
            // Only the first onCreate of an instance creates and acquires the lock; a failure is
            // printed, and the window setup below still runs.
            if(_wakelock == null)
            {
                // FULL_WAKE_LOCK keeps the screen and keyboard lit, and ACQUIRE_CAUSES_WAKEUP
                // turns the screen on at acquire time.
                int WAKE_LOCK_FLAGS = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
                _wakelock = powerManager.newWakeLock(WAKE_LOCK_FLAGS, "Demo wakelock");
                _wakelock.acquire();
                _wakelockCount++;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Lets this window show over a non-secure keyguard.
            _activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );

            LinearLayout mainLayout = new LinearLayout(_activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            _activity.setContentView(mainLayout, layoutParams);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Later static uses of mContext point at the most recently created instance.
        mContext = _activity;

        aContext = _activity.getApplicationContext();

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i(LOG_ID, "onStart()");

        SharedPreferences settings = mContext.getSharedPreferences("vars", Context.MODE_PRIVATE);
        // A true flag means a request was already made and not yet cleared by a result dialog, a
        // successful result or a failed check, so the screen finishes instead of asking again.
        permRequested = settings.getBoolean("permission_request_displayed", false);
        Log.i(LOG_ID, "permRequested = " + permRequested);
        if(!permRequested) {
            checkAppPermissions(mContext, _activity);
        }else{
            finishAndRemoveTask();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_ID, "onPause():");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(LOG_ID, "onStop():");
        // Leaving the foreground removes the whole task, and the resulting onDestroy then exits
        // the process.
        finishAndRemoveTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(LOG_ID, "onDestroy():");
        // Ends the entire app process, not just this screen.
        System.exit(0);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.i(LOG_ID, "onRequestPermissionsResult():");

        if( requestCode == REQUEST_PERMISSIONS ){
            // An empty results array means the request was interrupted. The non-cancellable
            // dialog's OK clears the flag so the next start asks again, then finishes the task.
            if (grantResults.length <= 0) {
                Log.i(LOG_ID, "Permission grant results array empty - user cancelled us.");
                try {
                    {
                        Log.i(LOG_ID, "Show permission denied dialog");
                        showMessageOK("Store demo won't work without all requested permissions. Please try again.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        SharedPreferences settings = mContext.getSharedPreferences("vars", Context.MODE_PRIVATE);
                                        try {
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putBoolean("permission_request_displayed", false);
                                            editor.commit();
                                        }
                                        catch (Exception e) {

                                        }

                                        _activity.finishAndRemoveTask();

                                    }
                                });

                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }else{

                int i = 0;
                int numGranted = 0;
                // Counts grants; i serves only as the index in the log lines.
                for(int value : grantResults){

                    if(value == PackageManager.PERMISSION_GRANTED) {
                        Log.i(LOG_ID,
                                "Permission granted - " + i);
                        numGranted = numGranted + 1;
                    } else if(value == PackageManager.PERMISSION_DENIED) {
                        Log.i(LOG_ID, "Permission denied - " + i);
                    }

                    i++;

                }

                // Only permissions still missing are requested, so a request for fewer than three
                // falls to the else branch even when every one is granted. Example: with location
                // already granted, two are requested, two grants give numGranted 2, the recheck
                // returns true, and restart runs with 5000 ms.
                if(numGranted == 3){
                    Log.i(LOG_ID,
                            "All perms cleared - we are in good shape.");

                    SharedPreferences settings = mContext.getSharedPreferences("vars", Context.MODE_PRIVATE);
                    try {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("permission_request_displayed", false);
                        editor.commit();
                    }
                    catch (Exception e) {

                    }

                    // Relaunches after 500 ms; restart exits the process, so nothing after it
                    // runs.
                    restart(mContext, 500);

                }else{

                    try {
                        Log.i(LOG_ID, "Show permission denied dialog");

                        // A fresh check counts permissions granted earlier or not declared in the
                        // manifest, which the grant count here cannot see.
                        if(!checkAppPermissions(mContext)){
                            showMessageOK("Store demo won't work without all requested permissions. Please try again.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            SharedPreferences settings = mContext.getSharedPreferences("vars", Context.MODE_PRIVATE);
                                            try {
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putBoolean("permission_request_displayed", false);
                                                editor.commit();
                                            }
                                            catch (Exception e) {

                                            }

                                            _activity.finishAndRemoveTask();

                                        }
                                    });
                        }else{
                            Log.i(LOG_ID,
                                    "Permissions got granted piecemeal - we're good.");
                            restart(mContext, 5000);

                        }


                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        }

    }

    /**
     * Collects the three permissions not yet granted, stores the displayed flag as true, and
     * requests that list against activity; the answer arrives in onRequestPermissionsResult under
     * REQUEST_PERMISSIONS. The flag is written even when nothing is missing, and then no request
     * is made and no result arrives.
     */
    public static void checkAppPermissions( Context context, Activity activity )
    {
        final int ACCESS_LOC = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        final int PH_STATE = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        final int WRITE_EXTERNAL = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> perms_list = new ArrayList<String>();

        if(ACCESS_LOC != PackageManager.PERMISSION_GRANTED) {

            Log.i(LOG_ID, "Need access to ACCESS_FINE_LOCATION. Adding to request list.");
            perms_list.add(Manifest.permission.ACCESS_FINE_LOCATION);

        }

        if(PH_STATE != PackageManager.PERMISSION_GRANTED) {

            Log.i(LOG_ID, "Need access to READ_PHONE_STATE. Adding to request list.");
            perms_list.add(Manifest.permission.READ_PHONE_STATE);

        }

        if(WRITE_EXTERNAL != PackageManager.PERMISSION_GRANTED) {

            Log.i(LOG_ID, "Need access to WRITE_EXTERNAL_STORAGE. Adding to request list.");
            perms_list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }

        // Reads preferences through the static mContext, not the context argument.
        SharedPreferences settings = mContext.getSharedPreferences("vars", Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("permission_request_displayed", true);
            editor.commit();
        }
        catch (Exception e) {

        }

        if(!perms_list.isEmpty()){

            // Given an array of the exact size, toArray fills and returns that same array.
            String[] perms = perms_list.toArray(new String[perms_list.size()]);

            try
            {
                Log.i(LOG_ID, "Attempting to request access to permissions");
                permRequested = true;
                ActivityCompat.requestPermissions(activity, perms, REQUEST_PERMISSIONS);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Non-cancellable, so only the OK button and its listener can dismiss it; built on mContext,
     * the activity, since a dialog needs an activity window.
     */
    private static void showMessageOK(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(mContext).setTitle("Store Demo")
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Schedules the app's own launch intent delay milliseconds from now on the wall clock, then
     * exits with status 2, so the launch starts a new process.
     */
    public void restart(Context context, int delay)
    {
        // A zero delay becomes 1 ms; negative values pass through unchanged.
        if (delay == 0){
            delay = 1;
        }
        Log.e("", "restarting app");
        Intent restartIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getActivity(
                context, 0,
                restartIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms do not wake a sleeping device, so the launch can wait until it is awake.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);
        System.exit(2);
    }

    /**
     * Returns true when each of the three permissions is either granted or not requested in the
     * manifest; on false it also clears the displayed flag so the next PermissionValidator start
     * will ask.
     */
    public static boolean checkAppPermissions(Context context) {

        int ACCESS_LOC = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int PH_STATE = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        int WRITE_EXTERNAL = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String appPackageName = context.getApplicationContext().getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package info or its requested list is unavailable, the raw grant checks decide
        // alone.
        if (packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;

            if (permissions != null && permissions.length > 0) {
                boolean PGS_ACCESS_FINE_LOCATION = false;
                boolean PGS_PH_STATE = false;
                boolean PGS_WRITE_EXTERNAL = false;

                for (String info : permissions) {

                    if(TextUtils.equals(info, Manifest.permission.ACCESS_FINE_LOCATION)){
                        PGS_ACCESS_FINE_LOCATION = true;
                    }

                    if(TextUtils.equals(info, Manifest.permission.READ_PHONE_STATE)){
                        PGS_PH_STATE = true;
                    }

                    if(TextUtils.equals(info, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        PGS_WRITE_EXTERNAL = true;
                    }
                }

                // Permissions not declared in the manifest are treated as granted
                if(!PGS_ACCESS_FINE_LOCATION){
                    ACCESS_LOC = PackageManager.PERMISSION_GRANTED;
                }
                if(!PGS_PH_STATE){
                    PH_STATE = PackageManager.PERMISSION_GRANTED;
                }
                if(!PGS_WRITE_EXTERNAL){
                    WRITE_EXTERNAL = PackageManager.PERMISSION_GRANTED;
                }
            }
        }

        // Example: with location undeclared and phone state denied, ACCESS_LOC is forced to
        // granted but PH_STATE is not, so this returns false.
        if(ACCESS_LOC != PackageManager.PERMISSION_GRANTED || PH_STATE != PackageManager.PERMISSION_GRANTED || WRITE_EXTERNAL != PackageManager.PERMISSION_GRANTED) {

            Log.i(LOG_ID, "Permissions haven't been granted - we need to ask");

            SharedPreferences settings = context.getSharedPreferences("vars", Context.MODE_PRIVATE);
            try {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("permission_request_displayed", false);
                editor.commit();
            }
            catch (Exception e) {

            }

            return false;

        }

        Log.i(LOG_ID, "We have our permissions already. Move along.");

        return true;

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because MainTab passes an application context, which has no
     * task to start into.
     */
    public static void startPermissionsCheck(Context context) {

        Intent intent = new Intent(context, PermissionValidator.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Binder whose getActivity returns the enclosing activity instance.
     */
    public class LocalBinder extends Binder {
        PermissionValidator getActivity() {
            return PermissionValidator.this;
        }
    }

}
