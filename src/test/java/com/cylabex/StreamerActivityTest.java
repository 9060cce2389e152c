/*
 * Each test launches the app, opens the stream screen through a bridge call and drives it with
 * StartApp click, touch, wait and send steps, then checks the screen's views and drawables
 * together with the lines logged under the streamer, SDL and WS tags and the events JavaScript
 * heard. The first two SDL entries come from opening the stream, so later checks read sublists
 * from index 2.
 */
package com.cylabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import example.gamestream.ControlServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game-stream screen, opened from JavaScript and used through its HUD and surface. */
@RunWith(RobolectricTestRunner.class)
public class StreamerActivityTest {

    private final StartApp host = new StartApp();

    @Before
    public void launchApp() throws Exception {
        host.launchApp();
    }

    /**
     * The bridge's start call pushes StreamerActivity, which settle leaves on top.
     */
    private StreamerActivity startStream() throws Exception {
        host.run("call ApplicationPlayBridge.start 127.0.0.1");
        return (StreamerActivity) host.top();
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, to tell icon states apart.
     */
    private static int drawableOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startOpensTheStreamAndExitTellsJavaScript() throws Exception {
        StreamerActivity stream = startStream();
        assertEquals("127.0.0.1", stream.getIntent().getStringExtra("IP"));
        assertTrue((stream.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // While streaming the screen's result code is 200; leaving through the HUD exit button
        // sets 5.
        assertEquals(200, shadowOf(stream).getResultCode());
        assertNotNull(stream.findViewById(R.id.hud_launcher_button));
        assertEquals(List.of("maxFramerate = 60", "resolution = 1280x720", "microphone = 0"), StartApp.logs("streamer"));
        assertEquals(List.of("fullscreen true", "playing stream from 127.0.0.1"), StartApp.logs("SDL"));

        host.run("click hud_launcher_container");
        host.run("click button_exit");
        assertTrue(stream.isFinishing());
        assertEquals(5, shadowOf(stream).getResultCode());
        assertEquals("stream stopped", StartApp.logs("SDL").get(2));
        // settle has popped the finished stream, so MainActivity is back on top.
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(List.of("StreamingListener {exitGame=true}", "EventReminder {eventProperty=someValue}"), StartApp.events());
    }

    @Test
    public void toastShowOpensTheStreamAndAnyEndTellsJavaScript() throws Exception {
        host.run("call ToastExample.show hi 0 127.0.0.1");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        StreamerActivity stream = (StreamerActivity) host.top();
        assertEquals("127.0.0.1", stream.getIntent().getStringExtra("IP"));
        // Finishing directly, not through the exit button, produces the EventReminder event only,
        // without StreamingListener; wait 0 just settles so the finish is handled.
        stream.finish();
        host.run("wait 0");
        assertEquals(List.of("EventReminder {eventProperty=someValue}"), StartApp.events());
    }

    @Test
    public void hudPanelsSwapAndTheKeyboardClosesTheHud() throws Exception {
        StreamerActivity stream = startStream();
        View launcher = stream.findViewById(R.id.hud_launcher_button);
        ViewGroup layout = (ViewGroup) stream.findViewById(R.id.hud_launcher_container).getParent();
        // The layout's child count with the HUD closed; opening adds two views, and closing from
        // the input panel leaves one more than this.
        int shown = layout.getChildCount();
        host.run("click hud_launcher_container");
        assertNotNull(stream.findViewById(R.id.button_exit));
        assertEquals(shown + 2, layout.getChildCount());
        assertEquals(R.drawable.button_overlay_show, drawableOf(launcher));
        // The screen input panel replaces the HUD panel, so button_exit goes and the input buttons
        // appear, with a TextView as the last child.
        host.run("click button_screen_input");
        assertNull(stream.findViewById(R.id.button_exit));
        assertNotNull(stream.findViewById(R.id.button_touchpad));
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof TextView);
        host.run("click button_back");
        assertNotNull(stream.findViewById(R.id.button_exit));
        assertNull(stream.findViewById(R.id.button_touchpad));
        // The keyboard button starts SDL text input over a 1920x600 area at the top-left and
        // closes the HUD, flipping the launcher icon to button_overlay_hide.
        host.run("click button_keyboard");
        assertEquals(List.of("text input at 0,0 1920x600"), StartApp.logs("SDL").subList(2, 3));
        assertNull(stream.findViewById(R.id.button_exit));
        assertEquals(R.drawable.button_overlay_hide, drawableOf(launcher));
        host.run("click hud_launcher_container");
        host.run("click button_screen_input");
        host.run("click button_close");
        assertNull(stream.findViewById(R.id.button_touchpad));
        assertEquals(shown + 1, layout.getChildCount());
        assertEquals(R.drawable.button_overlay_hide, drawableOf(launcher));
    }

    @Test
    public void inputModesSwitchTheNativeModeTheMouseAndTheLabels() throws Exception {
        StreamerActivity stream = startStream();
        host.run("click hud_launcher_container");
        host.run("click button_screen_input");
        // Touchscreen is already the active mode after start, so this first click logs nothing;
        // touchpad maps to mouseMode 1 and touchscreen to 0.
        host.run("click button_touchscreen");
        host.run("click button_touchpad");
        assertEquals(View.VISIBLE, stream.findViewById(R.id.radio_touchpad).getVisibility());
        assertEquals(View.INVISIBLE, stream.findViewById(R.id.radio_touchscreen).getVisibility());
        TextView touchpad = stream.findViewById(R.id.text_touchpad);
        TextView touchscreen = stream.findViewById(R.id.text_touchscreen);
        // The selected mode's label turns white and bold and its radio becomes visible; the other
        // label is half-opaque white.
        assertEquals(stream.getColor(R.color.white), touchpad.getCurrentTextColor());
        assertEquals(Typeface.BOLD, touchpad.getTypeface().getStyle());
        assertEquals(stream.getColor(R.color.white_half_opacity), touchscreen.getCurrentTextColor());
        host.run("click button_touchscreen");
        assertEquals(View.VISIBLE, stream.findViewById(R.id.radio_touchscreen).getVisibility());
        assertEquals(stream.getColor(R.color.white_half_opacity), touchpad.getCurrentTextColor());
        assertEquals(List.of("mouseMode = 1", "mouseMode = 0"), StartApp.logs("streamer").subList(3, 5));
        assertEquals(List.of("mouse type TOUCHPAD", "mouse type TOUCHSCREEN"), StartApp.logs("SDL").subList(2, 4));
    }

    @Test
    public void touchesMoveTheRemoteMouseAsEachModeDoes() throws Exception {
        startStream();
        // In touchscreen mode the remote mouse is placed at the touch point, 150,120, once for the
        // whole gesture.
        host.run("touch down 100 100");
        host.run("touch move 150 120");
        host.run("touch up 150 120");
        // 300 ms is the delay after which, per MouseManagerTest, a later tap no longer pairs into
        // a double tap.
        host.run("wait 0.3");
        host.run("click hud_launcher_container");
        host.run("click button_screen_input");
        host.run("click button_touchpad");
        host.run("click button_close");
        // In touchpad mode moves are relative to the down point: 132,147 minus 100,100 gives 32,47
        // and 164,194 gives 64,94; the later down-up at one point ends with mouse click, and the
        // surface stays at 0,0 without zoom.
        host.run("touch down 100 100");
        host.run("touch move 132 147");
        host.run("touch move 164 194");
        host.run("touch up 164 194");
        host.run("touch down 164 194");
        host.run("touch up 164 194");
        assertEquals(List.of("mouse at 150,120 surface 0.0,0.0", "mouse type TOUCHPAD", "mouse at 32,47 surface 0.0,0.0",
                "mouse at 64,94 surface 0.0,0.0", "mouse click"), StartApp.logs("SDL").subList(2, 7));
    }

    @Test
    public void microphoneToggleSwitchesIconLabelAndNativeStatus() throws Exception {
        StreamerActivity stream = startStream();
        host.run("click hud_launcher_container");
        // Each click toggles the microphone: on shows microphone_on with a blue_ribbon label and
        // logs microphone = 1; off reverses both and logs 0.
        host.run("click button_microphone");
        assertEquals(R.drawable.microphone_on, drawableOf(stream.findViewById(R.id.microphone_iv)));
        TextView label = stream.findViewById(R.id.text_microphone);
        assertEquals(stream.getColor(R.color.blue_ribbon), label.getCurrentTextColor());
        host.run("click button_microphone");
        assertEquals(R.drawable.microphone_off, drawableOf(stream.findViewById(R.id.microphone_iv)));
        assertEquals(stream.getColor(R.color.white_half_opacity), label.getCurrentTextColor());
        assertEquals(List.of("microphone = 0", "microphone = 1", "microphone = 0"), StartApp.logs("streamer").subList(2, 5));
    }

    @Test
    public void controlChannelLogsCommandsSurvivesBadJsonAndClosesWithTheScreen() throws Exception {
        // host.server is otherwise unset in tests, so this test starts its own control server on
        // 8443 for send steps and stops it in finally so the port is free for later tests.
        host.server = new ControlServer(8443);
        host.server.startListening();
        try {
            StreamerActivity stream = startStream();
            // Polls in 0.1 s waits, at most 100 of them, until the stream screen's websocket
            // reports Opened.
            for (int i = 0; i < 100 && !StartApp.logs("Websocket").contains("Opened"); i++) {
                host.run("wait 0.1");
            }
            host.run("send {\"cmd\":\"enableInput\"}");
            host.run("send {\"cmd\":\"disableInput\"}");
            host.run("send nonsense");
            host.run("wait 0.5");
            // Each message is logged as received; known commands add enabled or disabled, and
            // invalid JSON is logged without finishing the screen.
            assertEquals(List.of("{\"cmd\":\"enableInput\"}", "enabled", "{\"cmd\":\"disableInput\"}", "disabled", "nonsense"),
                    StartApp.logs("WS"));
            assertFalse(stream.isFinishing());
            host.run("click hud_launcher_container");
            host.run("click button_exit");
            host.run("wait 1");
            // Leaving the stream closes the websocket, so after a second the server has no
            // connections.
            assertTrue(host.server.getConnections().isEmpty());
        } finally {
            host.server.stop(1000);
        }
    }
}
