/*
 * Exposes a React Native module called "ToastExample" whose show method displays a toast and
 * starts StreamerActivity for a result. The launch uses request code 1 and passes the IP in the
 * "IP" extra. The constructor registers the module for activity results and host lifecycle events.
 * When request code 1 returns, onActivityResult sends an "EventReminder" event to JavaScript
 * through sendEvent. The context is kept in a static field, so the last instance created sets it
 * for all instances.
 */
package com.cylabex;

import android.app.Activity;
import android.content.Intent;
import android.provider.AlarmClock;
import android.util.Log;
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

import java.util.HashMap;
import java.util.Map;

public class ToastModule extends ReactContextBaseJavaModule implements ActivityEventListener,
        LifecycleEventListener {

    private static ReactApplicationContext reactContext ;

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    ToastModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "ToastExample";
    }

    /**
     * Gives JavaScript the Toast duration values under SHORT and LONG, to pass back as show's
     * duration.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod
    public void show(String message, int duration, String ip) {
        // Any exception, for example when there is no current activity, is logged instead of
        // reaching JavaScript.
        try {
            Log.d("MyActivity","ip:"+ip);
            Toast.makeText(getReactApplicationContext(), message, duration).show();
            Activity currentActivity = getCurrentActivity();
            Intent intent = new Intent(currentActivity, StreamerActivity.class);
            intent.putExtra(AlarmClock.EXTRA_MESSAGE, "asdf");
            intent.putExtra("IP",ip);
            // Request code 1 must match the check in onActivityResult.
            currentActivity.startActivityForResult(intent,1);
            getCurrentActivity();
        } catch (Exception e) {
            Log.d("MyActivity","exception",e);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Log.d("MyActivity","test");
        // resultCode is not checked, so both 200 and 5 send the same event.
        if (requestCode == 1) {
            // Notify React Native that the streamer activity has returned
            Log.d("MyActivity","communication!");

            WritableMap params = Arguments.createMap();
            params.putString("eventProperty", "someValue");
            sendEvent(reactContext, "EventReminder", params);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onHostResume() {
        Log.d("MyActivity","Host resume!");
    }

    @Override
    public void onHostPause() {
        Log.d("MyActivity","Pause!");
    }

    @Override
    public void onHostDestroy() {
    }


    /**
     * Delivers the event to JavaScript listeners registered for eventName through the device event
     * emitter.
     */
    private void sendEvent(ReactContext reactContext, String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
