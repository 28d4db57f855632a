package com.welvatro.demo.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.demo.DemoApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user opens it from the launcher, and prints what
 * the screen then shows. The host has granted the app's runtime permissions, as the user's Allow
 * does; with the argument "deny" it has not, and the app asks for them first.
 */
public class Launch {

    public static void main(String[] args) {
        boolean deny = args.length > 0 && args[0].equals("deny");
        Result result = JUnitCore.runClasses(deny ? WithoutPermissions.class : WithPermissions.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = GrantedApplication.class)
    public static class WithPermissions {
        @Test
        public void open() throws Exception {
            launch();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class WithoutPermissions {
        @Test
        public void open() throws Exception {
            launch();
        }
    }

    /**
     * The app as the host starts it once its runtime permissions are granted, on a device that has
     * its ANDROID_ID, as every device does.
     */
    public static class GrantedApplication extends DemoApplication {
        @Override
        public void onCreate() {
            grantPermissions(this);
            super.onCreate();
        }
    }

    /** The user's Allow in the permission dialog; the device's ANDROID_ID is set beside it. */
    public static void grantPermissions(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Follows the app's own activities; the system's permission dialog ends the walk.
        while (intent != null && intent.getComponent() != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            String name = activity.getClass().getSimpleName();
            if (activity.isFinishing()) {
                System.out.println(name + " finished");
            } else {
                System.out.println(name + " shows: " + texts(activity.getWindow().getDecorView()));
            }
            if (shadowOf(activity).getLastRequestedPermission() != null) {
                System.out.println(name + " asks for the permissions "
                        + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\" ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
