/*
 * Feeds TimeSync two timing samples and checks the estimated clock offset and that synced time
 * runs ahead of the device clock by it. It then sets the force_device_time flag in the "vars"
 * preferences and checks that currentTimeMillis then follows the device clock.
 */
package com.welvatro.util;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {

    @Test
    public void samplesNarrowTheOffsetAndDeviceTimeCanBeForced() {
        Application app = RuntimeEnvironment.getApplication();
        Persistence.init(app);

        TimeSync.adjustError(1000, 5100, 1200);
        // The first sample bounds the offset to 5100-1200 = 3900 up to 5100-1000 = 4100, and the
        // middle of that range is 4000.
        assertEquals(4000, TimeSync.error());
        // bounds 3950..4150 meet 3900..4100 in 3950..4100
        TimeSync.adjustError(2000, 6150, 2200);
        assertEquals(4025, TimeSync.error());
        assertTrue(TimeSync.currentTimeMillis() - System.currentTimeMillis() >= 4000);

        app.getSharedPreferences("vars", Context.MODE_PRIVATE).edit().putBoolean("force_device_time", true).commit();
        assertTrue(TimeSync.currentTimeMillis() - System.currentTimeMillis() < 1000);
    }
}
