package com.cylabex.streaming;

/**
 * Input mode; IOManager sends TOUCHSCREEN as 0 and TOUCHPAD as 1.
 */
public enum MouseType {
	TOUCHSCREEN,
	TOUCHPAD
}
