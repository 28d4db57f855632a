package com.welvatro.util;

import android.content.Context;

/**
 * Keeps an estimate of the offset between the local clock and the server clock
 * and applies it to the current time.
 */
public class TimeSync {

    public static final String LOG_ID = "TimeSync";
    private static Context _ctx = null;
    private static long _error = 0,
            _dtmin,
            _dtmax;


    /**
     * @return current estimated offset from server time in msec
     */
    public static long error(){
        return _error;
    }

    /**
     * @return current time in milliseconds corrected by the estimated offset,
     * unless the "force_device_time" preference is set
     */
    public static long currentTimeMillis() {

        long
                t = 0,
                e = 0;

        t = System.currentTimeMillis();
        // Without a context the raw device time is returned. The preference is read on every call.
        if (_ctx != null)
        if( !_ctx.getApplicationContext().getSharedPreferences("vars", Context.MODE_PRIVATE)
                                   .getBoolean("force_device_time", false))
            e = _error;

        return t + e;
    }

    /**
     * @return corrected current time in seconds
     */
    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms gives 1 s.
        return currentTimeMillis() / 1000;
    }

    /**
     * Narrows the bounds of the clock offset with a server response and
     * takes their midpoint as the new offset.
     *
     * @param loc local time before the server response was formed
     * @param realTime server time contained in the response
     * @param stime local time when the response was received
     */
    public static void adjustError(
            long loc,
            long realTime,
            long stime
    ){
        // The server stamped realTime between loc and stime, so the offset lies in [realTime -
        // stime, realTime - loc]. For example, loc 1000, stime 1200 and realTime 5100 give bounds
        // 3900..4100 and an error of 4000.
        long
                now = System.currentTimeMillis(),
                dtmin = realTime - stime,
                dtmax = realTime - loc;

        // Previous bounds are intersected only when the stored maximum is positive. Before the
        // first sample, or after a non-positive maximum, the new sample replaces them.
        if(_dtmax > 0) {
            dtmin = (_dtmin > dtmin)? _dtmin : dtmin;     // keep the tighter of the known
            dtmax = (_dtmax < dtmax)? _dtmax : dtmax;     // minimum and maximum values
        }

        _error = (dtmin + dtmax) / 2;
        _dtmin = dtmin;
        _dtmax = dtmax;
        Log.i(LOG_ID,  "new time error = " + Long.toString(_error));
    }

    /**
     * Sets the context used to read the "force_device_time" preference.
     *
     * @param ctxP application context
     */
    public static void setContext(Context ctxP){
        _ctx = ctxP;
    }
}
