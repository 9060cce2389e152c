// Stand-in for React Native's LifecycleEventListener (React Native's runtime is not served here).
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
