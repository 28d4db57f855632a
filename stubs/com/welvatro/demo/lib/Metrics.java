/*
 * Stand-in for the demo library's Metrics, which ships apart from the app in lib.jar and can't be
 * had here. Each method fills the map with values read from the device as text.
 */
package com.welvatro.demo.lib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvatro.util.SystemConfig;
import com.welvatro.util.TimeSync;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class Metrics {

    public static void addHardwareInfo(Map<String, String> map) {
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        map.put("device", Build.DEVICE);
        map.put("board", Build.BOARD);
        map.put("hardware", Build.HARDWARE);
        map.put("abis", TextUtils.join(", ", Build.SUPPORTED_ABIS));
        map.put("processors", String.valueOf(Runtime.getRuntime().availableProcessors()));
        map.put("max_memory", String.valueOf(Runtime.getRuntime().maxMemory()));
    }

    /**
     * Reads the sticky battery and dock broadcasts; a category with no broadcast yet is left out.
     */
    public static void addBatteryAndChargeAndDockInfo(Context ctx, Map<String, String> map) {
        Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            map.put("battery_level", level + "/" + scale);
            map.put("charging", String.valueOf(status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL));
            map.put("plugged", plugged == BatteryManager.BATTERY_PLUGGED_AC ? "ac"
                    : plugged == BatteryManager.BATTERY_PLUGGED_USB ? "usb"
                    : plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ? "wireless" : "no");
            map.put("temperature", battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f + " C");
        }
        Intent dock = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_DOCK_EVENT));
        if (dock != null) {
            map.put("dock_state", String.valueOf(dock.getIntExtra(Intent.EXTRA_DOCK_STATE, -1)));
        }
    }

    public static void addBuildInfo(Map<String, String> map) {
        map.put("release", Build.VERSION.RELEASE);
        map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        map.put("id", Build.ID);
        map.put("display", Build.DISPLAY);
        map.put("fingerprint", Build.FINGERPRINT);
        map.put("type", Build.TYPE);
        map.put("tags", Build.TAGS);
    }

    public static void addSelfInfo(Map<String, String> map) {
        map.put("package", SystemConfig.packageId);
        map.put("version_name", SystemConfig.packageVersionName);
        map.put("version_code", String.valueOf(SystemConfig.packageVersionCode));
        map.put("lib_version", LibVersion.version);
        map.put("device_id", SystemConfig.deviceId);
    }

    public static void addTimeInfo(Map<String, String> map) {
        map.put("boot_time", new Date(SystemConfig.bootTime).toString());
        map.put("device_time", new Date(System.currentTimeMillis()).toString());
        map.put("synced_time", new Date(TimeSync.currentTimeMillis()).toString());
        map.put("time_error_ms", String.valueOf(TimeSync.error()));
        map.put("time_zone", TimeZone.getDefault().getID());
        map.put("uptime_ms", String.valueOf(SystemClock.elapsedRealtime()));
    }

    public static void addTelephonyInfo(Context ctx, Map<String, String> map) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        map.put("phone_type", String.valueOf(tm.getPhoneType()));
        map.put("network_operator", tm.getNetworkOperatorName());
        map.put("network_country", tm.getNetworkCountryIso());
        map.put("sim_state", String.valueOf(tm.getSimState()));
        map.put("sim_operator", tm.getSimOperatorName());
    }

    /**
     * Adds nothing while SystemConfig has no location.
     */
    public static void addLocationIfAvailable(Map<String, String> map) {
        Location location = SystemConfig.location;
        if (location != null) {
            map.put("provider", location.getProvider());
            map.put("latitude", String.valueOf(location.getLatitude()));
            map.put("longitude", String.valueOf(location.getLongitude()));
            map.put("accuracy_m", String.valueOf(location.getAccuracy()));
            map.put("time", new Date(location.getTime()).toString());
        }
    }

    @SuppressWarnings("deprecation")
    public static void addConnectivityInfo(Context ctx, Map<String, String> map) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        map.put("connected", String.valueOf(info != null && info.isConnected()));
        if (info != null) {
            map.put("type", info.getTypeName());
            map.put("subtype", info.getSubtypeName());
        }
    }
}
