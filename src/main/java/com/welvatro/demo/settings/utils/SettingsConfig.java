/*
 * Collects configuration values from SystemConfig and package details into string maps. It then
 * joins both, under the category keys ConfigInfo and PackageInfo, into pretty-printed JSON. Each
 * collector clears the map it is given and fills it in a fixed order. If any lookup throws, it
 * logs and returns false.
 */
package com.welvatro.demo.settings.utils;

import android.content.Context;

import com.welvatro.util.Log;
import com.welvatro.util.SystemConfig;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's configuration and package details for the diagnostics screens and the dump.
 */
public class SettingsConfig {

    /**
     * The map is cleared first, so a failed call leaves it empty.
     */
    public static boolean getConfigInfo(Context ctx, Map map) {
        map.clear();
        try {
            map.put("device_id", SystemConfig.deviceId);
            map.put("boot_time", new Date(SystemConfig.bootTime).toString());
            map.put("dock_mode", SystemConfig.dockMode);
            map.put("demo_mode", String.valueOf(SystemConfig.isDemoMode(ctx, "_receive_boot_completed")));
        } catch (Exception ex) {
            Log.e("", "Failed to get config info: ", ex);
            return false;
        }
        return true;
    }

    /**
     * Entries put before a lookup throws stay in the map when false is returned. The version code
     * is stored as a string, so every value in the map is text.
     */
    public static boolean getPackageInfo(Context ctx, Map map) {
        map.clear();
        try {
            map.put("app_name", SystemConfig.getApplicationName(ctx));
            map.put("package", SystemConfig.getAppPackageName(ctx));
            map.put("version_name", SystemConfig.getAppVersionName(ctx));
            map.put("version_code", String.valueOf(SystemConfig.getAppVersionCode(ctx)));
            map.put("lib_version", SystemConfig.getLibVersion(ctx));
        } catch (Exception ex) {
            Log.e("", "Failed to get package info: ", ex);
            return false;
        }
        return true;
    }

    public static String toJsonString(Context ctx) {
        // LinkedHashMap keeps insertion order, so the JSON lists ConfigInfo before PackageInfo,
        // with each key in the order it was put.
        Map<String, Map<String, String>> categories_map = new LinkedHashMap<>();
        Map<String, String> config_map = new LinkedHashMap<>();
        // The boolean results are ignored: a category that fails still appears, with whatever
        // entries it holds.
        getConfigInfo(ctx, config_map);
        categories_map.put("ConfigInfo", config_map);
        Map<String, String> package_map = new LinkedHashMap<>();
        getPackageInfo(ctx, package_map);
        categories_map.put("PackageInfo", package_map);
        return new GsonBuilder().setPrettyPrinting().create().toJson(categories_map);
    }
}
