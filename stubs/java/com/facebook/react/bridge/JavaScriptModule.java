// Stand-in for React Native's JavaScriptModule (React Native's runtime is not served here).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
