/*
 * Turns touch input into cursor motion and panning of a zoomed surface, using two strategies that
 * share the MouseMode state layout. The touchpad mode moves a normalized cursor by finger deltas,
 * and the touchscreen mode only pans while zoomed. Public methods route to whichever strategy
 * m_mouseType selects, and each strategy keeps its own state. So updateMouseState should run for
 * the active mode before move, and getCursorPos then copies the result into a MousePos.
 * Separately, setTap and isDoubleTap count quick taps by wall-clock time.
 */
package com.cylabex.streaming;

import android.util.Log;

public class MouseManager {

	/**
	 * Kept apart from IOManager's mode field; changing it here notifies no native code, and the
	 * newly active strategy keeps whatever state it last received.
	 */
	private MouseType m_mouseType = MouseType.TOUCHSCREEN;

	private Touchpad m_mouseTouchpad = new Touchpad();
	private Touchscreen m_mouseTouchscreen = new Touchscreen(); 
	
	private int m_numberOfTaps = 0;
	private long m_lastTapTimeMs = 0;
	private long m_touchDownMs = 0;
	/**
	 * Window in milliseconds used both for how long a touch may last and for the gap allowed
	 * between taps.
	 */
	private int m_minTimeBetweenTap = 220;
	
	/**
	 * Moves the cursor by the change in finger position since the last call, and in zoom mode pans
	 * the surface when the cursor passes a viewport edge.
	 */
	private static class Touchpad extends MouseMode {

		/**
		 * Previous finger position; setXY seeds it so the first move measures from touch-down.
		 */
		private float m_x1;
		private float m_y1;
		
		private boolean move(float x, float y, float speedX, float speedY) {
			float localX = x - m_x1;
			float localY = y - m_y1;
			
			m_x1 = x;
			m_y1 = y;
			
			// Adds the caller-supplied speed on top of the raw delta.
			localX += speedX;
			localY += speedY;
			
			// Outside zoom mode, fixCursorPos wraps the value once into the unit range.
			if (m_zoomMode == false) {
				localX = fixCursorPos(localX);
				localY = fixCursorPos(localY);
			}
			
			float x1 = localX;
			float y1 = localY;
						
			boolean isXOutOfBounds = false;
			boolean isYOutOfBounds = false;
			
			if (m_zoomMode) {
				// Converts to pixels on the scaled surface: with scale 2 and width 1000, 0.4
				// becomes 800.
				x1 = m_scale * x1 * m_screenWidth;
				y1 = m_scale * y1 * m_screenHeight;
				
				// If the pixel position is off the surface or exactly at the viewport centre, the
				// cursor keeps its previous position.
				if (checkCursorBoundX(x1, localX) == false) {
					x1 = m_scale * m_cursorPosX * m_screenWidth;
					localX = m_cursorPosX;
				}	
				
				if (checkCursorBoundY(y1, localY) == false) {
					y1 = m_scale * m_cursorPosY * m_screenHeight;
					localY = m_cursorPosY;
				}
				
				// Both axes are checked even if the first one pans; the result is true when either
				// axis panned.
				isXOutOfBounds = setZoomPosX(x1);
				isYOutOfBounds = setZoomPosY(y1);
				m_cursorPosX = localX;
				m_cursorPosY = localY;
				
				return (isXOutOfBounds == true || isYOutOfBounds == true);
			}
			
			m_cursorPosX = localX;
			m_cursorPosY = localY;
			
			return false;
		}
		
		/**
		 * Stores and accepts newX when x lies right of centre but not past the scaled width, or
		 * left of centre and above zero; x equal to m_centerX is rejected.
		 */
		private boolean checkCursorBoundX(float x, float newX) {
			if (x > m_centerX) {
				if (x <= (m_screenWidth * m_scale)) {
					m_cursorPosX = newX;
					return true;
				}
			}
			else if (x < m_centerX) {
				if (x > 0) {
					m_cursorPosX = newX;
					return true;
				}
			}
			
			return false;
		}
		
		private boolean checkCursorBoundY(float y, float newY) {
			if (y < m_centerY) {
				if (y > 0) {
					m_cursorPosY = newY;
					return true;
				}
			}
			else if (y > m_centerY) {
				if (y <= (m_screenHeight * m_scale)) {
					m_cursorPosY = newY;
					return true;

				}
			}
			
			return false;	
		}
		
		private boolean setZoomPosX(float x) {
			// Past the right edge, the offset shifts so x lands on that edge. With width 1000 and
			// scale 2, x 1200 gives -200, and the offset is held at -(2000 - 1000) = -1000 at the
			// far side.
			if (x >= m_right && x > m_centerX) {
				float newSurfacePosX = -(x - m_screenWidth);
				if (Math.abs(m_surfacePosX) + 1 >= m_screenWidth * m_scale - m_screenWidth || Math.abs(newSurfacePosX) >= m_screenWidth * m_scale - m_screenWidth) {
					m_surfacePosX = -(m_screenWidth * m_scale - m_screenWidth);
				}
				else {
					m_surfacePosX = -(x - m_screenWidth);
				}
				
				return true;
			}
			else if (x <= m_left && x < m_centerX) {
				if (x > 0) {
					m_surfacePosX = -x;
					return true;
				}
			}
			
			return false;
		}
		
		private boolean setZoomPosY(float y) {
			// Works like the horizontal case, except that the clamp tests only the current offset.
			if (y >= m_bottom && y > m_centerY) {
				if (Math.abs(m_surfacePosY) + 1 > m_screenHeight * m_scale - m_screenHeight) {
					m_surfacePosY = -(m_screenHeight * m_scale - m_screenHeight);
				}
				else {
					m_surfacePosY = -(y - m_screenHeight);
				}
				return true;
			}
			else if (y <= m_top && y < m_centerY) {
				if (m_screenHeight > 0) {
					m_surfacePosY = -(y);
					return true;
				}
			}
			
			return false;
		}
		
		public void setXY(float x, float y) {
			m_x1 = x;
			m_y1 = y;
		}
		
		/**
		 * Wraps by a single unit: 1.3 gives 0.3 and -0.2 gives 0.8, but 2.5 only drops to 1.5.
		 */
		private float fixCursorPos(float value) {
			if (value > 1.0f) {
				value -= 1.0f;
			}
			if (value < 0f) {
				value += 1.0f;
			}
			
			return value;
		}
	}
	
	/**
	 * Pans only in zoom mode, shifting the surface offset by the rounded finger delta and leaving
	 * the cursor position untouched.
	 */
	private static class Touchscreen extends MouseMode {

		private int m_offset = 35;
		
		/**
		 * Direction 1 makes the offset more negative by value, and direction 2 moves it back
		 * toward zero, stopping at 0. When the step would exceed the scaled width, the offset is
		 * set to that positive width, and move then replaces it with the negative limit.
		 */
		private void setZoomPosX(float x, int pos, int value) {
			if (pos == 1/* right */) {
				if (Math.abs(m_surfacePosX) + value < m_scale * m_screenWidth)
					m_surfacePosX = m_surfacePosX - value;
				else {
					m_surfacePosX = m_scale * m_screenWidth;
				}
			}
			if (pos == 2/* left */) {
				if (m_surfacePosX + value < 0)
					m_surfacePosX += value;
				else
					m_surfacePosX = 0;
				
			}
		}
		
		private void setZoomPosY(float y, int pos, int value) {
			if (pos == 3) {
				if (Math.abs(m_surfacePosY) + value < m_scale * m_screenHeight)
					m_surfacePosY -= value ;
				else {
					m_surfacePosY = m_scale * m_screenHeight;
				}	
			}
			if (pos == 4) {
				if (m_surfacePosY + value < 0)
					m_surfacePosY += value;
				else
					m_surfacePosY = 0;
			}
		}
		
		private boolean move(float x, float y, float deltaX, float deltaY) {
			
			if (m_zoomMode) {
				int pos;
				
				// A zero delta selects direction 2 (and 4 for y), with a step of zero.
				pos = deltaX > 0 ? 1 : 2;
				
				if (pos == 1)
					Log.v("SDL", "dir r");
				else
					Log.v("SDL", "dir l");
				
				// Deltas are rounded and then made positive: -3.6 becomes a step of 4 in direction
				// 2.
				setZoomPosX(x, pos, Math.abs(Math.round(deltaX)));
				setZoomPosY(y, pos = deltaY > 0 ? 3 : 4, Math.abs(Math.round(deltaY)));
				
				
				// Caps panning at the surface overhang: width 1000 and scale 2 allow offsets down
				// to -1000, and any larger magnitude, including a positive one, becomes -1000.
				if (Math.abs(m_surfacePosX) > m_screenWidth * m_scale - m_screenWidth) {
					m_surfacePosX = -(m_screenWidth * m_scale - m_screenWidth); 
				}
				if (Math.abs(m_surfacePosY) > m_screenHeight * m_scale - m_screenHeight) {
					m_surfacePosY = -(m_screenHeight * m_scale - m_screenHeight);
				}
				
				// Returns true whenever zoomed, whether or not the offset changed.
				return true;
			}
			
			return false;
		}
		
	}
	
	/**
	 * Only the touchpad keeps a finger-down position; the touchscreen mode ignores it.
	 */
	public void setFingerDownPosXY(float x1, float y1) {
		m_mouseTouchpad.setXY(x1, y1);
	}
	
	/**
	 * Only the active strategy is updated.
	 */
	public void updateMouseState(int screenWidth, int screenHeight, float surfacePosX,
			float surfacePosY, float scale, boolean isInResizeMode,
			float cursorPosX, float cursorPosY) 
	{
		if (m_mouseType == MouseType.TOUCHSCREEN) {
			m_mouseTouchscreen.updateMouseState(screenWidth, screenHeight, surfacePosX, surfacePosY, scale, isInResizeMode, cursorPosX, cursorPosY);
		}
		else if (m_mouseType == MouseType.TOUCHPAD) {
			m_mouseTouchpad.updateMouseState(screenWidth, screenHeight, surfacePosX, surfacePosY, scale, isInResizeMode, cursorPosX, cursorPosY);
		}

	}
	
	public boolean move(float x, float y, float speedTouchscreenX, float speedTouchscreenY,
			float speedTouchpadX, float speedTouchpadY)
	{
		if (m_mouseType == MouseType.TOUCHSCREEN) {
			return m_mouseTouchscreen.move(x, y, speedTouchscreenX, speedTouchscreenY);
		}
		else if (m_mouseType == MouseType.TOUCHPAD) {
			return m_mouseTouchpad.move(x, y, speedTouchpadX, speedTouchpadY);
		}
		
		return false;
	}
	
	public MousePos getCursorPos() {
		if (m_mouseType == MouseType.TOUCHSCREEN) {
			return new MousePos(m_mouseTouchscreen.getCursorX(), 
								m_mouseTouchscreen.getCursorY(),
								m_mouseTouchscreen.getSurfacePosX(), 
								m_mouseTouchscreen.getSurfacePosY());
		}
		else if (m_mouseType == MouseType.TOUCHPAD) {
			return new MousePos(m_mouseTouchpad.getCursorX(), 
								m_mouseTouchpad.getCursorY(),
								m_mouseTouchpad.getSurfacePosX(), 
								m_mouseTouchpad.getSurfacePosY());
		}
		
		// Reached only when m_mouseType is null.
		return null;
	}
	
	public void setTap() {
		// Marks the start of a touch; isDoubleTap measures against this time.
		m_touchDownMs = System.currentTimeMillis();
	}
	
	/**
	 * A touch longer than m_minTimeBetweenTap resets the count and returns false. Otherwise a tap
	 * within the window of the previous one adds to the count, else the count restarts at 1.
	 * Example: down at 0 and checked at 100 gives count 1; down at 200 and checked at 280 is 180
	 * ms after that tap, so count 2 and true. A third quick tap gives 3 and false.
	 */
	public boolean isDoubleTap() {
		if (System.currentTimeMillis() - m_touchDownMs > m_minTimeBetweenTap) {
			m_lastTapTimeMs = 0;
			m_numberOfTaps = 0;
			
			return false;
		}
		
		if (m_numberOfTaps > 0
				&& (System.currentTimeMillis() - m_lastTapTimeMs) < m_minTimeBetweenTap) {
			m_numberOfTaps += 1;
		} else {
			m_numberOfTaps = 1;
		}
		m_lastTapTimeMs = System.currentTimeMillis();

		return (m_numberOfTaps == 2);
	}
	
	public MouseType getMouseType() {
		return m_mouseType;
	}

	public void setMouseType(MouseType type) {
		m_mouseType = type;
	}
}
