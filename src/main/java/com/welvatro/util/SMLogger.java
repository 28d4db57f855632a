package com.welvatro.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
  Notes

  Usage:
  int nLogLevel = util.SMLogger.getLogLevel();
  util.SMLogger.d(LOG_TAG, "debug. called from: %s", "my test!");
  util.SMLogger.i(LOG_TAG, "info. called from: %s", "my test!");
  util.SMLogger.w(LOG_TAG, "warn. called from: %s", "my test!");
  util.SMLogger.e(LOG_TAG, "error. called from: %s", "my test!");

  Use format placeholders for trackable log messages.
  The log tag argument is ignored; the tag is built from the calling class.
*/
public class SMLogger {

    /**
     * Stack depths counted from the top of Thread.getStackTrace(). AssertCallLevel fits a direct
     * call to Assert from the caller, so wrapping Assert in another method shifts the reported
     * file and line.
     */
    private static final int AssertCallLevel = 4;
    /**
     * TraceCallLevel is the depth of the code that calls Log, whose method calls a public log
     * method, which calls the varargs intLog directly. Any frame added between them must be
     * offset through the offset argument.
     */
    private static final int TraceCallLevel = 5;
    private static final int kDefaultLevel = android.util.Log.VERBOSE;
    private static String mPrefix = "";
    private static int m_nLogLevel = kDefaultLevel;
    /**
     * Strips trailing anonymous-class suffixes, so "a.b.Foo$1$2" becomes "Foo". A named inner
     * class such as "Foo$Bar" is kept whole.
     */
    private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");

    private SMLogger() {}

    public static int getLogLevel() {
        return m_nLogLevel;
    }

    public static boolean setLogLevel(int nLevel) {
        m_nLogLevel = nLevel;
        return true;
    }

    public static void setLogPrefix(String prefix) {
        mPrefix = prefix;
    }

    // line from which the log functions were called
    private static int getLineNumber(int level) {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // A depth beyond the stack yields 0 instead of throwing.
        return (ste.length - 1 < level ? 0 : ste[level].getLineNumber());
    }

    private static String getFileName(int level) {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // A depth beyond the stack yields an empty name, and intLog then leaves out the
        // "(file:line)" part.
        return (ste.length - 1 < level ? "" : ste[level].getFileName());
    }

    // simple class name of the caller, with anonymous class suffixes stripped
    private static String extractClassName(int level) {
        String className = Thread.currentThread().getStackTrace()[level].getClassName();
        Matcher m = ANONYMOUS_CLASS.matcher(className);
        if (m.find()) {
            className = m.replaceAll("");
        }
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static void Assert(boolean expression) {
        if (!expression)
            android.util.Log.e("Assert",
                    "Assertion: " + getFileName(AssertCallLevel) + " at Line# " + getLineNumber(AssertCallLevel));
    }

    public static void Assert(boolean expression, String message) {
        if (!expression)
            android.util.Log.e("Assert", "Assertion: " + getFileName(AssertCallLevel) + " at Line# " + getLineNumber(AssertCallLevel) + ": " + message);
    }

    // internal log function
    private static int intLog(int offset, int level, String format, Throwable t) {
        // This overload adds one frame, so offset -1 gives callerLevel 5 - (-1) = 6. A null
        // message or a null throwable shows as ": null". No format args are passed, so format is
        // logged verbatim.
        return intLog(offset - 1, level, format + ": " + (t == null ? null : t.getMessage())); // if last param is throwable, then format arg must be used
    }

    private static int
    intLog(int offset, int level, String format, Object... format_args) {
        // Filtered before the stack walks, which are the costly part. The default VERBOSE level
        // lets every level through.
        if (level < getLogLevel())
            return 0;
        String
                fileName = "",
                logTag = "";
        int lineNumber;
        String logPrefix = TextUtils.isEmpty(mPrefix) ? "" : mPrefix + ":";

        final int
                callerLevel = TraceCallLevel - offset;

        fileName = getFileName(callerLevel);
        logTag = "cm_" + extractClassName(callerLevel);
        lineNumber = getLineNumber(callerLevel);
        if (!TextUtils.isEmpty(fileName))
            logPrefix += "(" + fileName + ":" + lineNumber + ")";

        // translate boolean params to integers
        try {
            String logMsg;
            if (format_args.length != 0) {
                // need check for type Boolean inside format args
                boolean bTransArgs = false;
                for (Object item : format_args) {
                    if (item instanceof Boolean) {
                        bTransArgs = true;
                        break;
                    }
                }
                if (bTransArgs) {
                    Object[] trans_args = new Object[format_args.length];
                    int i = 0;
                    for (Object arg : format_args)
                        trans_args[i++] = arg instanceof Boolean ? ((Boolean) arg) ? 1 : 0 : arg;
                    logMsg = logPrefix + String.format(format, trans_args);
                } else {
                    logMsg = logPrefix + String.format(format, format_args);
                }
            } else {
                // With no arguments the format never goes through String.format, so a literal '%'
                // needs no escaping here.
                logMsg = logPrefix + format;
            }

            // do log it
            switch (level) {
                case android.util.Log.ERROR:
                    return android.util.Log.e(logTag, logMsg); // returns int
                case android.util.Log.DEBUG:
                    return android.util.Log.d(logTag, logMsg);
                case android.util.Log.WARN:
                    return android.util.Log.w(logTag, logMsg);
                case android.util.Log.INFO:
                    return android.util.Log.i(logTag, logMsg);
                case android.util.Log.VERBOSE:
                    return android.util.Log.v(logTag, logMsg);
            }
            // Any level not matched above, such as ASSERT, is logged as info.
            return android.util.Log.i(logTag, logMsg);
        } catch (Exception e) {
            // errors in the log functions must not propagate to the caller
            e.printStackTrace();
        }
        // Reached only when formatting or logging threw, for example on a format that does not
        // match its arguments.
        return 0;
    }

    // leveled log functions

    public static int e(final String logtag, String format, final Throwable t) {
        // The logtag parameter is ignored here and in every method below. The tag is "cm_" plus
        // the caller's simple class name.
        return intLog(0, android.util.Log.ERROR, format, t);
    }

    public static int e(final String logtag, String format, final Object... format_args) {
        return intLog(0, android.util.Log.ERROR, format, format_args);
    }

    public static int w(final String logtag, String format, final Throwable t) {
        return intLog(0, android.util.Log.WARN, format, t);
    }

    public static int w(final String logtag, String format, final Object... format_args) {
        return intLog(0, android.util.Log.WARN, format, format_args);
    }

    public static int d(final String logtag, String format, final Throwable t) {
        return intLog(0, android.util.Log.DEBUG, format, t);
    }

    public static int d(final String logtag, String format, final Object... format_args) {
        return intLog(0, android.util.Log.DEBUG, format, format_args);
    }

    public static int v(final String logtag, String format, final Throwable t) {
        return intLog(0, android.util.Log.VERBOSE, format, t);
    }

    public static int v(final String logtag, String format, final Object... format_args) {
        return intLog(0, android.util.Log.VERBOSE, format, format_args);
    }

    public static int i(final String logtag, String format, final Throwable t) {
        return intLog(0, android.util.Log.INFO, format, t);
    }

    public static int i(final String logtag, String format, final Object... format_args) {
        return intLog(0, android.util.Log.INFO, format, format_args);
    }
}
