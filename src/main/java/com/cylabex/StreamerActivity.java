/*
 * Runs a streaming session inside an SDL-based activity that is started with an "IP" extra. That
 * IP becomes the only native argument and the host part of a secure WebSocket URL. onCreate reads
 * the extra first, adds a launcher button, and inflates three overlay views that stay detached
 * until needed. It then opens the socket and starts a one-second poll of IOManager status
 * messages. Last, it queues microphone-off, window styling and startStreaming to run after it
 * returns. The overlay methods attach and detach the shared views, and two flags track which
 * overlay is visible; those flags are never both true.
 */
package com.cylabex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylabex.streaming.IOManager;
import com.cylabex.streaming.MouseType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.SDLActivity;

public class StreamerActivity extends SDLActivity {

    private Context context;

    /**
     * Set by getIntentParams and read by getArguments and connectWebSocket, so it must be assigned
     * before either of them runs.
     */
    String ip = "";
    private IOManager ioManager = new IOManager();
    String keyboardText = "";
    Boolean keyboardShown = false;
    /**
     * HUDShown and HUDScreenInputShown record which overlay is currently attached to mainLayout;
     * the overlay methods check them before adding views, so a view is not added twice.
     */
    Boolean HUDShown = false;
    View HUDinflatedLayout = null;
    ViewGroup mainLayout;
    Boolean HUDScreenInputShown = false;
    View HUDScreenInputInflatedLayout = null;
    View HUDLogo = null;
    private WebSocketClient mWebSocketClient;
    private Timer timer;
    enum SCREEN_INPUT_MODES{TOUCHPAD, TOUCHSCREEN};
    /**
     * Starts as TOUCHSCREEN, so turnOnTouchscreenMode does nothing until touchpad mode has been
     * selected once.
     */
    SCREEN_INPUT_MODES currentMode = SCREEN_INPUT_MODES.TOUCHSCREEN;
    ImageView hud_launcher_button = null;
    /**
     * Result code handed to the caller when the session ends through exitGame.
     */
    int EXIT_GAME_CODE = 5;
    private final String WS_PORT = "8443";

    /**
     * Values compared against each "streamingStatusNotifications" entry in the polled status
     * messages; only PACKAGE_LOSS and STOPPED get their own handling.
     */
    private final int RUNNING = 0;
    private final int INITIALIZING = 1;
    private final int STOPPED = 2;
    private final int RESTARTING = 3;
    private final int PACKAGE_LOSS = 4;
    private final int BANDWITH_LOW = 5;
    private final int CLIENT_IDLE = 6;
    private final int CLIENT_STOP = 7;
    private final int GRAPHICS_TOO_HIGH = 8;
    private final int GAMEPAD_CONNECTED = 9;
    private final int GAMEPAD_DISCONNECTED = 10;
    private final int OTHER = 99;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.context = getApplicationContext();

        // Keeps the display awake for the length of the stream.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setBackgroundColor(Color.GREEN);
        relativeLayout.setLayoutParams(layoutParams);

        this.getIntentParams();
        // Overlays go into the inherited mLayout, and views added later are drawn above earlier
        // ones.
        this.mainLayout = this.mLayout;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against mainLayout so it gets that parent's layout params, but attached
        // explicitly by the next line.
        View inflatedLayout = inflater.inflate(R.layout.hud_launcher_layout, mainLayout, false);
        mainLayout.addView(inflatedLayout);

        // This lookup only succeeds because the launcher layout was attached just above.
        this.hud_launcher_button = findViewById(R.id.hud_launcher_button);

        // These three views are inflated once and kept detached; the overlay methods attach and
        // remove the same instances each time.
        this.HUDinflatedLayout = inflater.inflate(R.layout.hud_layout, this.mainLayout, false);
        this.HUDScreenInputInflatedLayout = inflater.inflate(R.layout.hud_screen_input_layout, this.mainLayout, false);
        this.HUDLogo = inflater.inflate(R.layout.hud_logo, this.mainLayout, false);

        View btn = findViewById(R.id.hud_launcher_container);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click toggles the HUD on or off.
                showOverlay(mainLayout);
            }
        });

        // Must follow getIntentParams, because the socket URL is built from ip, which must be non-null
        // here.
        this.connectWebSocket();

        View inflated_notification = inflater.inflate(R.layout.notification_layout, mainLayout, false);
        // Starts the background status poll, which keeps running until onDestroy cancels the
        // timer.
        this.getStreamingStatus(ioManager, inflated_notification);

        SDLActivity.getCurrentOrientation();

        // Posted to the decor view, so this runs on the UI thread after onCreate returns; it
        // starts the microphone off, which matches isMicrophoneOn starting false.
        Runnable r = new Runnable() {
            public void run() {
                onMicrophoneOff();
                setWindowStyle(true);
                startStreaming();
            }
        };
        getWindow().getDecorView().post(r);
    }



    /**
     * True only when every bit in flags is set; for example, flags 0x6 against a visibility of 0x4
     * gives 0x4, which is not 0x6, so the result is false.
     */
    public static boolean hasFlags(View view, int flags) {
        return (view.getSystemUiVisibility() & flags) == flags;
    }

    // HUD FUNCTIONS

    public void showScreenInputOverlay(View view) {
        if (!this.HUDScreenInputShown) {
            // The logo is removed and then added again after the input layout, so it stays on top
            // of the overlay.
            this.mainLayout.removeView(this.HUDLogo);
            this.mainLayout.removeView(this.HUDinflatedLayout);
            this.mainLayout.addView(this.HUDScreenInputInflatedLayout);
            this.mainLayout.addView(this.HUDLogo);
            this.HUDScreenInputShown = true;
            this.HUDShown = false;
        }
    }

    public void showOverlay(ViewGroup view) {
        // With nothing shown, this attaches the main HUD; otherwise it removes whichever overlay
        // is attached, so one call toggles the HUD either way.
        if (!this.HUDShown && !this.HUDScreenInputShown) {
            view.addView(this.HUDinflatedLayout);
            view.addView(this.HUDLogo);
            this.hud_launcher_button.setImageResource(R.drawable.button_overlay_show);
            this.HUDShown = true;
        } else {
            if (this.HUDShown) {
                view.removeView(this.HUDinflatedLayout);
            }
            if (this.HUDScreenInputShown) {
                view.removeView(this.HUDScreenInputInflatedLayout);
            }
            // The logo goes with both overlays, so it is removed in either case.
            view.removeView(this.HUDLogo);
            this.hud_launcher_button.setImageResource(R.drawable.button_overlay_hide);
            this.HUDShown = false;
            this.HUDScreenInputShown = false;
        }
    }

    public void backScreenInputOverlay (View view) {
        // Only acts while the screen-input overlay is the visible one; it swaps that overlay back
        // to the main HUD.
        if (!this.HUDShown && this.HUDScreenInputShown) {
            this.mainLayout.removeView(this.HUDLogo);
            this.mainLayout.removeView(this.HUDScreenInputInflatedLayout);
            this.mainLayout.addView(this.HUDinflatedLayout);
            this.mainLayout.addView(this.HUDLogo);
            this.hud_launcher_button.setImageResource(R.drawable.button_overlay_show);
            this.HUDScreenInputShown = false;
            this.HUDShown = true;
        }
    }

    public void closeScreenInputOverlay(View view) {
        // Closes everything directly from the screen-input overlay without going back through the
        // main HUD.
        if (!this.HUDShown && this.HUDScreenInputShown) {
            this.mainLayout.removeView(this.HUDScreenInputInflatedLayout);
            this.hud_launcher_button.setImageResource(R.drawable.button_overlay_hide);
            this.HUDScreenInputShown = false;
            this.mainLayout.removeView(this.HUDLogo);
        }
    }

    // END HUD FUNCTION

    protected void getIntentParams() {
        Intent intent = getIntent();
        ip = intent.getStringExtra("IP");
        Log.d("MyActivity","get ip");
        Log.d("MyActivity", ip);
        Intent data = new Intent();
        data.putExtra("Test", "Test");
        // A result of 200 is set up front, so any finish that does not pass through exitGame
        // reports 200 to the caller.
        setResult(200, data);
    }

    @Override
    protected String[] getArguments() {
        Log.d("MyActivity","arguments");
        // The IP is the only argument handed to the native side.
        return new String[]{ip};
    }

    private void getStreamingStatus(IOManager ioManager, View inflated_notification) {
            timer = new Timer();
            // Runs on the Timer's own thread, not the UI thread, starting at once and repeating
            // every 1000 ms.
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    String msg = ioManager.getAndroidMessage();
                    try {
                        // Expects {"message":[{"streamingStatusNotifications":n}, ...]}. Any parse
                        // failure, including a null message, is caught below and the tick is
                        // skipped; entries before a bad element have already been handled.
                        JSONObject jsonObj = new JSONObject(msg);
                        JSONArray json_arr = jsonObj.getJSONArray("message");

                        for (int i=0; i<json_arr.length(); i++) {
                            JSONObject obj = json_arr.getJSONObject(i);
                            int type = obj.getInt("streamingStatusNotifications");
                            switch (type) {
                                case PACKAGE_LOSS:
                                    Log.d("IOManagerToy", "package loss");
                                    break;
                                case STOPPED:
                                    // Ends the session from the timer thread once the status
                                    // reports STOPPED (2).
                                    exitGame(null);
                                    break;
                                default:
                                    Log.d("IOManagerToy", "" + type);
                                    break;
                            }
                        }
                    } catch(Exception e) {
                        Log.d("IOManager", "error");
                    }
                }
            }, 0, 1000);
    }

    public void showKeyboard(View view) {
        // Opens text input over a 1920 by 600 area at the top left, then toggles the overlay
        // through showOverlay.
        this.showTextInput(0, 0, 1920, 600);
        this.showOverlay(this.mainLayout);
    }

    public void exitGame(View view) {
        Log.d("EXIT", "exit method called");
        Intent data = new Intent();
        // Replaces the earlier 200 result with 5 so the caller can tell an explicit exit apart.
        setResult(EXIT_GAME_CODE, data);
        // Streaming is stopped before finish so the native side shuts down first.
        this.stopStreaming();
        finish();
    }

    public void turnOnTouchscreenMode(View view) {
        // The guard keeps repeated taps from sending the same mode change again.
        if (currentMode == SCREEN_INPUT_MODES.TOUCHPAD) {
            // IOManager, SDL's mouse type and currentMode are changed together so they stay in the
            // same mode.
            ioManager.setTouchscreeMode();
            this.setMouseType(MouseType.TOUCHSCREEN);
            currentMode = SCREEN_INPUT_MODES.TOUCHSCREEN;
            findViewById(R.id.radio_touchscreen).setVisibility(View.VISIBLE);
            TextView tv_touchscreen = findViewById(R.id.text_touchscreen);
            tv_touchscreen.setTypeface(tv_touchscreen.getTypeface(), Typeface.BOLD);
            tv_touchscreen.setTextColor(getColor(R.color.white));

            findViewById(R.id.radio_touchpad).setVisibility(View.INVISIBLE);
            TextView tv_touchpad = findViewById(R.id.text_touchpad);
            tv_touchpad.setTypeface(Typeface.DEFAULT);
            tv_touchpad.setTextColor(getColor(R.color.white_half_opacity));
        }
    }

    public void turnOnTouchPadMode(View view) {
        if (currentMode == SCREEN_INPUT_MODES.TOUCHSCREEN) {
            ioManager.setTouchpadMode();
            this.setMouseType(MouseType.TOUCHPAD);
            currentMode = SCREEN_INPUT_MODES.TOUCHPAD;

            findViewById(R.id.radio_touchscreen).setVisibility(View.INVISIBLE);
            TextView tv_touchscreen = findViewById(R.id.text_touchscreen);
            tv_touchscreen.setTypeface(Typeface.DEFAULT);
            tv_touchscreen.setTextColor(getColor(R.color.white_half_opacity));

            findViewById(R.id.radio_touchpad).setVisibility(View.VISIBLE);
            TextView tv_touchpad = findViewById(R.id.text_touchpad);
            tv_touchpad.setTypeface(tv_touchscreen.getTypeface(), Typeface.BOLD);
            tv_touchpad.setTextColor(getColor(R.color.white));
        }
    }

    /**
     * Starts false, matching the onMicrophoneOff call queued in onCreate.
     */
    private boolean isMicrophoneOn = false;

    public void toggleMicrophone (View view) {
        if (this.isMicrophoneOn) {
            Log.d("MICRO", "microphone off");
            ((ImageView)findViewById(R.id.microphone_iv)).setImageDrawable(this.getDrawable(R.drawable.microphone_off));
            ((TextView)findViewById(R.id.text_microphone)).setTextColor(this.getColor(R.color.white_half_opacity));
            this.onMicrophoneOff();
        } else {
            Log.d("MICRO", "microphone on");
            ((ImageView)findViewById(R.id.microphone_iv)).setImageDrawable(this.getDrawable(R.drawable.microphone_on));
            ((TextView)findViewById(R.id.text_microphone)).setTextColor(this.getColor(R.color.blue_ribbon));
            this.onMicrophoneOn();
        }

        // Flipped after the IOManager call, so the flag always describes the state just applied.
        this.isMicrophoneOn = !this.isMicrophoneOn;
    }

    private void onMicrophoneOn () {
        this.ioManager.setMicrophoneWorking(true);
    }

    private void onMicrophoneOff () {
        this.ioManager.setMicrophoneWorking(false);
    }

    private void connectWebSocket() {

        // The instance host name uses the IP address with dots replaced by dashes
        String hostIp = this.ip.replaceAll("\\.", "-");

        URI uri;
        try {
            String URL = String.format("wss://i-%s.instances.gamestream.example:%s", hostIp, this.WS_PORT);
            uri = new URI(URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // Returning here leaves mWebSocketClient null, which is why onDestroy checks it before
            // closing.
            return;
        }

        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.i("Websocket", "Opened");
            }

            @Override
            public void onMessage(final String message) {
                // Socket callbacks arrive on the client's own thread, so handling moves to the UI
                // thread.
                StreamerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("WS", message);
                        try {
                            JSONObject obj = new JSONObject(message);
                            // A message without "cmd" throws JSONException, which is caught below;
                            // the recognised commands are only logged.
                            String cmd = obj.getString("cmd");

                            if (cmd.equals("enableInput")) {
                                Log.d("WS", "enabled");

                            } else if (cmd.equals("disableInput")) {
                                Log.d("WS", "disabled");

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i("Websocket", "Closed " + reason);
            }

            @Override
            public void onError(Exception e) {
                Log.i("Websocket", "Error " + e.getMessage());
            }
        };
        // connect() returns at once and the handshake runs in the background, with the results
        // reported through the callbacks above.
        mWebSocketClient.connect();
    }

    @Override
    protected void onPause() {
        Log.d("MyActivity","on pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("MyActivity","on resume 2");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.d("MyActivity","on stop");
        super.onStop();
         // Finishing in onStop means leaving the activity ends the streaming session.
         finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the status poll and closes the socket if one was created, so neither keeps running
        // after the activity is gone.
        timer.cancel();
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }
        super.onDestroy();
    }

}
