package com.welvatro.util;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads the demo's classes by name from the extracted lib.jar, or from the app itself while there
 * is no lib.jar.
 */
public class ClassLoader {
    private static final String LOG_ID = "ClassLoader";

    /**
     * One loader per process: classes loaded from lib.jar must all come from the same loader.
     */
    private static java.lang.ClassLoader sLibLoader;

    /**
     * @param configKey name of a string resource that may name another class, or null
     * @param defaultClassName the class loaded when configKey names no string resource
     */
    public static synchronized Class<?> getDynamicClass(Context ctx, String configKey, String defaultClassName) throws ClassNotFoundException {
        String className = configKey == null ? defaultClassName
                : ResourceProxy.getStringRes(ctx.getResources(), configKey, defaultClassName);
        return getLoader(ctx).loadClass(className);
    }

    private static java.lang.ClassLoader getLoader(Context ctx) {
        if (sLibLoader == null) {
            // AppInit copies lib.jar to the files dir and extracts its native libs to canned-lib.
            File libJar = new File(ctx.getFilesDir(), "lib.jar");
            if (!libJar.exists()) {
                return ctx.getClassLoader();
            }
            Log.i(LOG_ID, "Loading classes from " + libJar);
            sLibLoader = new DexClassLoader(libJar.getAbsolutePath(),
                    ctx.getDir("canned-outdex", Context.MODE_PRIVATE).getAbsolutePath(),
                    new File(ctx.getFilesDir(), "canned-lib").getAbsolutePath(),
                    ctx.getClassLoader());
        }
        return sLibLoader;
    }
}
