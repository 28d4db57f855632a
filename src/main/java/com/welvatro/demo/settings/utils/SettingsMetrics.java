/*
 * Gathers device and app metrics by reflectively calling static methods on a class fetched by name
 * through ClassLoader.getDynamicClass, then serializes them as pretty-printed JSON grouped by
 * category. Each public getter clears the caller's map, lets the target method fill it, and
 * reports whether the call succeeded. toJsonString reuses one map across all categories and clones
 * it after each fill, so every category keeps its own snapshot.
 */
package com.welvatro.demo.settings.utils;

import android.content.Context;

import com.welvatro.util.Log;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsMetrics {
    /**
     * Resolved by name on every call rather than referenced at compile time.
     */
    private static final String METRICS_CLASS = "com.welvatro.demo.lib.Metrics";

    /**
     * The map is cleared first. On failure it holds whatever the target added before throwing,
     * possibly nothing. The method must be static with a single Map parameter, because it is
     * invoked with a null receiver; any reflection or invocation error returns false.
     */
    private static boolean invokeMapParamMethod(String metricsMethodName, Context ctx, Map map){
        map.clear();
        boolean ok = true;
        try {
            Class metricsClass =  com.welvatro.util.ClassLoader.getDynamicClass(ctx, null, METRICS_CLASS);
            Method method = metricsClass.getMethod(metricsMethodName, Map.class);
            method.invoke(null, map);
        } catch (Exception ex) {
            Log.e("", "Failed to call Metrics." + metricsMethodName + ": ", ex);
            ok = false;
        }
        return ok;
    }

    /**
     * Same as invokeMapParamMethod, but for targets that take a Context and a Map; the context is
     * passed through unchanged.
     */
    private static boolean invokeContextMapParamMethod(String metricsMethodName, Context ctx, Map map){
        map.clear();
        boolean ok = true;
        try {
            Class metricsClass =  com.welvatro.util.ClassLoader.getDynamicClass(ctx, null, METRICS_CLASS);
            Method method = metricsClass.getMethod(metricsMethodName, Context.class, Map.class);
            method.invoke(null, ctx, map);
        } catch (Exception ex) {
            Log.e("", "Failed to call Metrics." + metricsMethodName + ": ", ex);
            ok = false;
        }
        return ok;
    }

    public static boolean getMetricsHardwareInfo(Context ctx, Map map){
        return invokeMapParamMethod("addHardwareInfo", ctx, map);
    }

    public static boolean getBatteryAndChargeAndDockInfo(Context ctx, Map map){
        return invokeContextMapParamMethod("addBatteryAndChargeAndDockInfo", ctx, map);
    }

    public static boolean getBuildInfo(Context ctx, Map map){
        return invokeMapParamMethod("addBuildInfo", ctx, map);
    }

    public static boolean getSelfInfo(Context ctx, Map map){
        return invokeMapParamMethod("addSelfInfo", ctx, map);
    }

    public static boolean getTimeInfo(Context ctx, Map map){
        return invokeMapParamMethod("addTimeInfo", ctx, map);
    }

    public static boolean getTelephonyInfo(Context ctx, Map map){
        return invokeContextMapParamMethod("addTelephonyInfo", ctx, map);
    }

    /**
     * Stricter than the other getters: it returns true only when the call succeeded and added at
     * least one entry, so an empty result reports false.
     */
    public static boolean getLocationInfo(Context ctx, Map map){
        boolean ok = invokeMapParamMethod("addLocationIfAvailable", ctx, map);
        if(ok && map.size() > 0){
            return true;
        }else{
            return false;
        }
    }

    public static boolean getConnectivityInfo(Context ctx, Map map){
        return invokeContextMapParamMethod("addConnectivityInfo", ctx, map);
    }

    public static String toJsonString(Context ctx){
        // LinkedHashMap keeps insertion order, so categories appear in the JSON in the order of
        // the calls below.
        Map<String, Map<String,String>> categories_map = new LinkedHashMap<>();
        LinkedHashMap<String,String> temp_map = new LinkedHashMap<>();
        // Return values are ignored. A failed category still appears, as an empty or partial
        // object, because each call clears the map first.
        getMetricsHardwareInfo(ctx, temp_map);
        // The clone is required because temp_map is cleared and refilled by the next call. Without
        // it, every category would point at the same final contents.
        categories_map.put("HardwareInfo", (LinkedHashMap)temp_map.clone());
        getBatteryAndChargeAndDockInfo(ctx, temp_map);
        categories_map.put("BatteryInfo", (LinkedHashMap)temp_map.clone());
        getBuildInfo(ctx, temp_map);
        categories_map.put("BuildInfo", (LinkedHashMap)temp_map.clone());
        getSelfInfo(ctx, temp_map);
        categories_map.put("AppInfo", (LinkedHashMap)temp_map.clone());
        getTimeInfo(ctx, temp_map);
        categories_map.put("TimeInfo", (LinkedHashMap)temp_map.clone());
        getTelephonyInfo(ctx, temp_map);
        categories_map.put("TelephonyInfo", (LinkedHashMap) temp_map.clone());
        getLocationInfo(ctx, temp_map);
        categories_map.put("LocationInfo", (LinkedHashMap)temp_map.clone());
        getConnectivityInfo(ctx, temp_map);
        categories_map.put("ConnectivityInfo", (LinkedHashMap)temp_map.clone());
        return new GsonBuilder().setPrettyPrinting().create().toJson(categories_map);
    }

}
