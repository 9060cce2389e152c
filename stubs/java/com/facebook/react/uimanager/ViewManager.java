// Stand-in for React Native's ViewManager (React Native's runtime is not served here).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
