/*
 * Exercises MainTab under Robolectric. With permissions granted, it hosts a DemoActivity whose
 * mLibState follows the lifecycle from 3 down to 0; without them, it hands over to
 * PermissionValidator and finishes. The settings open action starts SettingsLoginActivity once per
 * intent. It is skipped when the vars preference experience_switch_from_settings is 1, which the
 * activity then advances to 2.
 */
package com.welvatro.demo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.demo.host.Launch;
import com.welvatro.demo.lib.DemoActivity;
import com.welvatro.demo.settings.SettingsLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    /**
     * The intent action that MainTab answers by opening the settings login.
     */
    private static final String SETTINGS_OPEN_ACTION = "com.smithmicro.viewspot.settings.OPEN";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void drivesTheDemoActivityThroughItsLifecycle() {
        // Permissions are granted before setup; without this, the activity goes to
        // PermissionValidator, as the second test shows.
        Launch.grantPermissions(app);
        ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
        MainTab main = controller.get();

        assertTrue(main._a instanceof DemoActivity);
        assertEquals(3, main.mLibState);
        // The first child of the content view is expected to be a TextView whose text includes the
        // library's version string.
        TextView shown = (TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains(main._a.version()));
        controller.pause();
        assertEquals(2, main.mLibState);
        controller.stop();
        assertEquals(1, main.mLibState);
        controller.destroy();
        assertEquals(0, main.mLibState);
    }

    @Test
    public void withoutPermissionsStartsTheCheckAndFinishes() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();

        assertTrue(main.isFinishing());
        assertEquals(PermissionValidator.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenActionOpensTheLoginOnce() {
        Launch.grantPermissions(app);
        ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class,
                new Intent(SETTINGS_OPEN_ACTION)).setup();

        assertEquals(SettingsLoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming with the same intent must not start the login a second time.
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsOpenActionIsSkippedAfterAnExperienceSwitch() {
        Launch.grantPermissions(app);
        // commit writes synchronously, so the value is in place before the activity is built.
        app.getSharedPreferences("vars", Context.MODE_PRIVATE).edit()
                .putInt("experience_switch_from_settings", 1).commit();

        Robolectric.buildActivity(MainTab.class, new Intent(SETTINGS_OPEN_ACTION)).setup();

        assertNull(shadowOf(app).getNextStartedActivity());
        // The skip consumes the flag: 1 becomes 2.
        assertEquals(2, app.getSharedPreferences("vars", Context.MODE_PRIVATE)
                .getInt("experience_switch_from_settings", 0));
    }
}
