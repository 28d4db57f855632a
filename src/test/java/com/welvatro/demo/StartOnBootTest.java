/*
 * Checks the boot-completed broadcast. In demo mode with permissions, it starts the activity that
 * the start_main_intent action resolves to, MainTab. With demo mode off it starts nothing, and
 * without permissions it starts PermissionValidator.
 */
package com.welvatro.demo;

import android.app.Application;
import android.content.Intent;

import com.welvatro.demo.host.Launch;
import com.welvatro.util.SystemConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOnBootTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sends the broadcast and idles the main looper so the receiver runs. It then returns the
     * first activity start recorded, or null if there is none.
     */
    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void demoModeStartsTheMainScreen() {
        Launch.grantPermissions(app);

        Intent started = boot();

        assertEquals(app.getString(R.string.start_main_intent), started.getAction());
        // The started intent is matched by its action, so resolving it through the package manager
        // shows which activity it reaches.
        assertEquals(MainTab.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void demoModeOffStartsNothing() {
        Launch.grantPermissions(app);
        SystemConfig.setIsDemoMode(app, null, false);

        assertNull(boot());
    }

    @Test
    public void withoutPermissionsStartsTheCheck() {
        assertEquals(PermissionValidator.class.getName(), boot().getComponent().getClassName());
    }
}
