/*
 * Tests SystemConfig's device id and demo-mode lookups under Robolectric. The first test writes
 * the id file cm_device_id_new in the files dir. A saved id is kept, while "UNKNOWN" is replaced
 * by a new id that is also written back. The second test shows demo mode reading true by default
 * and a per-key false turning it off. After setIsDemoMode with a null key and true, the same key
 * reads true again. The system setting demo_mode = 0 then makes it false.
 */
package com.welvatro.util;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.welvatro.demo.host.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Launch.grantPermissions(app);
        // deviceId is static and shared across tests, so it is cleared before each test, as it is
        // again before the second init below.
        SystemConfig.deviceId = null;
    }

    private void saveId(String id) throws Exception {
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "cm_device_id_new"))) {
            writer.write(id);
        }
    }

    @Test
    public void savedDeviceIdIsKeptUnlessUnknown() throws Exception {
        saveId("kept-id");
        SystemConfig.init(app);
        assertEquals("kept-id", SystemConfig.deviceId);

        SystemConfig.deviceId = null;
        saveId("UNKNOWN");
        SystemConfig.init(app);
        assertNotEquals("UNKNOWN", SystemConfig.deviceId);
        // Reading the file again gives the same new id, so init also saved the replacement.
        assertEquals(SystemConfig.deviceId, SystemConfig.readDeviceIdFromFilesystem(app.getFilesDir()));
    }

    @Test
    public void demoModeSettingsTakePrecedenceInOrder() {
        assertTrue(SystemConfig.isDemoMode(app, "_receive_boot_completed"));

        SystemConfig.setIsDemoMode(app, "_receive_boot_completed", false);
        assertFalse(SystemConfig.isDemoMode(app, "_receive_boot_completed"));

        SystemConfig.setIsDemoMode(app, null, true);
        assertTrue(SystemConfig.isDemoMode(app, "_receive_boot_completed"));

        Settings.System.putInt(app.getContentResolver(), "demo_mode", 0);
        assertFalse(SystemConfig.isDemoMode(app, "_receive_boot_completed"));
    }
}
