/*
 * Starts a stream through the bridge, writes codes with status steps and lets simulated time pass
 * so the stream screen's poll reads them; codes 4 and 8 are only logged, while code 2 finishes the
 * screen with result 5.
 */
package com.cylabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stream screen's once-a-second poll of the game server's status codes. */
@RunWith(RobolectricTestRunner.class)
public class StatusPollTest {

    @Test
    public void statusCodesAreLoggedAndStoppedEndsTheStreamAndItsPoll() throws Exception {
        StartApp host = new StartApp();
        host.launchApp();
        host.run("call ApplicationPlayBridge.start 127.0.0.1");
        StreamerActivity stream = (StreamerActivity) host.top();
        host.run("status 4");
        host.run("status 8");
        // 1.5 seconds covers at least one poll; code 4 is logged as package loss and 8 as its
        // number.
        host.run("wait 1.5");
        assertEquals(List.of("package loss", "8"), StartApp.logs("IOManagerToy"));
        assertFalse(stream.isFinishing());

        host.run("status 2");
        host.run("wait 1.5");
        assertTrue(stream.isFinishing());
        assertEquals(5, shadowOf(stream).getResultCode());
        assertEquals(List.of("StreamingListener {exitGame=true}", "EventReminder {eventProperty=someValue}"),
                StartApp.events());
        host.run("status 2");
        host.run("wait 1.5");
        // After a second code 2, written once the screen is finishing, the EXIT tag still holds a
        // single message.
        assertEquals(List.of("exit method called"), StartApp.logs("EXIT"));
    }
}
