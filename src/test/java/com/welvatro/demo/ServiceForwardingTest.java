/*
 * Checks the service shells. Application start alone starts DemoService, and DemoService delegates
 * to a DemoServiceImpl whose answer replaces the shell's. A wearable message sent to WearService
 * reaches a WearServiceImpl, which logs it.
 */
package com.welvatro.demo;

import android.app.Service;

import com.welvatro.demo.lib.DemoServiceImpl;
import com.welvatro.demo.lib.WearServiceImpl;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceForwardingTest {

    @Test
    public void appStartStartsTheDemoService() {
        // The test itself starts nothing, so the recorded service start comes from the
        // application's creation.
        assertEquals(DemoService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void demoServiceForwardsToItsImpl() {
        DemoService service = Robolectric.buildService(DemoService.class).create().get();

        // _s must already hold the impl after create() alone.
        assertTrue(service._s instanceof DemoServiceImpl);
        // START_NOT_STICKY would be the shell's own answer
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }

    @Test
    public void wearMessageReachesTheImpl() {
        WearService service = Robolectric.buildService(WearService.class).create().get();

        // A minimal MessageEvent: only the path and the source node show up in the expected log
        // line, "onMessageReceived <path> from <node>".
        service.onMessageReceived(new MessageEvent() {
            public int getRequestId() {
                return 1;
            }

            public String getPath() {
                return "/demo/start";
            }

            public byte[] getData() {
                return new byte[0];
            }

            public String getSourceNodeId() {
                return "watch";
            }
        });

        assertTrue(service._s instanceof WearServiceImpl);
        // ShadowLog captures log output by tag, so the impl is expected to log under the tag
        // WearServiceImpl.
        assertTrue(ShadowLog.getLogsForTag("WearServiceImpl").stream()
                .anyMatch(log -> log.msg.equals("onMessageReceived /demo/start from watch")));
    }
}
