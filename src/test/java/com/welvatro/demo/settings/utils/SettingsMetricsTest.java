/*
 * Checks SettingsMetrics.toJsonString against device state prepared through Robolectric: a sticky
 * battery broadcast and a network operator name set on the telephony shadow. The JSON must hold
 * eight category objects in a fixed order, each filled from its source, with LocationInfo present
 * but empty while SystemConfig.location is null. A second test calls getLocationInfo directly; its
 * boolean reports whether a location was added. tearDown clears the static location so a value set
 * here cannot reach other tests.
 */
package com.welvatro.demo.settings.utils;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvatro.util.SystemConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsMetricsTest {

    @After
    public void tearDown() {
        SystemConfig.location = null;
    }

    @Test
    public void eachCategoryIsFilledFromTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent sticky so that a later read of ACTION_BATTERY_CHANGED still gets it; level 42 over
        // scale 100 is expected back as the text "42/100".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setNetworkOperatorName("Demo Net");

        JsonObject json = JsonParser.parseString(SettingsMetrics.toJsonString(app)).getAsJsonObject();

        assertEquals(Arrays.asList("HardwareInfo", "BatteryInfo", "BuildInfo", "AppInfo", "TimeInfo",
                "TelephonyInfo", "LocationInfo", "ConnectivityInfo"), Arrays.asList(json.keySet().toArray()));
        assertEquals(Build.MODEL, json.getAsJsonObject("HardwareInfo").get("model").getAsString());
        assertEquals("42/100", json.getAsJsonObject("BatteryInfo").get("battery_level").getAsString());
        assertEquals("usb", json.getAsJsonObject("BatteryInfo").get("plugged").getAsString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), json.getAsJsonObject("BuildInfo").get("sdk").getAsString());
        assertTrue(json.getAsJsonObject("AppInfo").has("lib_version"));
        assertTrue(json.getAsJsonObject("TimeInfo").has("time_zone"));
        assertEquals("Demo Net", json.getAsJsonObject("TelephonyInfo").get("network_operator").getAsString());
        // No location has been set, so the category exists with no fields.
        assertEquals(0, json.getAsJsonObject("LocationInfo").size());
        assertTrue(json.getAsJsonObject("ConnectivityInfo").has("connected"));
    }

    @Test
    public void locationCountsOnlyWhenThereIsOne() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> map = new HashMap<>();
        // With SystemConfig.location still null, nothing is added and false comes back.
        assertFalse(SettingsMetrics.getLocationInfo(app, map));

        Location location = new Location("gps");
        location.setLatitude(52.5);
        SystemConfig.location = location;

        assertTrue(SettingsMetrics.getLocationInfo(app, map));
        // Values are stored as text, so latitude 52.5 is compared with the string "52.5".
        assertEquals("52.5", map.get("latitude"));
    }
}
