/*
 * Registers this app's native code with React Native: two bridge modules, each built on the React
 * context it is given, and no native view managers, so JavaScript gains callable methods but no
 * custom UI components.
 */
package com.cylabex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands the bridge modules ApplicationPlayBridge and ToastExample to React Native.
 */
public class ApplicationPlayPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new ApplicationPlayModule(reactContext),
                new ToastModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
