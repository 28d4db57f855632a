/*
 * Resolves resource IDs by field name through reflection on two classes handed to init, reading
 * their public static int fields. init must run first; before that both class fields are null, so
 * lookups throw NullPointerException. Only the getStringRes overload with a default value catches
 * that failure.
 */
package com.welvatro.util;

import android.content.res.Resources;

public class ResourceProxy
{
    private static final String LOG_ID = ResourceProxy.class.getSimpleName();

    /**
     * Assigned only by init.
     */
    private static Class boolBundle;
    private static Class stringBundle;


    @Deprecated
    public static int getBooleanRes(String name) throws NoSuchFieldException, NullPointerException, IllegalAccessException {
        return getBooleanResID(name);
    }


    public static int getBooleanResID(String name) throws NoSuchFieldException, NullPointerException, IllegalAccessException {
        // getField finds public fields only, and getInt(null) works only on a static field.
        return boolBundle.getField(name).getInt(null);
    }


    @Deprecated
    public static int getStringRes(String name) throws NoSuchFieldException, NullPointerException, IllegalAccessException {
        return getStringResID(name);
    }


    public static int getStringResID(String name) throws NoSuchFieldException, NullPointerException, IllegalAccessException {
        return stringBundle.getField(name).getInt(null);
    }


    /**
     * Any failure falls back to defaultValue after a warning: init not called, an unknown name, or
     * Resources.getString throwing for a missing ID.
     */
    public static String getStringRes(Resources res, String resourceName, String defaultValue) {
        String value;
        try {
            int resourceId = getStringResID(resourceName);

            value = res.getString(resourceId);
        } catch (Exception e) {
            // something wrong with resource id, fallback
            Log.w(LOG_ID, "Couldn't load resource " + resourceName + ", does it exist?");
            value = defaultValue;
        }

        return value;
    }


    /**
     * Overwrites both classes, so a later call switches every subsequent lookup to the new ones.
     */
    public static void init(Class boolBdl, Class stringBdl) {
        boolBundle = boolBdl;
        stringBundle = stringBdl;
    }

}
