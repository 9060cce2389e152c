// Stand-in for React Native's ReactContext (React Native's runtime is not served here). It holds
// the native modules, the current activity and the listeners; the JavaScript side that hears
// events is a log line (tag ReactNativeJS) with the event's name and map.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            (eventName, data) -> Log.i("ReactNativeJS", "event " + eventName + " " + data);
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void addNativeModules(List<NativeModule> modules) {
        mNativeModules.addAll(modules);
    }

    public List<NativeModule> getNativeModules() {
        return mNativeModules;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Unlike React Native, which returns a proxy that forwards calls to the JavaScript
        // runtime, this stub only casts its single log-writing emitter, so asking for any
        // interface but RCTDeviceEventEmitter or its supertypes throws ClassCastException.
        return jsInterface.cast(mEventEmitter);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
