package com.welvatro.util;

public class AssetHelper {

    /**
     * Flattens a zip entry's path into a files-dir name that starts with the prefix, for example
     * ("x", "img/a.png") gives "x_img_a.png": openFileOutput takes no path separators.
     */
    public static String mungedName(String prefix, String entryName) {
        return prefix + "_" + entryName.replace('/', '_');
    }
}
