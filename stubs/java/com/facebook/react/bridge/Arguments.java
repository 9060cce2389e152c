// Stand-in for React Native's Arguments (React Native's runtime is not served here).
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
