// Stand-in for React Native's ReactApplication (React Native's runtime is not served here).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
