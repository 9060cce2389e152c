/*
 * Declares float getters for a cursor position and a surface offset.
 */
package com.cylabex.streaming;

public interface IMouse {
	
	public float getCursorX();
	public float getCursorY();
	
	public float getSurfacePosX();
	public float getSurfacePosY();
}
