/*
 * Exercises the bridge end to end through StartApp: each test launches the app, issues
 * JavaScript-style calls as step lines, then checks what reached IOManager, what was logged under
 * the streamer tag and which events JavaScript heard. Values set through the bridge are read back
 * from a newly constructed IOManager, so the tests depend on that state outliving the instance
 * that stored it. Log and event lists are compared whole, so any extra or missing line fails a
 * test.
 */
package com.cylabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cylabex.streaming.IOManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** ApplicationPlayBridge's setters and queries, called as JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private final StartApp host = new StartApp();

    @Before
    public void launchApp() throws Exception {
        host.launchApp();
    }

    @Test
    public void streamingParamsReachIOManagerAndUnknownKeysAreIgnored() throws Exception {
        // Each pair is split by the step runner into the key and value arguments of
        // setStreamingParams; volume is the key with no matching streamer log line, which is how
        // it counts as ignored.
        for (String param : List.of("email a@b.example", "language de", "codec H265", "RTSPServer rtsp://h:554",
                "userId u1", "serverId s1", "sessionId x1", "volume 3")) {
            host.run("call ApplicationPlayBridge.setStreamingParams " + param);
        }
        IOManager ioManager = new IOManager();
        assertEquals("a@b.example", ioManager.getEmail());
        assertEquals("de", ioManager.getLanguage());
        // The requested H265 codec is stored and logged as STANDARD, not as sent.
        assertEquals("STANDARD", ioManager.getCodec());
        assertEquals("rtsp://h:554", ioManager.getRTSPServer());
        assertEquals(List.of("email = a@b.example", "language = de", "codec = STANDARD", "rtspServer = rtsp://h:554",
                "userId = u1", "serverId = s1", "sessionId = x1"), StartApp.logs("streamer"));
    }

    @Test
    public void nearestRegionFollowsThePlace() throws Exception {
        host.run("call ApplicationPlayBridge.getNearestRegion 52.52,13.40");
        host.run("call ApplicationPlayBridge.getNearestRegion 1.29,103.85");
        // With no argument the call receives an empty string, and the event carries an empty
        // region list.
        host.run("call ApplicationPlayBridge.getNearestRegion");
        assertEquals(List.of("RegionsEmitter {regions=eu-central}", "RegionsEmitter {regions=ap-southeast}",
                "RegionsEmitter {regions=}"), StartApp.events());
    }

    @Test
    public void maxServerVersionFollowsThePlace() throws Exception {
        host.run("call ApplicationPlayBridge.getMaxServerVersion 40.71,-74.00");
        host.run("call ApplicationPlayBridge.getMaxServerVersion 37.77,-122.42");
        assertEquals(List.of("ServerVersionEmitter {maxServerVersion=3.1.4}",
                "ServerVersionEmitter {maxServerVersion=3.1.2}"), StartApp.events());
    }

    @Test
    public void androidMessageCarriesTheStatusCodesSentSinceTheLastCall() throws Exception {
        // This call runs before any status code is written, and launchApp deleted the status file,
        // so the message array is empty.
        host.run("call ApplicationPlayBridge.getAndroidMessage");
        host.run("status 4");
        host.run("status 8");
        host.run("call ApplicationPlayBridge.getAndroidMessage");
        // A call right after the previous one yields an empty array again, because only codes
        // written since the last call are reported.
        host.run("call ApplicationPlayBridge.getAndroidMessage");
        assertEquals(List.of("AndroidMessage {androidMessage={\"message\":[]}}",
                "AndroidMessage {androidMessage={\"message\":[{\"streamingStatusNotifications\":4},"
                        + "{\"streamingStatusNotifications\":8}]}}",
                "AndroidMessage {androidMessage={\"message\":[]}}"), StartApp.events());
    }

    @Test
    public void deviceTypeFollowsTheResolution() throws Exception {
        IOManager ioManager = new IOManager();
        // Zeroing the stored resolution first gives device type 0; the bridge's own
        // setScreenResolution then yields 1, and 1080x1920 set directly yields 2.
        ioManager.setScreenResolution(0, 0);
        host.run("call ApplicationPlayBridge.getDeviceType");
        host.run("call ApplicationPlayBridge.setScreenResolution");
        host.run("call ApplicationPlayBridge.getDeviceType");
        ioManager.setScreenResolution(1080, 1920);
        host.run("call ApplicationPlayBridge.getDeviceType");
        assertEquals(List.of("DeviceTypeEmitter {deviceType=0}", "DeviceTypeEmitter {deviceType=1}",
                "DeviceTypeEmitter {deviceType=2}"), StartApp.events());
    }

    @Test
    public void clientFactsReachIOManagerAndTheResolutionFollowsTheWifiBand() throws Exception {
        host.run("call ApplicationPlayBridge.setEnvironmentType staging");
        host.run("call ApplicationPlayBridge.setClientIP 192.0.2.7");
        host.run("call ApplicationPlayBridge.setFingerprint f00d");
        host.run("call ApplicationPlayBridge.setCPUName arm64");
        host.run("call ApplicationPlayBridge.setScreenResolution");
        // A shadow WifiInfo at 5180 MHz, installed as the WifiManager's connection, changes the
        // resolution the next setScreenResolution logs from 1280x720 to 320x470 while maxFramerate
        // stays 60.
        WifiInfo fiveGhz = ShadowWifiInfo.newInstance();
        shadowOf(fiveGhz).setFrequency(5180);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(fiveGhz);
        host.run("call ApplicationPlayBridge.setScreenResolution");
        assertEquals("staging", new IOManager().getEnvironment());
        assertEquals(List.of("environment = staging", "clientIP = 192.0.2.7", "fingerprint = f00d", "cpuName = arm64",
                "maxFramerate = 60", "resolution = 1280x720", "maxFramerate = 60", "resolution = 320x470"),
                StartApp.logs("streamer"));
    }
}
