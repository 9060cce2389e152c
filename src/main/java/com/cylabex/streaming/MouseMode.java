/*
 * Shared viewport state for the cursor strategies. updateMouseState records the screen size, scale
 * and surface offset, then derives the visible window's edges and centre in scaled-surface pixels,
 * which subclasses read through package-private fields. Example: offset -300, width 1000 and scale
 * 2 give left 300, right 1300, centre 800.
 */
package com.cylabex.streaming;

public class MouseMode {

	float m_left = 0.0f;
	float m_right = 0.0f;
	float m_top = 0.0f;
	float m_bottom = 0.0f;
		
	int m_screenWidth  = 0; 
	int m_screenHeight = 0;
	boolean m_zoomMode = false;
	
	float m_scale;
	float m_surfacePosX;
	float m_surfacePosY;
	
	float m_centerX;
	float m_centerY;
	
	float m_cursorX;
	float m_cursorY;
	float m_cursorPosX;
	float m_cursorPosY;
	
	public void updateMouseState(int screenWidth, int screenHeight, float surfacePosX,
			float surfacePosY, float scale, boolean isInResizeMode,
			float cursorPosX, float cursorPosY) 
	{
		m_left = Math.abs(surfacePosX);
		m_right = Math.abs(surfacePosX) + screenWidth;
		m_top = Math.abs(surfacePosY);
		m_bottom = Math.abs(surfacePosY) + screenHeight;
		
		m_screenWidth = screenWidth;
		m_screenHeight = screenHeight;
		m_scale = scale;
		
		m_zoomMode = isInResizeMode;
		m_cursorX = cursorPosX;
		m_cursorY = cursorPosY;
		
		m_surfacePosX = surfacePosX;
		m_surfacePosY = surfacePosY;

		// In zoom mode, cursor inputs are scaled to pixels, and the right and bottom edges are
		// capped at the scaled surface size.
		if (m_zoomMode) {
			m_cursorX = m_scale * m_cursorX * m_screenWidth;
			m_cursorY = m_scale * m_cursorY * m_screenHeight;
			
			if (m_bottom > m_screenHeight * m_scale)
				m_bottom = m_screenHeight * m_scale;
			if (m_right > m_screenWidth * m_scale)
				m_right = m_screenWidth * m_scale;
		}
		
		m_centerX = (m_left + m_right) / 2;
		m_centerY = (m_top + m_bottom) / 2;
	}
	
	public float getSurfacePosX() {
		return m_surfacePosX;
	}
	
	public float getSurfacePosY() {
		return m_surfacePosY;
	}
	
	/**
	 * Returns the position set by move, not m_cursorX.
	 */
	public float getCursorX() {
		return m_cursorPosX;
	}
	
	public float getCursorY() {
		return m_cursorPosY;
	}
}
