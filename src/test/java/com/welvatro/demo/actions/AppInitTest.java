/*
 * Tests AppInit against a context whose assets come from a zip built in setUp: lib.jar holding one
 * native-library entry, plus an empty demo.json. With permissions, a run extracts both files and
 * stores the device id. It also sets the package version code and Lib.appContext, and records the
 * install time once. An extraction recorded for an older version code is removed and redone.
 * Without permissions, a run changes none of these.
 */
package com.welvatro.demo.actions;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.welvatro.demo.host.Launch;
import com.welvatro.demo.lib.Lib;
import com.welvatro.util.SystemConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppInitTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;
    /** The app as installed with lib.jar (holding a native lib) and a json file among its assets. */
    private Context shipped;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These statics are cleared so each test sees only what its own AppInit sets.
        SystemConfig.deviceId = null;
        Lib.appContext = null;

        ByteArrayOutputStream libJar = new ByteArrayOutputStream();
        ZipOutputStream lib = new ZipOutputStream(libJar);
        // The entry follows the armeabi-v7a native-lib layout. Extraction is expected to drop the
        // folders and place it as canned-lib/libdemo.so.
        lib.putNextEntry(new ZipEntry("lib/armeabi-v7a/libdemo.so"));
        lib.close();
        File apk = temp.newFile("assets.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/lib.jar"));
        zip.write(libJar.toByteArray());
        zip.putNextEntry(new ZipEntry("assets/demo.json"));
        zip.close();
        // An AssetManager over the zip, so entries under assets/ are served as this context's
        // assets.
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        shipped = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    /**
     * The app_meta preferences, where AppInit keeps its install time and its extraction markers.
     */
    private SharedPreferences meta() {
        return app.getSharedPreferences("app_meta", Context.MODE_PRIVATE);
    }

    @Test
    public void startWithPermissionsExtractsInitsAndRecordsInstallOnce() {
        Launch.grantPermissions(app);

        AppInit first = new AppInit(shipped);
        first.run();

        assertTrue(new File(app.getFilesDir(), "demo.json").exists());
        assertTrue(new File(app.getFilesDir(), "canned-lib/libdemo.so").exists());
        assertEquals(SystemConfig.deviceId, SystemConfig.readDeviceIdFromFilesystem(app.getFilesDir()));
        assertEquals(4007005, SystemConfig.packageVersionCode);
        assertSame(shipped, Lib.appContext);
        assertTrue(first._initialInstall);
        long installed = meta().getLong("tstamp_install", 0);
        assertNotEquals(0, installed);

        AppInit second = new AppInit(shipped);
        second.run();
        // A second run sees the existing install and leaves tstamp_install unchanged.
        assertFalse(second._initialInstall);
        assertEquals(installed, meta().getLong("tstamp_install", 0));
    }

    @Test
    public void extractionForAnOlderVersionIsRedone() throws Exception {
        Launch.grantPermissions(app);
        File stale = new File(app.getFilesDir(), "canned-lib/libold.so");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // The markers claim extraction was done for version code 4007004, one below the expected
        // 4007005, so the run must clear canned-lib and extract again.
        meta().edit().putBoolean("zipsExpanded2", true).putInt("zipsExpandedForVC", 4007004).commit();

        new AppInit(shipped).run();

        assertFalse(stale.exists());
        assertTrue(new File(app.getFilesDir(), "canned-lib/libdemo.so").exists());
        assertEquals(4007005, meta().getInt("zipsExpandedForVC", 0));
    }

    @Test
    public void startWithoutPermissionsDoesNothing() {
        new AppInit(shipped).run();

        assertFalse(new File(app.getFilesDir(), "lib.jar").exists());
        assertNull(SystemConfig.deviceId);
        assertNull(Lib.appContext);
        assertEquals(0, meta().getLong("tstamp_install", 0));
    }
}
