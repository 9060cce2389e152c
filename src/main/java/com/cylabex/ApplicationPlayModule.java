/*
 * Exposes a streaming client to JavaScript as the React Native module "ApplicationPlayBridge".
 * Setter methods copy JS-supplied settings into one IOManager held by each module instance. Query
 * methods compute a value from that IOManager and push it back as a device event instead of
 * returning it, so JS must already be listening on the named event. start records the display
 * resolution and launches StreamerActivity for a result, and a result code of 5 comes back to JS
 * as a StreamingListener event. The GPU name is read from shared preferences that MainActivity
 * fills once its GL surface exists.
 */
package com.cylabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cylabex.streaming.IOManager;

import java.util.HashMap;
import java.util.Map;

public class ApplicationPlayModule extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {


    /**
     * Static, so each newly constructed module replaces the context that sendEvent uses for every
     * instance.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Compared against resultCode in onActivityResult; any other result code produces no event.
     */
    private static final int EXIT_GAME_CODE = 5;
    /**
     * Unboxed to 1 as the request code for startActivityForResult; onActivityResult never checks
     * the request code.
     */
    private static final Integer START_STREAMING = 1;
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private IOManager ioManager = new IOManager();
    private static final String STANDARD_CODEC = "STANDARD";
    private WritableMap params;


    /**
     * Registering as an activity event listener is what lets onActivityResult see StreamerActivity
     * finish; the lifecycle callbacks only log.
     */
    ApplicationPlayModule(ReactApplicationContext context) {
        super(context);
        this.params  = Arguments.createMap();
        reactContext = context;
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public String getName() {
        return "ApplicationPlayBridge";
    }

    /**
     * Lets JS read SHORT and LONG as the Toast duration values.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }


    /**
     * Routes one setting by key, and keys not listed here are ignored without error. For "codec"
     * the passed param is not used and STANDARD_CODEC is stored instead.
     */
    @ReactMethod
    public void setStreamingParams(String key, String param) {
        switch (key) {
            case "email":
                ioManager.setEmail(param);
                break;
            case "language":
                ioManager.setLanguage(param);
                break;
            case "codec":
                ioManager.setCodec(STANDARD_CODEC);
                break;
            case "RTSPServer":
                ioManager.setRTSPServer(param);
                break;
            case "userId":
                ioManager.setUserId(param);
                break;
            case "serverId":
                ioManager.setServerId(param);
                break;
            case "sessionId":
                ioManager.setSessionId(param);
                break;
        }
    }

    /**
     * Passes the latlong string to IOManager unchanged and delivers the result as a RegionsEmitter
     * event under the key "regions".
     */
    @ReactMethod
    public void getNearestRegion(String latlong) {
        Log.d("IOManager", latlong);
        WritableMap region = Arguments.createMap();

        String nearestRegion = ioManager.getRegion(latlong);

        region.putString("regions",nearestRegion);

        Log.d("IOManagerReg", nearestRegion);


        sendEvent(reactContext, "RegionsEmitter", region);


    }

    /**
     * Delivers the result as a ServerVersionEmitter event under the key "maxServerVersion".
     */
    @ReactMethod
    public void getMaxServerVersion(String latlong) {
       WritableMap versionReturn = Arguments.createMap();
       versionReturn.putString("maxServerVersion", ioManager.getMaxServerVersion(latlong));


       sendEvent(reactContext, "ServerVersionEmitter", versionReturn);
    }

    /**
     * Delivers the message as an AndroidMessage event under the key "androidMessage".
     */
    @ReactMethod
    public void getAndroidMessage() {


        String message = ioManager.getAndroidMessage();


        WritableMap messageToSend = Arguments.createMap();
        messageToSend.putString("androidMessage", message);

        sendEvent(reactContext, "AndroidMessage", messageToSend);
    }

    @ReactMethod
    public void setEnvironmentType(String enviromentType) {
        ioManager.setEnvironment(enviromentType);
    }


    /**
     * Reads the display's pixel size, which follows the current orientation. On a Wi-Fi band at or
     * below 2500 MHz the resolution is fixed at 1280x720; otherwise the display size is passed as
     * is, for example 2400x1080 in landscape. The frame rate is 60 in both branches.
     */
    @ReactMethod
    public void setScreenResolution() {

        //Aktuelle Werte vom native java holen
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getReactApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        if (isWifi2_4()) {
            ioManager.setMaxFramerate(60);
            ioManager.setScreenResolution(1280, 720); //sdl: wifi frequency <= 2500, max 720p (werte setzen in ioManager)
        } else  {
            ioManager.setMaxFramerate(60);
            ioManager.setScreenResolution(width, height);
        }
    }

    @ReactMethod
    public void setClientIP(String ip) {
        ioManager.setClientIP(ip);
    }

    @ReactMethod
    public void setFingerprint(String fingerprint) {
        ioManager.setFingerprint(fingerprint);
    }

    @ReactMethod
    public void setCPUName(String cpuName) {
        ioManager.setCPUName(cpuName);
    }

    /**
     * Falls back to "no_info" when MainActivity's GL surface has not yet written GPU_NAME, so the
     * result depends on when this is called.
     */
    @ReactMethod
    public void setGPUName() {
        String gpuName = getReactApplicationContext().getSharedPreferences("GPU_INFO", Context.MODE_PRIVATE).getString("GPU_NAME", "no_info");
        ioManager.setGPUName(gpuName);
    }

    /**
     * Delivers the IOManager value as a DeviceTypeEmitter event holding the int "deviceType".
     */
    @ReactMethod
    public void getDeviceType() {
        int deviceType = ioManager.getDeviceType();

        WritableMap type = Arguments.createMap();
        type.putInt("deviceType", deviceType);

        sendEvent(reactContext, "DeviceTypeEmitter", type);
    }


    /**
     * The resolution is set first so that IOManager holds it before StreamerActivity starts. Any
     * exception, such as one caused by a null current activity, is only logged, and JS receives no
     * event.
     */
    @ReactMethod
    public void start(String ip) {
        try {
            setScreenResolution();  //Auslesen der aktuellen Bildschirmauflösung
            Activity currentActivity = getCurrentActivity();
            Intent intent = new Intent(currentActivity, StreamerActivity.class);
            intent.putExtra("IP", ip);
            currentActivity.startActivityForResult(intent, START_STREAMING);
        } catch (Exception e) {
            Log.d("MyActivity", "exception", e);
        }
    }

    /**
     * Only result code 5 emits anything; it sends a fresh map whose "exitGame" is the string
     * "true", not a boolean.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("MyActivity", "test");
        if (resultCode == EXIT_GAME_CODE) {
            Log.d("MyActivity", "communication!");
            WritableMap params = Arguments.createMap();
            params.putString("exitGame", "true");
            sendEvent(reactContext, "StreamingListener", params);
        }
    }

    @Override
    public void onHostResume() {
        Log.d("MyActivity", "Host resume!");
    }

    @Override
    public void onHostPause() {
        Log.d("MyActivity", "Pause!");
    }

    @Override
    public void onHostDestroy() {
        Log.d("MyActivity", "on host destroy");
    }

    /**
     * Delivers the map to JS listeners subscribed to eventName through RCTDeviceEventEmitter.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * The frequency is in MHz. For example, 2437 gives true and 5180 gives false.
     */
    public boolean isWifi2_4() {
        Log.v("SDL WIFI", "get wifi frequency");
        WifiManager manager = (WifiManager) getReactApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        int frequency = info.getFrequency();

        Log.v("SDL WIFI","frequency " + frequency);
        if (frequency <= 2500) {
            return true;
        }
        return false;
    }
}
