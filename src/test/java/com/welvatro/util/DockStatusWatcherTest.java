/*
 * Broadcasts dock intents to the running application and checks what its watcher does, as recorded
 * by Robolectric's toast and started-service shadows. A standard ACTION_DOCK_EVENT yields a toast
 * naming the event and the numeric dock state. The MOT_DOCK_EVENT broadcast with state 3 starts
 * nothing at once. After five seconds of main-looper time, a service is started with state
 * "enter". A later broadcast with state 0 starts it again with "exit".
 */
package com.welvatro.util;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's own watcher, created at app start. */
@RunWith(RobolectricTestRunner.class)
public class DockStatusWatcherTest {
    private static final String MOT_DOCK_EVENT = "com.motorola.internal.intent.action.MOT_DOCK_EVENT";
    private static final String MOT_DOCK_STATE = "com.motorola.internal.intent.extra.DOCK_STATE";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Empties the record of started services, so each getNextStartedService call sees only
        // what this test's broadcasts caused.
        shadowOf(app).clearStartedServices();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to its receivers before the caller
        // asserts.
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void dockEventToastsItsState() {
        send(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK));

        // EXTRA_DOCK_STATE_DESK has the value 1, hence "state = 1".
        assertEquals("INTENT: DOCK_EVENT, state = 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void motorolaDockMirrorsAfterFiveSecondsAndStopsOnUndock() {
        send(new Intent(MOT_DOCK_EVENT).putExtra(MOT_DOCK_STATE, 3));
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent mirror = shadowOf(app).getNextStartedService();
        assertEquals("com.android.portal.PortalService", mirror.getComponent().getClassName());
        assertEquals("enter", mirror.getStringExtra("state"));

        send(new Intent(MOT_DOCK_EVENT).putExtra(MOT_DOCK_STATE, 0));
        assertEquals("exit", shadowOf(app).getNextStartedService().getStringExtra("state"));
    }
}
