/*
 * Java front for the native "streamer" library. The library loads when the class is initialized,
 * and the constructor asks the native side to create its object and keeps the returned handle.
 * Every other method forwards a setting or query to a static native method. Those natives are
 * static and take no handle, so calls reach the native side whether or not a handle is held. Apart
 * from the handle, the only Java-side state is the mouse mode last chosen here.
 */
package com.cylabex.streaming;

import android.util.Log;

public class IOManager {

	static {
		// Runs once, at class initialization. If the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError and the class cannot be used at all.
		System.loadLibrary("streamer");
	}

	private static final String TAG = "IOManager";
	/**
	 * Handle returned by createCppObject; zero means none is held. No method here passes it back
	 * to native code.
	 */
	private long objPtr = 0;
	/**
	 * Mirrors the mode last sent through setTouchscreeMode or setTouchpadMode. It starts as
	 * TOUCHSCREEN before anything has been sent.
	 */
	private MouseType m_mouseType = MouseType.TOUCHSCREEN;

	public IOManager() {
		Log.v(TAG, "CONSTRUCTOR");
		objPtr = createCppObject();
		Log.v(TAG, "PTR: " + objPtr);
	}

	/**
	 * Clears only the Java-side handle; deleteCppObject is not called here.
	 */
	public void cleanup() {
		objPtr = 0;
	}

	public String getRegion(String key) {
		return getRegionNative(key);
	}

	public String getAppVersion() {
		return getAppVersionNative();
	}

	public String getCustomCodecSupport() {
		return getCustomCodecSupportNative();
	}

	public String getBatteryStatus() {
		return getBatteryStatusNative();
	}

	public String getMaxServerVersion(String uriString) {
		return getMaxServerVersionNative(uriString);
	}
	
	public String getAndroidMessage() {
		// Any Exception from the native call becomes its message, so callers get a String instead
		// of a throw; that message may be null.
		try {
			return getMessageNative();
		}
		catch(Exception e) {
			return e.getMessage();
		}
	}

	public String getLanguage() {
		return getLanguageNative();
	}

	public String getEmail() {
		return getEmailNative();
	}

	public String getRTSPServer() {
		return getRTSPServerNative();
	}

	public String getCodec() {
		return getCodecNative();
	}

	public String getEnvironment() {
		return getEnvironmentNative();
	}

	public void setLanguage(String language) {
		setLanguageNative(language);
	}

	public void setEmail(String email) {
		setEmailNative(email);
	}

	public void setRTSPServer(String rtspServer) {
		setRTSPServerNative(rtspServer);
	}

	public void setServerId(String serverId) {
		setServerIdNative(serverId);
	}

	public void setSessionId(String sessionId) {
		setSessionIdNative(sessionId);
	}

	public void setUserId(String userId) {
		setUserIdNative(userId);
	}

	public void setCodec(String codec) {
		setCodecNative(codec);
	}

	public void setEnvironment(String environment) {
		setEnvironmentNative(environment);
	}

	public void setScreenResolution(int width, int height) {
		setScreenResolutionNative(width, height);
	}

	public int getDeviceType() {
		return getDeviceTypeNative();
	}

	public void setGPUName(String gpu) {
		setGPUNameNative(gpu);
	}

	public void setCPUName(String cpuName) {
		setCPUNameNative(cpuName);
	}

	public void setClientIP(String clientIP) {
		setClientIPNative(clientIP);
	}

	public void setFingerprint(String fingerprint) {
		setFingerprintNative(fingerprint);
	}
	
	public void setMicrophoneWorking(Boolean working) {
		// Unboxes the Boolean, so a null argument throws NullPointerException; true is sent as 1
		// and false as 0.
		if (working) setMicrophoneStatusNative(1);
		else setMicrophoneStatusNative(0);
	}
	
	public void setMaxFramerate(int maxFramerate) {
		setMaxFramerateNative(maxFramerate);
	}

	public void setMaxBandwidth(int maxBandwidth) {
		// Forwards to the native method named setMaxTargetBandwidth, which has no Native suffix.
		setMaxTargetBandwidth(maxBandwidth);
	}
	
	public void setTouchscreeMode() {
		// Mode codes sent to native code are 0 for touchscreen and 1 for touchpad; the local field
		// is updated first.
		m_mouseType = MouseType.TOUCHSCREEN;
		setMouseMode(0);
	}
	
	public void setTouchpadMode() {
		m_mouseType = MouseType.TOUCHPAD;
		setMouseMode(1);
	}
	
	public MouseType getMouseMode() {
		// Returns the locally recorded mode, not a value read back from native code.
		return m_mouseType;
	}

	/**
	 * Native entry points; all are static, so they act on native-side state and not on this
	 * instance.
	 */
	public static native long createCppObject();
	public static native void deleteCppObject();

	public static native String getRegionNative(String key);
	public static native String getAppVersionNative();
	public static native String getCustomCodecSupportNative();
	public static native String getBatteryStatusNative();
	public static native String getMaxServerVersionNative(String uriString);
	public static native String getMessageNative();
	public static native String getLanguageNative();
	public static native String getEmailNative();
	public static native String getRTSPServerNative();
	public static native String getCodecNative();
	public static native String getEnvironmentNative();

	public static native void setLanguageNative(String language);
	public static native void setEmailNative(String email);
	public static native void setRTSPServerNative(String rtspServer);
	public static native void setServerIdNative(String serverId);
	public static native void setSessionIdNative(String sessionId);
	public static native void setUserIdNative(String userId);
	public static native void setCodecNative(String codec);
	public static native void setEnvironmentNative(String environment);
	public static native void setScreenResolutionNative(int width, int height);
	public static native int getDeviceTypeNative();
	public static native void setGPUNameNative(String gpu);
	public static native void setCPUNameNative(String cpuName);
	public static native void setClientIPNative(String clientIP);
	public static native void setFingerprintNative(String fingerprint);
	public static native void setMouseMode(int mode);
	public static native void setMicrophoneStatusNative(int working);
	public static native void setMaxFramerateNative(int maxTargetFramerate);
	public static native void setMaxTargetBandwidth(int maxTargetBandwidth);
}
