/*
 * Tests the settings dump helpers under Robolectric. SettingsConfig.toJsonString must give an
 * object whose top-level keys are exactly ConfigInfo then PackageInfo, with the package fields
 * taken from the test build. SM_AppDumpUtil.createZipDumpAsync runs with a single filter for .db
 * files. The test makes the background task run in place and drains the main looper, so the
 * callback has fired before the archive is opened and its entry names are checked.
 */
package com.welvatro.demo.settings.utils;

import android.app.Application;

import com.welvatro.util.IOUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDumpTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void configJsonHoldsConfigAndPackage() {
        JsonObject json = JsonParser.parseString(SettingsConfig.toJsonString(RuntimeEnvironment.getApplication())).getAsJsonObject();

        // Comparing the keys as a List also pins their order, which Gson's JsonObject keeps as
        // inserted.
        assertEquals(Arrays.asList("ConfigInfo", "PackageInfo"), new ArrayList<>(json.keySet()));
        assertTrue(json.getAsJsonObject("ConfigInfo").has("demo_mode"));
        JsonObject pkg = json.getAsJsonObject("PackageInfo");
        assertEquals("com.example.storedemo", pkg.get("package").getAsString());
        assertEquals("4.7.5", pkg.get("version_name").getAsString());
        assertEquals("4007005", pkg.get("version_code").getAsString());
    }

    @Test
    public void dumpZipsDataFilesMetricsAndConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IOUtils.writeToFile(app, "notes.txt", "kept");
        IOUtils.writeToFile(app, "secret.db", "left out");
        // One filter with name "db", pattern .*\.db and false; the asserts below expect files it
        // matches to be left out of the archive.
        SM_AppDumpUtil.FileTypeFilterArray filters = new SM_AppDumpUtil.FileTypeFilterArray(
                new SM_AppDumpUtil.FileTypeFilter[]{new SM_AppDumpUtil.FileTypeFilter("db", ".*\\.db", false)});
        File dump = new File(temp.getRoot(), "dump.zip");
        // A one-slot array lets the lambda store the result; if the callback never runs, the slot
        // stays null and the first assert fails.
        Boolean[] told = new Boolean[1];
        // AsyncTask work then runs on the calling thread, so the archive is already written when
        // the call returns, and idling the main looper delivers the result callback.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        SM_AppDumpUtil.createZipDumpAsync(filters, dump.getPath(), app, success -> told[0] = success);
        shadowOf(app.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, told[0]);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(dump)) {
            for (java.util.zip.ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        // Data files appear under their full canonical path as the entry name, not under a name
        // relative to the files dir.
        assertTrue(names.contains(new File(app.getFilesDir(), "notes.txt").getCanonicalPath()));
        assertTrue(names.stream().noneMatch(name -> name.endsWith("secret.db")));
        assertTrue(names.contains("metrics.json"));
        assertTrue(names.contains("configInfo.json"));
    }
}
