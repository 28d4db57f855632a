package com.welvatro.util;

/**
 * The app's log calls, handed on to SMLogger, which tags each line with the calling class.
 * SMLogger counts this class as one frame between the caller and itself.
 */
public class Log {

    public static int v(String tag, String msg) {
        return SMLogger.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return SMLogger.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return SMLogger.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return SMLogger.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return SMLogger.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable t) {
        return SMLogger.e(tag, msg, t);
    }
}
