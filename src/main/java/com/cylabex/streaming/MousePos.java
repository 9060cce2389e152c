package com.cylabex.streaming;

/**
 * Immutable snapshot of a cursor position, with the surface offset carried in the zoom fields.
 */
public final class MousePos {

	public final float m_cursorX;
	public final float m_cursorY;
	public final float m_zoomX;
	public final float m_zoomY;
	
	public MousePos(float cursorX, float cursorY, float zoomX, float zoomY) {
		m_cursorX = cursorX;
		m_cursorY = cursorY;
		m_zoomX = zoomX;
		m_zoomY = zoomY;
	}
}
